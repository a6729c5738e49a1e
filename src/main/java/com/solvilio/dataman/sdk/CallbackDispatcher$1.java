package com.solvilio.dataman.sdk;

/**
 * Posted to call readStringListener.onReady. The listener must be set when it runs.
 */
final class CallbackDispatcher$1 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;

    CallbackDispatcher$1(final CallbackDispatcher dispatcher, final DataManClient client) {
        this.dispatcher = dispatcher;
        this.client = client;
    }

    @Override
    public final void run() {
        this.dispatcher.readStringListener.onReady(this.client);
    }
}
