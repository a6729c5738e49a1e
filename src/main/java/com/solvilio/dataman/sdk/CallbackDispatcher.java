package com.solvilio.dataman.sdk;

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
        if (errorListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    errorListener.onDone();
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
        if (textListener != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    textListener.onReadString(commandId, text);
                }
            });
        }
    }
}
