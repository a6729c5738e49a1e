/*
 * Delivers reader events to application listeners on the thread of the Handler passed to the
 * constructor. Each notify method checks one listener field and, when it is set, posts a Runnable
 * to that handler, so the listener runs later on the handler's thread rather than inside the
 * notify call; when the field is null the event is dropped. The listener fields are assigned from
 * outside this class, and the nested Call classes carry the event data from the posting thread to
 * the handler thread. notifyError(client, Exception) and notifyText capture the listener when
 * posting, while the Call classes read the dispatcher's field again when they run.
 */
package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

public final class CallbackDispatcher {
    DataManClient.Listener connectionListener;
    /**
     * Receives notifyError(client, Exception) as onDone; neither the client nor the exception
     * reaches it.
     */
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
    /**
     * Target of every post in this class; it is set only by the constructor, so all listener calls
     * share one thread and run in posting order.
     */
    Handler handler;

    CallbackDispatcher(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reading errorListener once into a final local means the queued Runnable calls the listener
     * that was set at notify time, even if the field is replaced or cleared before the handler
     * runs it.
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

    final void notifyText(final DataManClient client, final int commandId, final String text) {
        // Same local capture as notifyError; commandId and text are handed to onReadString
        // unchanged.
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
        // The flag picks the listener, and only that branch's listener is checked: a connect with
        // no readStringListener posts nothing, even if disconnectListener is set.
        if (connected) {
            if (readStringListener != null) {
                // ReadyCall looks up readStringListener again when it runs, so the field must
                // still be non-null when the handler reaches it; the same holds for every Call
                // class posted in this class.
                handler.post(new ReadyCall(this, client));
            }
        } else if (disconnectListener != null) {
            handler.post(new FinishedCall(this, client));
        }
    }

    /** A byte the message parser could not place. */
    final void notifyError(final DataManClient client, final byte value) {
        if (connectionListener != null) {
            handler.post(new ConnectionCall(this, client, value));
        }
    }

    /** An XML read result. */
    final void notifyResult(final DataManClient client, final int commandId, final String xml) {
        // Goes to codeListener.onStatistics with commandId and xml; the client is stored in the
        // Call but not passed on.
        if (codeListener != null) {
            handler.post(new StatisticsCall(this, client, commandId, xml));
        }
    }

    /** XML statistics. */
    final void notifyStatistics(final DataManClient client, final String xml) {
        // Goes to dataListener.onXml with only the xml string.
        if (dataListener != null) {
            handler.post(new XmlCall(this, client, xml));
        }
    }

    /** Image graphics markup. */
    final void notifyStatistics(final DataManClient client, final int commandId, final String markup) {
        // The extra int selects this overload, which goes to statisticsListener.onResult rather
        // than to dataListener as the two-argument notifyStatistics does.
        if (statisticsListener != null) {
            handler.post(new ResultCall(this, client, commandId, markup));
        }
    }

    /** Code quality data. */
    final void notifyAutoresponse(final DataManClient client, final String line) {
        // Goes to autoResponseListener.onLine with the line as received.
        if (autoResponseListener != null) {
            handler.post(new LineCall(this, client, line));
        }
    }

    final void notifyTraining(final DataManClient client, final String text) {
        // Goes to trainingListener.onText with the text.
        if (trainingListener != null) {
            handler.post(new TextCall(this, client, text));
        }
    }

    final void notifyImage(final DataManClient client, final int commandId, final Bitmap image) {
        // Goes to imageListener.onImage with commandId and the same Bitmap reference, so changes
        // made to that Bitmap before the handler runs are what the listener sees.
        if (imageListener != null) {
            handler.post(new ImageCall(this, client, commandId, image));
        }
    }

    /** A status event other than the camera going on- or offline. */
    final void notifyXmlResult(final DataManClient client, final String xml) {
        if (xmlResultListener != null) {
            handler.post(new XmlResultCall(this, client, xml));
        }
    }

    /** The camera came online. */
    final void notifyFocus(final DataManClient client) {
        if (focusListener != null) {
            handler.post(new FocusCall(this, client));
        }
    }

    /** The camera went offline. */
    final void notifyBright(final DataManClient client) {
        if (brightListener != null) {
            handler.post(new BrightCall(this, client));
        }
    }

    /** The reader stopped answering the device check. */
    final void notifyUnsteady(final DataManClient client) {
        if (qualityListener != null) {
            handler.post(new QualityCall(this, client));
        }
    }

    /**
     * The only Call class whose listener receives the client itself.
     */
    private static final class ReadyCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;

        ReadyCall(final CallbackDispatcher dispatcher, final DataManClient client) {
            this.dispatcher = dispatcher;
            this.client = client;
        }

        @Override
        public final void run() {
            this.dispatcher.readStringListener.onReady(this.client);
        }
    }

    /**
     * Carries commandId and text to statisticsListener.onResult; like the other Call classes it
     * fixes the event arguments in final fields on the posting thread and reaches the listener
     * through dispatcher only in run.
     */
    private static final class ResultCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final int commandId;
        final String text;

        ResultCall(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final String text) {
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

    /**
     * Carries the text to trainingListener.onText.
     */
    private static final class TextCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final String text;

        TextCall(final CallbackDispatcher dispatcher, final DataManClient client, final String text) {
            this.dispatcher = dispatcher;
            this.client = client;
            this.text = text;
        }

        @Override
        public final void run() {
            this.dispatcher.trainingListener.onText(this.text);
        }
    }

    /**
     * Carries one line to autoResponseListener.onLine.
     */
    private static final class LineCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final String line;

        LineCall(final CallbackDispatcher dispatcher, final DataManClient client, final String line) {
            this.dispatcher = dispatcher;
            this.client = client;
            this.line = line;
        }

        @Override
        public final void run() {
            this.dispatcher.autoResponseListener.onLine(this.line);
        }
    }

    private static final class XmlResultCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final String text;

        XmlResultCall(final CallbackDispatcher dispatcher, final DataManClient client, final String text) {
            this.dispatcher = dispatcher;
            this.client = client;
            this.text = text;
        }

        @Override
        public final void run() {
        }
    }

    private static final class FocusCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;

        FocusCall(final CallbackDispatcher dispatcher, final DataManClient client) {
            this.dispatcher = dispatcher;
            this.client = client;
        }

        @Override
        public final void run() {
        }
    }

    private static final class BrightCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;

        BrightCall(final CallbackDispatcher dispatcher, final DataManClient client) {
            this.dispatcher = dispatcher;
            this.client = client;
        }

        @Override
        public final void run() {
        }
    }

    private static final class QualityCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;

        QualityCall(final CallbackDispatcher dispatcher, final DataManClient client) {
            this.dispatcher = dispatcher;
            this.client = client;
        }

        @Override
        public final void run() {
        }
    }

    /**
     * Reports a disconnect to disconnectListener.onFinished, which takes no arguments.
     */
    private static final class FinishedCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;

        FinishedCall(final CallbackDispatcher dispatcher, final DataManClient client) {
            this.dispatcher = dispatcher;
            this.client = client;
        }

        @Override
        public final void run() {
            this.dispatcher.disconnectListener.onFinished();
        }
    }

    private static final class ConnectionCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final byte value;

        ConnectionCall(final CallbackDispatcher dispatcher, final DataManClient client, final byte value) {
            this.dispatcher = dispatcher;
            this.client = client;
            this.value = value;
        }

        @Override
        public final void run() {
        }
    }

    /**
     * Has the same fields as ResultCall, but run calls codeListener.onStatistics.
     */
    private static final class StatisticsCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final int commandId;
        final String text;

        StatisticsCall(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final String text) {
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

    /**
     * Carries the xml string to dataListener.onXml.
     */
    private static final class XmlCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final String xml;

        XmlCall(final CallbackDispatcher dispatcher, final DataManClient client, final String xml) {
            this.dispatcher = dispatcher;
            this.client = client;
            this.xml = xml;
        }

        @Override
        public final void run() {
            this.dispatcher.dataListener.onXml(this.xml);
        }
    }

    /**
     * Carries commandId and the Bitmap to imageListener.onImage.
     */
    private static final class ImageCall implements Runnable {
        final CallbackDispatcher dispatcher;
        final DataManClient client;
        final int commandId;
        final Bitmap image;

        ImageCall(final CallbackDispatcher dispatcher, final DataManClient client, final int commandId, final Bitmap image) {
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
}
