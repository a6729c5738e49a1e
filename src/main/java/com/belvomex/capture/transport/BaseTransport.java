/*
 * Turns transport calls into JSON-RPC request strings sent over a Connection, and routes the
 * results back to callers and to a TransportListener. connect sends an openclient request; when
 * that response carries a result, it takes the client handle from it, subscribes a
 * waitforcaptureevent request for that handle with this object as the notification listener, and
 * then reports onConnected. Notifications arriving through onNotification become HandleEvents or
 * error notifications for the listener. openDevice and getDeviceProperty use numeric request ids
 * and createCallback to pass connection results to a ResponseHandler. The handle fields are shared
 * state: handle is set from the open result, connectedHandle copies it to mark the connection, and
 * onTransportClosed resets both to zero.
 */
package com.belvomex.capture.transport;

import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.CaptureEvent;
import com.belvomex.capture.CaptureValue;
import com.belvomex.capture.HandleEvent;
import com.belvomex.capture.jrpc.JsonRpcCodec;
import com.belvomex.capture.jrpc.JsonRpcError;
import com.belvomex.capture.jrpc.JsonRpcRequest.RequestBuilder;
import com.belvomex.capture.jrpc.JsonRpcRequest.ResponseHandler;
import com.belvomex.capture.jrpc.JsonRpcResponse;
import com.belvomex.capture.jrpc.JsonRpcResponse.ResponseBuilder;
import com.belvomex.capture.model.DeviceInfo;
import com.belvomex.capture.model.SymbologyData;
import com.belvomex.adapter.JsonObjectWrapper;
import com.belvomex.util.StringFormatter;
import com.belvomex.util.TextUtils;

import java.util.logging.Logger;

import javax.annotation.Nonnull;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseTransport implements the plumbing required for the Transport protocol. The responsibility of
 * this class is to convert the public API calls to the jrpc requests that the service understands,
 * map the service responses to the listener callbacks of the requests and notify the listeners of
 * transport-wide events (like received jrpc notifications)
 */
public abstract class BaseTransport implements
        Transport,
        Connection.NotificationListener {

    private static final Logger LOG = Logger.getLogger(BaseTransport.class.getName());
    /**
     * The underlying connection to the service
     */
    private final Connection connection;
    /**
     * Serializes every request built here and parses every response and notification string, so
     * one codec instance serves all paths.
     */
    private final JsonRpcCodec rpcClient;
    /**
     * Receives the lifecycle, error and event callbacks; it is called from inside the Connection's
     * response and notification callbacks.
     */
    private final TransportListener listener;
    /**
     * Nonzero only once the open response has been processed with a handle; isConnected and
     * openDevice read it, and onTransportClosed resets it to 0.
     */
    private int connectedHandle;
    /**
     * Client handle read with optInt from the open result, so it is 0 when the result lacks it;
     * the wait and close requests send it.
     */
    private int handle;
    /**
     * Last id handed out; it starts at 0, so the first numeric request id is 1.
     */
    private int requestCounter;

    /**
     * Pre-increment yields 1, 2, 3 and so on across openDevice and getDeviceProperty; connect and
     * disconnect use fixed string ids instead.
     */
    private int nextRequestId() {
        return ++requestCounter;
    }

    /**
     * Only stores the collaborators; nothing is sent until connect is called.
     */
    protected BaseTransport(Connection connection,
            JsonRpcCodec rpcClient,
            TransportListener listener) {
        this.listener = listener;
        this.connection = connection;
        this.rpcClient = rpcClient;
    }

    @Override public final void connect(final AppCredentials credentials) {
        LOG.fine("connect() called with: appKey = [" + credentials + "]");
        // All three credential fields must be non-null and non-empty; any missing one stops
        // connect before a request is sent.
        boolean invalidAppKey = TextUtils.isNullOrEmpty(credentials.appKey)
                || TextUtils.isNullOrEmpty(credentials.appId)
                || TextUtils.isNullOrEmpty(credentials.developerId);

        if (invalidAppKey) {
            String template = "😯\n"
                    + "****************************************************************************\n"
                    + "******************       __  ____             __    __    ******************\n"
                    + "******************      / / / / /_     ____  / /_  / /    ******************\n"
                    + "******************     / / / / __ \\   / __ \\/ __ \\/ /     ******************\n"
                    + "******************    / /_/ / / / /  / /_/ / / / /_/      ******************\n"
                    + "******************    \\____/_/ /_/   \\____/_/ /_(_)       ******************\n"
                    + "****************************************************************************\n"
                    + "*                                                                          *\n"
                    + "* Action required!                                                         *\n"
                    + "*                                                                          *\n"
                    + "* The Capture client needs a valid appkey to connect to the service.       *\n"
                    + "* Please visit https://www.vendor.example/appkey to generate an appkey     *\n"
                    + "* for your app.                                                            *\n"
                    + "*                                                                          *\n"
                    + "*                              End of message                              *\n"
                    + "****************************************************************************";
            LOG.severe(template);
            // Thrown synchronously to the caller of connect, after the banner has been logged at
            // severe level.
            throw new IllegalArgumentException("Missing appkey");
        }

        // The fixed id lets the response below be matched to this request; the credentials object
        // itself becomes the params.
        RequestBuilder openRequest = new RequestBuilder();
        openRequest.method = "openclient";
        openRequest.id = "transport-open";
        connection.request(rpcClient.serialize(openRequest
                .setParamsObject(credentials)
                .build()), new Connection.ResponseListener() {
            @Override
            public void onFailure() {
                // A transport failure reaches the listener as onError with a default JsonRpcError,
                // and onConnected is not called on this path.
                reportError(new JsonRpcError());
            }

            @SneakyThrows
            @Override
            public void onResponse(final @Nonnull String response) {
                // A response that fails to parse or carries another id skips both branches but
                // still falls through to the connected notification below.
                JsonRpcResponse jsonRpcResponse = rpcClient.parse(response);
                if (jsonRpcResponse != null && "transport-open".equals(jsonRpcResponse.id)) {
                    String logMessage =
                            String.format("Received %s response", "transport-open".toUpperCase());
                    LOG.fine(logMessage);
                    if (jsonRpcResponse.result != null) {
                        // optInt yields 0 if the result has no handle, which leaves isConnected
                        // false after the copy below.
                        handle = jsonRpcResponse.result.optInt("handle");
                        RequestBuilder waitRequest = new RequestBuilder();
                        waitRequest.id = "transport-wait";
                        waitRequest.method = "waitforcaptureevent";
                        // The long poll starts with this instance as NotificationListener, so
                        // events come back through onNotification and poll failures through
                        // onFailure.
                        connection.subscribe(rpcClient.serialize(
                                waitRequest
                                        .setParamsObject(
                                                new JsonObjectWrapper(
                                                        new JSONObject("{\"handle\":" + handle + "}")))
                                        .build()), BaseTransport.this);
                    } else {
                        // A null result is taken to mean an error is present; its code and message
                        // are logged.
                        JsonRpcError error = jsonRpcResponse.error;
                        String error1 =
                                StringFormatter.format("Unable to open Capture client. Caused by error %d: %s",
                                        error.code, error.message);
                        LOG.severe(error1);

                        // For error code -93 the credentials are logged as indented JSON for
                        // comparison, and the exception below ends this callback before
                        // reportError or onConnected run.
                        if (error.code == -93) {
                            String message = "😯\n"
                                    + "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n"
                                    + ":::::::::::::::::::::::::::::::              :::::::::::::::::::::::::::::::\n"
                                    + ":::::::::::::::::::::::::::::::  Attention!  :::::::::::::::::::::::::::::::\n"
                                    + "::::::::::::::::::::::::::::::: ^^^^^^^^^^^^ :::::::::::::::::::::::::::::::\n"
                                    + "::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::\n";
                            LOG.severe(message);
                            LOG.severe("Please make sure the following matches "
                                    + "your appkey from the developer portal:");
                            LOG.severe(StringFormatter.format("%s", credentials.toJsonObject()
                                    .toString(2)));
                            // Only checks for a colon in appId; the message describes the expected
                            // prefixed form.
                            if (!credentials.appId.contains(":")) {
                                LOG.severe(
                                        "Is your appId missing its platform prefix? The value should match the\n"
                                                + "pattern \"<platform>:<applicationId>\"");
                            }
                            // Raised inside the response callback through @SneakyThrows, so it
                            // surfaces wherever the Connection invokes that callback, not in
                            // connect.
                            throw new IllegalArgumentException(error.message);
                        }

                        // Other open errors go to onError, and execution continues to onConnected
                        // with the handle unchanged.
                        reportError(error);
                    }
                }
                // the listener is notified even when opening the client failed
                connectedHandle = handle;
                // Runs after connectedHandle is updated, so the listener can call isConnected here
                // to tell whether the open produced a handle.
                listener.onConnected();
            }
        });
    }

    @SneakyThrows
    @Override public final void disconnect() {
        LOG.fine("disconnect() called");
        // When not connected no close request is sent, but the local teardown and onDisconnected
        // still run.
        if (isConnected()) {
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.method = "close";
            requestBuilder.id = "transport-close";
            // The handle is concatenated into JSON text; an int always yields a valid number, so
            // this input cannot make the JSONObject parse throw.
            String request = rpcClient.serialize(requestBuilder
                    .setParamsObject(new JsonObjectWrapper(new JSONObject("{\"handle\":" + handle + "}")))
                    .build());
            // Teardown runs on both failure and response; the close response body is never
            // inspected.
            connection.request(request, new Connection.ResponseListener() {
                @Override public void onFailure() {
                    onTransportClosed();
                }

                @Override public void onResponse(final @Nonnull String response) {
                    onTransportClosed();
                }
            });
        } else {
            onTransportClosed();
        }
    }

    /**
     * Clearing both handles makes isConnected false before the poll is stopped and onDisconnected
     * fires.
     */
    private void onTransportClosed() {
        LOG.fine("onTransportClosed() called");
        connectedHandle = 0;
        handle = 0;
        connection.unsubscribe();
        listener.onDisconnected();
    }

    @Override public final void openDevice(String guid, ResponseHandler callback) {
        LOG.fine("openDevice() called with: guid = [" + guid + "], callback = [" + callback + "]");
        // The id is taken before the request is built, so each call consumes one id even if the
        // request later fails.
        int requestId = nextRequestId();
        JSONObject params = new JSONObject();
        try {
            // Uses connectedHandle, so a call made before the open response is processed sends
            // handle 0.
            params.put("handle", connectedHandle);
            params.put("guid", guid);
        } catch (JSONException ignored) {
            // we know exactly what parameters we're putting in
        }

        RequestBuilder requestBuilder = new RequestBuilder().setId(requestId);
        requestBuilder.method = "opendevice";

        String body = rpcClient.serialize(requestBuilder
                .setParamsObject(new JsonObjectWrapper(params))
                .build());
        // The adapter guarantees the handler receives a JsonRpcResponse, never null, on success
        // and on failure.
        connection.request(body, createCallback(callback));
    }

    @Override public final void getDeviceProperty(int deviceHandle,
            CaptureValue prop,
            ResponseHandler callback) {
        LOG.fine("getDeviceProperty() called with: handle = ["
                + deviceHandle
                + "], property = ["
                + prop
                + "], callback = ["
                + callback
                + "]");
        // The device handle passed in is sent, not the client handle; the property goes in as its
        // JSON object form.
        String request = buildRequest("getproperty", nextRequestId(), deviceHandle, prop);
        connection.request(request, createCallback(callback));
    }

    @Override public final boolean isConnected() {
        // True only between an open response that yielded a handle and the next close; a zero
        // handle counts as not connected.
        return connectedHandle != 0;
    }

    /**
     * This is where all the events or responses meant for the caller come in.
     * per the json rpc specs this can be either a response to a request or a notification
     * of a specific. It has to be a JSON-RPC too hence it needs to be decoded into a
     * {@link JsonRpcResponse}
     *
     * @param notificationBody the json string for all the notifications
     */
    @SneakyThrows
    @Override public final void onNotification(String notificationBody) {
        LOG.finest("transportReceivedNotification() called with: notificationBody = ["
                + notificationBody
                + "]");

        // An unparseable notification body is dropped with no listener call.
        final JsonRpcResponse response = rpcClient.parse(notificationBody);

        if (response == null) {
            return;
        }

        final JsonRpcError error = response.error;
        final JSONObject result = response.result;

        if (error != null) {
            // errors with code 1 are not reported to the listener
            if (error.code != 1) {
                String logMessage = "❗️ ERR: " + error;
                LOG.severe(logMessage);
                this.listener.onErrorNotification(error);
            }
            // Error notifications end processing here, so a response with both error and result
            // never reaches the event decoding below.
            return;
        }

        if (result != null) {
            LOG.fine("Notification received from transport");
            // getInt and getJSONObject throw JSONException when a key is missing or has the wrong
            // type, and @SneakyThrows lets it escape to the Connection's notification caller.
            int receivedHandle = result.getInt("handle");
            JSONObject value = result.getJSONObject("event");
            int savedId = value.getInt("id");
            // The numeric type selects which single CaptureEvent slot is filled; the value slots
            // follow the id and type in the order byte, int, string, symbology data, device info.
            int kindIndex = value.getInt("type");
            CaptureEvent captureEvent = null;
            switch (kindIndex) {
                case 4:
                    String strValue = value.getString("value");
                    captureEvent = new CaptureEvent(savedId, 4, null, null, strValue, null, null);
                    break;
                case 2:
                    Integer integerValue = value.getInt("value");
                    captureEvent = new CaptureEvent(savedId, 2, null, integerValue, null, null, null);
                    break;
                case 1:
                    // The int is narrowed to a byte, keeping only its low 8 bits: 300 becomes 44
                    // and 200 becomes -56.
                    Byte byteValue = (byte) value.getInt("value");
                    captureEvent = new CaptureEvent(savedId, 1, byteValue, null, null, null, null);
                    break;
                case 5:
                    SymbologyData data =
                            SymbologyData.fromJson(value.getJSONObject("value"));
                    captureEvent = new CaptureEvent(savedId, 5, null, null, null, data, null);
                    break;
                case 6:
                    DeviceInfo deviceInfo =
                            DeviceInfo.fromJson(value.getJSONObject("value"));
                    captureEvent = new CaptureEvent(savedId, 6, null, null, null, null, deviceInfo);
                    break;
                case 0:
                    // Type 0 carries no value, so only the id and type are set.
                    captureEvent = new CaptureEvent(savedId, 0, null, null, null, null, null);
                    break;
                default:
                    // Any other type ends processing with an exception, and no event reaches the
                    // listener.
                    throw new IllegalArgumentException("Event contained "
                            + "a value with an unknown type. Expected"
                            + " value to be a string, a long, a byte, decoded"
                            + " data or a device");
            }
            // The event is paired with the handle the service sent, which is not compared with the
            // stored handle.
            HandleEvent handleEvent =
                    new HandleEvent(receivedHandle, captureEvent);
            listener.onEvent(handleEvent);
        }
    }

    @Override public final void onFailure() {
        LOG.fine("transportConnectionFailure() called");
        // Poll failures reach the listener as onError with a default JsonRpcError; the
        // subscription keeps running.
        reportError(new JsonRpcError());
    }

    private void reportError(JsonRpcError error) {
        listener.onError(error);
    }

    /**
     * Builds a params object holding a handle and a property, under a fresh numeric id.
     */
    @SuppressWarnings("SameParameterValue") private String buildRequest(
            final String method,
            final int requestId,
            final int deviceHandle,
            final CaptureValue prop) {
        JSONObject params = new JSONObject();
        try {
            params.put("handle", deviceHandle);
            // prop must be non-null; its JSON object is nested under the property key.
            params.put("property", prop.toJsonObject());
        } catch (JSONException ignored) {
            // we know exactly what parameters we're putting in
        }

        RequestBuilder requestBuilder = new RequestBuilder().setId(requestId);
        requestBuilder.method = method;

        return rpcClient.serialize(requestBuilder
                .setParamsObject(new JsonObjectWrapper(params))
                .build());
    }

    /**
     * Adapts a ResponseHandler to connection callbacks so that each callback produces exactly one
     * JsonRpcResponse: parsed responses pass through, while parse failures and transport failures
     * both become a response carrying a default JsonRpcError.
     */
    private Connection.ResponseListener createCallback(final ResponseHandler handler) {
        return new Connection.ResponseListener() {
            @Override public void onResponse(final String responseBody) {
                final JsonRpcResponse response = rpcClient.parse(responseBody);
                if (response == null) {
                    // An unparseable body is handled as a transport failure, so the handler never
                    // sees a null response.
                    onFailure();
                    return;
                }
                LOG.finer(response.toJson());
                handler.onResponse(response);
            }

            @Override public void onFailure() {
                final JsonRpcError error = new JsonRpcError();
                JsonRpcResponse response =
                        new ResponseBuilder().setError(error).build();
                handler.onResponse(response);
            }
        };
    }

}
