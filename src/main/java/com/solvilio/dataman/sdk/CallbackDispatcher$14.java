package com.solvilio.dataman.sdk;

/**
 * Posted to pass commandId and text to codeListener.onStatistics. The listener is read when run()
 * executes.
 */
final class CallbackDispatcher$14 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final int commandId;
    final String text;

    CallbackDispatcher$14(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final String text) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.commandId = commandId;
        this.text = text;
    }

    @Override
    public final void run() {
        this.dispatcher.codeListener.onStatistics(this.commandId, this.text);
    }
}
