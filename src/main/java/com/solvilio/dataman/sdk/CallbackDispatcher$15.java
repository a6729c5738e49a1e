package com.solvilio.dataman.sdk;

/**
 * Posted to pass xml to dataListener.onXml. The listener must be set at run time.
 */
final class CallbackDispatcher$15 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final String xml;

    CallbackDispatcher$15(final CallbackDispatcher dispatcher, final DataManClient client, final String xml) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.xml = xml;
    }

    @Override
    public final void run() {
        this.dispatcher.dataListener.onXml(this.xml);
    }
}
