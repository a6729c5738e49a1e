package net.zensanix.connection.scanner;

import com.app.core.a_2;

public final class ScanThread extends Thread {
    private a_2 reader = null;
    private ElapsedCallback callback = null;

    public interface ElapsedCallback {
        void onElapsed(long elapsed);
    }

    public ScanThread(a_2 reader, ElapsedCallback callback) {
        this.reader = reader;
        this.callback = callback;
    }

    /**
     * Calls reader.a with null once and passes its result to the callback on this same thread.
     */
    @Override
    public final void run() {
        long elapsed = reader.a((String) null);
        this.callback.onElapsed(elapsed);
    }
}
