package com.solvilio.dataman.sdk;

final class CallbackDispatcher$12 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final byte value;

    CallbackDispatcher$12(final CallbackDispatcher dispatcher, final DataManClient client, final byte value) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.value = value;
    }

    @Override
    public final void run() {
    }
}
