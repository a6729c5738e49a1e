/*
 * Takes the documents as execute arguments and asks DocumentDownloader for each one's state using
 * the application context. It adds up their sizes in the background, and the UI thread then passes
 * the total to the TotalListener.
 */
package net.zensanix.loading;

import android.os.AsyncTask;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.helpers.DocumentDownloader;
import net.zensanix.model.DocumentInfo;

/**
 * Reads each document's state in turn and totals the sizes of those not yet downloaded or
 * downloaded. The sum is reported once at the end.
 */
public final class MegabyteTotalTask extends AsyncTask<DocumentInfo, Void, Void>
{
    /**
     * Touched only by doInBackground and then by onPostExecute, which AsyncTask runs after the
     * background work ends, so the listener sees the final sum.
     */
    private double totalMb = 0.0;

    private TotalListener listener;

    @Override
    protected final Void doInBackground(DocumentInfo... list)
    {
        for (DocumentInfo doc : list)
        {
            if(isCancelled())
            {
                break;
            }

            final DocumentDownloader.DocumentState state = DocumentDownloader.getInstance().getDocumentState(ZensaNixApp.getAppContext(), doc);

            if ((state == DocumentDownloader.DocumentState.NOT_DOWNLOADED || state == DocumentDownloader.DocumentState.DOWNLOADED) && sizeInMb(doc) > 0)
            {
                totalMb += sizeInMb(doc);
                publishProgress();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void v)
    {
        super.onPostExecute(v);
        listener.onTotal(totalMb);
    }

    public MegabyteTotalTask(TotalListener listener)
    {
        this.listener = listener;
    }

    /**
     * Converts fileSize bytes to megabytes by dividing by 1048576, so "2097152" gives 2.0. A null
     * size counts as 0 and is skipped by the caller's > 0 test, and non-numeric text makes
     * parseDouble throw.
     */
    private static Double sizeInMb(DocumentInfo documentInfo) {
        String str = documentInfo.fileSize;
        if (str == null) {
            str = "0";
        }
        return Double.parseDouble(str) / 1048576.0d;
    }

    public interface TotalListener
    {
        void onTotal(double megabytes);
    }
}
