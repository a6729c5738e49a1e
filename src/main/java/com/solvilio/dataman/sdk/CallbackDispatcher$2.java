package com.solvilio.dataman.sdk;

/**
 * Posted to pass commandId and text to statisticsListener.onResult. The listener is read at run
 * time, not at post.
 */
final class CallbackDispatcher$2 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final int commandId;
    final String text;

    CallbackDispatcher$2(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final String text) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.commandId = commandId;
        this.text = text;
    }

    @Override
    public final void run() {
        this.dispatcher.statisticsListener.onResult(this.commandId, this.text);
    }
}
