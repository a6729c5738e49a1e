package com.solvilio.dataman.sdk;

/**
 * Posted to pass line to autoResponseListener.onLine. The listener must be non-null at run time.
 */
final class CallbackDispatcher$4 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final String line;

    CallbackDispatcher$4(final CallbackDispatcher dispatcher, final DataManClient client, final String line) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.line = line;
    }

    @Override
    public final void run() {
        this.dispatcher.autoResponseListener.onLine(this.line);
    }
}
