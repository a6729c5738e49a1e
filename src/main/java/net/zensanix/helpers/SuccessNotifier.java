/*
 * Delivers a download's success under the shared LOCK2 when run, and FileDownloader posts it to
 * the main looper. It notifies the LoadCallback first, then logs, then notifies loadMode.
 */
package net.zensanix.helpers;

import net.zensanix.data.Logger2;

final class SuccessNotifier implements Runnable {
    final FileDownloader downloader;

    SuccessNotifier(FileDownloader fileDownloader) {
        this.downloader = fileDownloader;
    }

    @Override
    public final void run() {
        synchronized (FileDownloader.LOCK2) {
            // Set first, so a later release() on this download does nothing.
            this.downloader.finished = true;
            String tag = FileDownloader.TAG;
            String message = "Download succeeded for file " + this.downloader.file.getName();
            try {
                if (this.downloader.callback != null) {
                    this.downloader.callback.onLoaded(this.downloader);
                }
                Logger2.Companion.getInstance().logInfoWithException(FileDownloader.TAG, "Download Succeeded: " + this.downloader.displayName, null);
                if (this.downloader.loadMode != null) {
                    this.downloader.loadMode.onTaskSucceeded(this.downloader);
                }
            } catch (Exception e) {
                this.downloader.notifyFailure(e);
            }
        }
    }
}
