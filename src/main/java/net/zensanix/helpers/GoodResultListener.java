package net.zensanix.helpers;

import android.app.Activity;

import io.reactivex.functions.Consumer;

import net.zensanix.model.DocumentInfo;

/**
 * Starts processing a document once the network status is GOOD.
 */
public final class GoodResultListener implements Consumer {
    final DocumentDownloader downloader;
    final Activity activity;
    final DocumentInfo info;

    public GoodResultListener(DocumentDownloader documentDownloader, Activity activity, DocumentInfo documentInfo) {
        this.downloader = documentDownloader;
        this.activity = activity;
        this.info = documentInfo;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        // The argument must be a NetworkChecker.ConnectionStatus. Any other status is dropped
        // without retry, and downloadDocument gets no follow-up listener.
        switch ((NetworkChecker.ConnectionStatus) obj) {
            case GOOD:
                this.downloader.downloadDocument(this.activity, this.info, null);
                return;
            default:
                return;
        }
    }
}
