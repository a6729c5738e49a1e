/*
 * Advances a DocumentDownloader's queue one document at a time. It starts the first queued
 * document and passes itself as the listener, so the following event can start the next one.
 */
package net.zensanix.helpers;

import android.content.Context;

import net.zensanix.events.DocumentDownloadsCompletedEvent;
import net.zensanix.repo.SimpleListener;

public final class ProcessingCallback implements SimpleListener {
    final DocumentDownloader downloader;
    final Context context;

    public ProcessingCallback(DocumentDownloader documentDownloader, Context context) {
        this.downloader = documentDownloader;
        this.context = context;
    }

    @Override
    public final void onEvent() {
        // Nothing happens while the downloader is busy. Once the list is empty,
        // DocumentDownloadsCompletedEvent is posted.
        if (!this.downloader.busy) {
            if (!this.downloader.queue.isEmpty()) {
                // Always takes index 0; this callback does not remove the entry itself.
                this.downloader.downloadDocument(this.context, this.downloader.queue.get(0), this);
            } else {
                MainThreadBus.post(new DocumentDownloadsCompletedEvent());
            }
        }
    }
}
