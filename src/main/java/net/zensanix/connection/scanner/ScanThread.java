/*
 * Runs one blocking reader.seek(null) call on its own thread and passes the returned value to the
 * callback, which SocketScanner uses to decide whether polling starts.
 */
package net.zensanix.connection.scanner;

import com.app.core.PageFinder;

public final class ScanThread extends Thread {
    private PageFinder reader = null;
    private ElapsedCallback callback = null;

    public interface ElapsedCallback {
        void onElapsed(long elapsed);
    }

    public ScanThread(PageFinder reader, ElapsedCallback callback) {
        this.reader = reader;
        this.callback = callback;
    }

    @Override
    public final void run() {
        long elapsed = reader.seek((String) null);
        this.callback.onElapsed(elapsed);
    }
}
