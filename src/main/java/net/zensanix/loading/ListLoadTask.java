/*
 * Base for background list queries. Subclasses supply doInBackground, and the resulting list is
 * delivered on the UI thread to the ResultListener given at construction.
 */
package net.zensanix.loading;

import android.os.AsyncTask;

import java.util.List;

import net.zensanix.model.Transaction;

public abstract class ListLoadTask extends AsyncTask<Void, Void, List<Transaction>>
{
    private ResultListener callback;

    @Override
    protected void onPostExecute(List<Transaction> items)
    {
        super.onPostExecute(items);

        callback.onResult(items);
    }

    public ListLoadTask(ResultListener callback)
    {
        this.callback = callback;
    }

    public interface ResultListener
    {
        void onResult(List<Transaction> items);
    }
}
