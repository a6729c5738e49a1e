/*
 * Runs as an AsyncTask. The background thread queries each document section in turn and grows the
 * list, and the UI thread hands the current list to the ProgressListener after every section and
 * again at the end. A cancelled task stops before the next section and, as AsyncTask does on
 * cancel, skips onPostExecute, so onComplete is not called.
 */
package net.zensanix.loading;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import net.zensanix.dao.impls.DocumentDatabase;
import net.zensanix.model.DocumentInfo;

/**
 * Loads documents section by section; each section replaces the list with a larger copy.
 */
public final class CatalogLoadTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Written only by doInBackground and read on the UI thread. Being volatile and replaced whole,
     * the list a reader sees is always complete, and lists already delivered are not appended to
     * later.
     */
    private volatile List<DocumentInfo> items = new ArrayList<>();
    private DocumentDatabase database = DocumentDatabase.getInstance();

    private ProgressListener listener;

    @Override
    protected final Void doInBackground(Void... voids)
    {
        for (String section : database.getDocumentNames())
        {
            if(isCancelled())
            {
                break;
            }

            // let's query the database.
            List<DocumentInfo> next = new ArrayList<>(items);
            next.addAll(database.getDocuments(section));
            items = next;
            publishProgress();
        }
        return null;
    }

    @Override
    protected final void onProgressUpdate(Void[] voids)
    {
        super.onProgressUpdate(voids);
        listener.onProgress(items);
    }

    @Override
    protected final void onPostExecute(Void v)
    {
        super.onPostExecute(v);
        listener.onComplete(items);
    }

    public CatalogLoadTask(ProgressListener listener)
    {
        this.listener = listener;
    }

    public interface ProgressListener
    {
        void onProgress(List<DocumentInfo> items);
        void onComplete(List<DocumentInfo> items);
    }
}
