package com.solvilio.dataman.sdk;

/**
 * Posted to pass text to trainingListener.onText. The listener must still be set when it runs.
 */
final class CallbackDispatcher$3 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final String text;

    CallbackDispatcher$3(final CallbackDispatcher dispatcher, final DataManClient client, final String text) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.text = text;
    }

    @Override
    public final void run() {
        this.dispatcher.trainingListener.onText(this.text);
    }
}
