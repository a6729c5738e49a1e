/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. b_2 is the SDK's Connection: a byte link to a printer. Callers use a() open,
 * b() close, a(byte[]) write and c() is-connected; the SGD reader (printer.d) also uses
 * a(byte[], int, int) to send a query and collect the answer. Subclasses supply the streams
 * (h: TCP, a_2: Bluetooth).
 */
package com.zebra.sdk.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class b_2 {
    private InputStream input;
    private OutputStream output;
    private boolean open;

    /** Opens the underlying link and hands back its two streams as {input, output}. */
    protected abstract Object[] openStreams() throws IOException;

    /** Closes the underlying link. */
    protected abstract void closeLink() throws IOException;

    /** A short description of the printer address, for messages. */
    protected abstract String describe();

    /** Opens the connection; nothing happens if it is open already. */
    public synchronized void a() throws ConnectionException {
        if (open) return;
        try {
            Object[] streams = openStreams();
            input = (InputStream) streams[0];
            output = (OutputStream) streams[1];
            open = true;
        } catch (IOException | RuntimeException e) {
            throw new ConnectionException("Could not connect to " + describe() + ": " + e.getMessage());
        }
    }

    /** Closes the connection; errors while closing are ignored. */
    public synchronized void b() {
        if (!open) return;
        open = false;
        try {
            closeLink();
        } catch (IOException ignored) {
            // The link is given up either way.
        }
        input = null;
        output = null;
    }

    /** Writes all bytes to the printer. */
    public synchronized void a(byte[] data) throws ConnectionException {
        if (!open) throw new ConnectionException("Connection is not open.");
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        }
    }

    /** Whether the connection is open. */
    public synchronized boolean c() {
        return open;
    }

    /**
     * Sends {@code request} and returns what the printer answers: waits up to {@code maxTimeoutMs}
     * for the first byte, then reads until no more bytes come for {@code moreDataTimeoutMs}.
     * Returns an empty array when nothing comes.
     */
    public synchronized byte[] a(byte[] request, int maxTimeoutMs, int moreDataTimeoutMs) throws ConnectionException {
        a(request);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            long deadline = System.currentTimeMillis() + maxTimeoutMs;
            while (true) {
                int available = input.available();
                if (available > 0) {
                    int n = input.read(buffer, 0, Math.min(available, buffer.length));
                    if (n < 0) break;
                    answer.write(buffer, 0, n);
                    deadline = System.currentTimeMillis() + moreDataTimeoutMs;
                } else if (System.currentTimeMillis() >= deadline) {
                    break;
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return answer.toByteArray();
    }
}
