package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;

/**
 * Posted to hand commandId and image to imageListener.onImage. The listener field is read only
 * when run.
 */
final class CallbackDispatcher$16 implements Runnable {
    final CallbackDispatcher dispatcher;
    final DataManClient client;
    final int commandId;
    final Bitmap image;

    CallbackDispatcher$16(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final Bitmap image) {
        this.dispatcher = dispatcher;
        this.client = client;
        this.commandId = commandId;
        this.image = image;
    }

    @Override
    public final void run() {
        this.dispatcher.imageListener.onImage(this.commandId, this.image);
    }
}
