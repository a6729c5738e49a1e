package com.solvilio.dataman.sdk;

final class CallbackDispatcher$7 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;

    CallbackDispatcher$7(final CallbackDispatcher dispatcher, final DataManClient client) {
        this.dispatcher = dispatcher;
        this.client = client;
    }

    @Override
    public final void run() {
    }
}
