package com.solvilio.dataman.sdk;

final class CallbackDispatcher$5 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final String text;

    CallbackDispatcher$5(final CallbackDispatcher dispatcher, final DataManClient client, final String text) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.text = text;
    }

    @Override
    public final void run() {
    }
}
