/*
 * Streams document sections to a CategoryListener. The background thread fetches each section's
 * documents and publishes them as one CategoryResult, which the UI thread unpacks into onCategory.
 * Sections arrive in the order getDocumentNames yields them, cancelling stops before the next
 * section, and the listener hears only per-section results.
 */
package net.zensanix.loading;

import android.os.AsyncTask;

import java.util.List;

import net.zensanix.dao.impls.DocumentDatabase;
import net.zensanix.model.DocumentInfo;

public final class CategoryLoadTask extends AsyncTask<Void, CategoryLoadTask.CategoryResult, Void>
{
    private CategoryListener listener;

    @Override
    protected final Void doInBackground(Void... voids)
    {
        DocumentDatabase database = DocumentDatabase.getInstance();

        for (String section : database.getDocumentNames())
        {
            if(isCancelled())
            {
                break;
            }

            // let's query the database.
            this.publishProgress(new CategoryResult(section, database.getDocuments(section)));
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(CategoryResult[] result)
    {
        super.onProgressUpdate(result);
        // Each publishProgress call passes exactly one CategoryResult, so the first element is the
        // section being reported.
        final CategoryResult r = result[0];
        listener.onCategory(r.name, r.items);
    }

    public CategoryLoadTask(CategoryListener listener)
    {
        this.listener = listener;
    }

    final class CategoryResult
    {
        final String name;
        final List<DocumentInfo> items;

        CategoryResult(String name, List<DocumentInfo> items)
        {
            this.name = name;
            this.items = items;
        }
    }

    public interface CategoryListener
    {
        void onCategory(String category, List<DocumentInfo> items);
    }
}
