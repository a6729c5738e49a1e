/*
 * Tracks one device's subscription through a status derived from three fields: closed, handle and
 * guid. Construction reports Opening to the listener. subscribe() stores the handle from the open
 * reply, which reports Initializing, and updateSessionInfo with a new guid reports Opened. reset()
 * reports Closed, after which handle and guid updates are ignored and sendProperty sends nothing.
 * Property requests go to the transport with a PropertyResponseHandler that parses the reply.
 */
package com.belvomex.capture.client;

import com.belvomex.capture.CaptureEvent;
import com.belvomex.capture.CaptureValue;
import com.belvomex.capture.callback.ResponseCallback;
import com.belvomex.capture.jrpc.JsonRpcRequest;
import com.belvomex.capture.jrpc.JsonRpcResponse;
import com.belvomex.capture.model.DeviceInfo;
import com.belvomex.capture.transport.Transport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
    private static final Logger LOG = Logger.getLogger(Session.class.getName());

    /**
     * Closed and without a listener, so it never reports a status and ignores updates;
     * SessionRegistry returns it for unknown handles.
     */
    public static final Session EMPTY = new Session(DeviceInfo.EMPTY, null, null, /*closed:*/true);

    private final Transport rpcClient;
    private final SessionListener listener;
    final DeviceInfo info;
    private final Map<Integer, List<Object>> properties;
    /**
     * Volatile so that writes from the transport's reply handler are seen by threads reading
     * status.
     */
    volatile int handle = 0;
    volatile String guid = "00000000-0000-0000-0000-000000000000";
    volatile boolean closed = false;
    private final ResponseCallback noopListener = new ResponseCallback() {
        @Override
        public void onResult(@Nullable CaptureValue value) {
        }
    };

    private Session(DeviceInfo info, Transport rpcClient, SessionListener listener, boolean closed) {
        this.closed = closed;
        this.info = info;
        this.rpcClient = rpcClient;
        this.listener = listener;
        this.properties = new HashMap<Integer, List<Object>>();
        notifyListener();
    }

    public Session(DeviceInfo info, Transport rpcClient, SessionListener listener) {
        this(info, rpcClient, listener, false);
    }

    public final void subscribe() {
        // A reply without a result leaves handle at 0, so the status stays Opening.
        rpcClient.openDevice(info.guid, new JsonRpcRequest.ResponseHandler() {
            @Override
            public final void onResponse(JsonRpcResponse response) {
                try {
                    JSONObject result = response.result;
                    if (result != null) {
                        int handle = result.getInt("handle");
                        Session.this.changeHandle(handle);
                    }
                } catch (JSONException e) {
                    // the handler cannot declare it, so it is rethrown unchecked
                    throw rethrow(e);
                }
            }

            // T is erased at run time, so the checked exception is thrown unchanged, without
            // wrapping.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    private Status buildStatus() {
        int code;
        // closed is tested first: after reset() sets handle to 0, the status is Closed, not
        // Opening.
        if (closed) {
            code = Status.Closed;
        } else if (handle == 0) {
            code = Status.Opening;
        } else if ("00000000-0000-0000-0000-000000000000".equals(guid)) {
            code = Status.Initializing;
        } else {
            code = Status.Opened;
        }
        return new Status(code);
    }

    /**
     * Returns the device guid from the arrival info, which SessionRegistry uses as the key of its
     * handle map.
     */
    public final String getInfo() {
        return info.guid;
    }

    /** The device's name, as the service reported it on arrival. */
    public final String getName() {
        return info.name;
    }

    final void reset() {
        this.guid = "00000000-0000-0000-0000-000000000000";
        this.handle = 0;
        // Setting closed makes later changeHandle and updateSessionInfo calls no-ops, and the
        // notification reports Closed.
        this.closed = true;
        notifyListener();
    }

    final void notifyListener() {
        SessionListener listener = this.listener;
        if (listener != null) {
            // The status is built at call time, so it reflects the fields as they are at that
            // moment.
            Status status = buildStatus();
            listener.onStatus(this, status);
        }
    }

    private void changeHandle(int handle) {
        // A reply that arrives after the session was closed does not reopen it.
        if (!closed) {
            this.handle = handle;
            notifyListener();
        }
    }

    final void updateSessionInfo(String guid) {
        if (!closed) {
            this.guid = guid;
            notifyListener();
        }
    }

    final void dispatchPropertyChange(CaptureEvent event) {
        LOG.fine("dispatch() called with: event = [" + event + "]");
        List<Object> list = properties.get(event.id);
        if (list != null) {
            for (Object v : list) {
                try {
                    switch (event.id) {
                        case 6:
                            int batteryLevel = event.intValueOrZero();
                            break;
                        case 7:
                            Byte isCharging = event.byteValue;
                            byte chargingByte = isCharging == null ? (byte) 0 : isCharging.byteValue();
                            break;
                        case 8:
                            int isLinked = event.intValueOrZero();
                            break;
                    }
                } catch (ClassCastException ignored) {
                }
            }
        }
    }


    public final void sendProperty(CaptureValue property, ResponseCallback listener) {
        // For a closed session, including Session.EMPTY, nothing is sent and the callback is never
        // called.
        if (closed) {
            return;
        }
        rpcClient.getDeviceProperty(handle, property, new PropertyResponseHandler(listener));
    }

    /**
     * CaptureClient implements this to forward each status and to register sessions that reach
     * Initializing.
     */
    interface SessionListener {
        void onStatus(Session session, Status status);
    }
}
