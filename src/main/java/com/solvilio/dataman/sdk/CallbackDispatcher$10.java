package com.solvilio.dataman.sdk;

/**
 * Posted to call disconnectListener.onFinished. The listener must be non-null when run.
 */
final class CallbackDispatcher$10 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;

    CallbackDispatcher$10(final CallbackDispatcher dispatcher, final DataManClient client) {
        this.dispatcher = dispatcher;
        this.client = client;
    }

    @Override
    public final void run() {
        this.dispatcher.disconnectListener.onFinished();
    }
}
