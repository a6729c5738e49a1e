package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Delivers listener calls on handler's thread. Nothing is posted when the listener is null at call
 * time.
 */
public final class CallbackDispatcher {
    DataManClient.Listener connectionListener;
    public DataManClient.DoneCallback errorListener;
    public DataManClient.ReadyCallback readStringListener;
    public DataManClient.ReadStringCallback textListener;
    public DataManClient.ResultCallback statisticsListener;
    public DataManClient.ImageCallback imageListener;
    public DataManClient.TextCallback trainingListener;
    public DataManClient.LineCallback autoResponseListener;
    public DataManClient.StatisticsCallback codeListener;
    public DataManClient.XmlCallback dataListener;
    public DataManClient.ErrorHandler disconnectListener;
    DataManClient.ErrorCallback xmlResultListener;
    DataManClient.ConnectionCallback qualityListener;
    DataManClient.StateObserver focusListener;
    DataManClient.ConnectionObserver brightListener;
    private DataManClient.ReadyMarker statusEventListener;
    Handler handler;

    CallbackDispatcher(Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts errorListener.onDone() and does nothing if no listener is set.
     */
    final void notifyError(final DataManClient client, final Exception error) {
        final DataManClient.DoneCallback listener = errorListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onDone();
                }
            });
        }
    }

    final void notifyEvent(final DataManClient client, final int val1, final int val2, final int val3) {
        if (statusEventListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                }
            });
        }
    }

    /**
     * commandId and text are final so the handler thread sees the values passed in.
     */
    final void notifyText(final DataManClient client, final int commandId, final String text) {
        final DataManClient.ReadStringCallback listener = textListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    listener.onReadString(commandId, text);
                }
            });
        }
    }

    /**
     * Connected: readStringListener.onReady. Disconnected: disconnectListener.onFinished.
     */
    final void notifyConnection(final DataManClient client, final boolean connected) {
        if (connected) {
            if (readStringListener != null) {
                handler.post(new CallbackDispatcher$1(this, client));
            }
        } else if (disconnectListener != null) {
            handler.post(new CallbackDispatcher$10(this, client));
        }
    }

    /** A byte the message parser could not place. */
    final void notifyError(final DataManClient client, final byte value) {
        if (connectionListener != null) {
            handler.post(new CallbackDispatcher$12(this, client, value));
        }
    }

    /** An XML read result. */
    final void notifyResult(final DataManClient client, final int commandId, final String xml) {
        if (codeListener != null) {
            handler.post(new CallbackDispatcher$14(this, client, commandId, xml));
        }
    }

    /** XML statistics. */
    final void notifyStatistics(final DataManClient client, final String xml) {
        if (dataListener != null) {
            handler.post(new CallbackDispatcher$15(this, client, xml));
        }
    }

    /** Image graphics markup. */
    final void notifyStatistics(final DataManClient client, final int commandId, final String markup) {
        if (statisticsListener != null) {
            handler.post(new CallbackDispatcher$2(this, client, commandId, markup));
        }
    }

    /** Code quality data. */
    final void notifyAutoresponse(final DataManClient client, final String line) {
        if (autoResponseListener != null) {
            handler.post(new CallbackDispatcher$4(this, client, line));
        }
    }

    final void notifyTraining(final DataManClient client, final String text) {
        if (trainingListener != null) {
            handler.post(new CallbackDispatcher$3(this, client, text));
        }
    }

    final void notifyImage(final DataManClient client, final int commandId, final Bitmap image) {
        if (imageListener != null) {
            handler.post(new CallbackDispatcher$16(this, client, commandId, image));
        }
    }

    /** A status event other than the camera going on- or offline. */
    final void notifyXmlResult(final DataManClient client, final String xml) {
        if (xmlResultListener != null) {
            handler.post(new CallbackDispatcher$5(this, client, xml));
        }
    }

    /** The camera came online. */
    final void notifyFocus(final DataManClient client) {
        if (focusListener != null) {
            handler.post(new CallbackDispatcher$6(this, client));
        }
    }

    /** The camera went offline. */
    final void notifyBright(final DataManClient client) {
        if (brightListener != null) {
            handler.post(new CallbackDispatcher$7(this, client));
        }
    }

    /** The reader stopped answering the device check. */
    final void notifyUnsteady(final DataManClient client) {
        if (qualityListener != null) {
            handler.post(new CallbackDispatcher$8(this, client));
        }
    }
}
