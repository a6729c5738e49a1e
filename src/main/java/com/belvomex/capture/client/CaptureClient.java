/*
 * Coordinates a capture connection: it picks a transport, reports client state to a StateCallback,
 * and turns transport events into session, property and error notifications for a Listener.
 * connect() stores the callback, reports CONNECTING and starts the transport, which then calls
 * back onConnected, onEvent, onError, onErrorNotification and onDisconnected. Device events
 * create, look up or close Session objects kept in a SessionRegistry. Each Session reports its
 * status back through onStatus, which registers it by handle once it has one. lastError holds an
 * error from onErrorNotification until the DISCONNECTED state has reported it.
 */
package com.belvomex.capture.client;

import com.belvomex.util.StringFormatter;
import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.CaptureEvent;
import com.belvomex.capture.HandleEvent;
import com.belvomex.capture.NamedHandle;
import com.belvomex.capture.jrpc.JsonRpcError;
import com.belvomex.capture.transport.Transport;
import com.belvomex.capture.transport.http.ClientTransport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public final class CaptureClient implements Session.SessionListener, Transport.TransportListener {
    private static final Logger LOG = Logger.getLogger(com.belvomex.capture.client.CaptureClient.class.getName());
    private final Transport rpcClient;
    private final SessionRegistry registry;
    private final ClientConfig.ConfigSnapshot config;
    /**
     * Set by setListener; onEvent, onError and onStatus call it directly.
     */
    private Listener listener;
    private StateCallback callback;
    private ClientState state;
    private boolean embedded;
    /**
     * Error from onErrorNotification, attached to DISCONNECTING by disconnect() and to
     * DISCONNECTED by onDisconnected, then cleared.
     */
    private NamedHandle lastError;
    /**
     * Attempts since connect(): retryConnect increments it before each connect, and onConnected
     * pushes it past maxRetries so later errors are not retried.
     */
    private int retryCount;
    private int maxRetries;

    public CaptureClient(AppCredentials config) {
        this(configFor(config));
    }

    /**
     * config must be assigned before createRpcClient, which reads config.context to choose the
     * embedded transport.
     */
    private CaptureClient(ClientConfig configuration) {
        LOG.fine("CaptureClient() called with: configuration = [" + configuration + "]");
        config = new ClientConfig.ConfigSnapshot(configuration);
        rpcClient = createRpcClient();
        registry = new SessionRegistry();
        state = new ClientState();

        // With the default empty map this lowers the com.belvomex logger to SEVERE.
        applyLogLevels(config.logLevels);
    }

    /**
     * The log levels and context keep their defaults, an empty map and null.
     */
    private static ClientConfig configFor(AppCredentials config) {
        ClientConfig creds = new ClientConfig();
        creds.settings = config;
        return creds;
    }

    private static final int STATE_DISCONNECTED = ClientState.STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTING = ClientState.STATE_DISCONNECTING;
    private static final int STATE_CONNECTING = ClientState.STATE_CONNECTING;
    private static final int STATE_CONNECTED = ClientState.STATE_CONNECTED;
    private static final int STATE_READY = ClientState.STATE_READY;

    // uses the embedded core when it is on the classpath, else the Companion Service
    private Transport createRpcClient() {
        // The factory is looked up by name, so the embedded core is needed only at run time; its
        // static CreateRpcClient is invoked with a null target, the context and this as listener.
        try {
            Method factory = Class.forName("com.belvomex.capture.embeddedcapturecore.RpcClientFactory")
                    .getMethod("CreateRpcClient", Object.class, Transport.TransportListener.class);
            // Without a context no transport is built, and null is returned after the warning.
            if (config.context == null) {
                LOG.warning("Embedded Capture needs the app context. Use CaptureClient(config) constructor with context set in the config.");
                return null;
            }
            Object client = factory.invoke(null, config.context, this);
            embedded = true;
            return (Transport) client;
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            LOG.fine("using the Companion Service");
            embedded = false;
            ClientTransport.Builder builder = new ClientTransport.Builder();
            builder.listener = this;
            return builder.build();
        }
    }

    public void disconnect() {
        LOG.fine("disconnect() called");
        // A connected transport first gets DISCONNECTING with any pending lastError; otherwise
        // onDisconnected runs at once, so sessions are still cleared and DISCONNECTED is still
        // reported.
        if (rpcClient.isConnected()) {
            notifyStateWithError(STATE_DISCONNECTING, lastError);
            rpcClient.disconnect();
        } else {
            onDisconnected();
        }
    }

    public void setListener(Listener listener) {
        LOG.fine("setListener() called with: listener = [" + listener + "]");
        this.listener = listener;
    }

    @Override
    public void onConnected() {
        LOG.fine("onConnected() called");
        retryCount = maxRetries + 1; // no further retries once connected
        notifyState(STATE_CONNECTED);
    }

    @Override
    public void onEvent(HandleEvent notification) {
        LOG.fine("onEvent() called with: notification = [" + notification + "]");
        // Ids 5 to 10 address a session by this handle. An unknown handle yields the closed
        // Session.EMPTY, which ignores guid updates, though id 5 still reaches the listener with
        // it.
        int handle = notification.handle;
        CaptureEvent event = notification.event;
        if (event == null) {
            return;
        }

        switch (event.id) {
            case 1: // a device arrived
                // The new session reports Opening at once but is only in the list; onStatus adds
                // it to the handle maps when it reaches Initializing.
                registry.newSession(event.nestedValue, rpcClient, this);
                break;
            case 2: // a device was removed
                registry.closeSession(event.nestedValue);
                break;
            // The session's dispatch runs first, then the listener gets a PropertyEvent holding
            // the event's object value.
            case 5: {
                Session session = registry.getSession(handle);
                session.dispatchPropertyChange(event);
                PropertyEvent evt = new PropertyEvent(session, event.objectValue);
                listener.onProperty(evt);
                break;
            }
            case 6:
            case 7:
            case 8:
                registry.getSession(handle).dispatchPropertyChange(event);
                break;
            case 9:
                notifyState(STATE_READY);
                break;
            case 10:
                // The string becomes the session guid; any value other than the initial one moves
                // the status from Initializing to Opened.
                registry.getSession(handle).updateSessionInfo(event.stringValue);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(JsonRpcError rpcError) {
        LOG.fine("onError() called with: rpcError = [" + rpcError + "]");
        NamedHandle error = new NamedHandle(rpcError);
        if (error.id == -47) {
            // authentication errors are signaled as errors to the callback
            notifyStateWithError(STATE_CONNECTED, error);
        } else {
            // all other errors are delivered to the listener
            listener.onError(error);
        }
    }

    @Override
    public void onDisconnected() {
        LOG.fine("onDisconnected() called");
        // Sessions are reset first, each reporting Closed through onStatus, before DISCONNECTED
        // reaches the callback.
        registry.clear();
        notifyStateWithError(STATE_DISCONNECTED, lastError);
        lastError = null; // prepare for a new connection
    }

    @Override
    public void onErrorNotification(JsonRpcError rpcError) {
        LOG.fine("onErrorNotification() called");
        // retry with a growing delay
        if (rpcError.code == -32500 && shouldRetry()) {
            return;
        }
        // reported with the disconnected state once the disconnect is completed
        lastError = new NamedHandle(rpcError);
        // lastError must be set before this call so the DISCONNECTING or DISCONNECTED state
        // carries it.
        disconnect();
    }

    private static void applyLogLevels(Map<String, Level> logLevels) {
        // An empty map lowers the library loggers to SEVERE. A non-empty map sets only the listed
        // loggers and leaves the "com.belvomex" level as it is.
        if (logLevels.isEmpty()) {
            // by default only severe messages from this library are logged
            Logger root = Logger.getLogger("com.belvomex");
            root.setLevel(Level.SEVERE);
        }
        for (Map.Entry<String, Level> entry : logLevels.entrySet()) {
            String name = entry.getKey();
            Level level = entry.getValue();
            Logger logger = Logger.getLogger(name);
            logger.setLevel(level);
        }
    }

    // returns false rather than throwing if interrupted
    private boolean shouldRetry() {
        try {
            if (retryCount <= maxRetries) {
                // The delay grows linearly: with maxRetries 3, retries wait 100, 200 and 300 ms
                // and the fourth error stops them. connect() sets maxRetries to 0 and leaves
                // retryCount at 1, so its errors are never retried.
                final int delay = retryCount * 100;
                LOG.finer(StringFormatter.format("Retrying connection after %d millisecond delay", delay));
                // Blocks the thread that delivered onErrorNotification.
                Thread.sleep(delay);
                retryConnect();
                return true;
            } else {
                LOG.finer("Not retrying connection");
                if (retryCount >= maxRetries) {
                    LOG.finer(StringFormatter.format("Still unable to connect after %d retries", maxRetries));
                }
            }
        } catch (InterruptedException e) {
        }
        return false;
    }

    private void retryConnect() {
        // Incremented before connecting, so the first attempt from connect() leaves retryCount at
        // 1.
        retryCount += 1;
        rpcClient.connect(config.settings);
    }

    // update state transitions with no error
    private void notifyState(int newState) {
        updateState(ClientState.of(newState, null));
    }

    // update state transitions to signal any connect() error to the StateCallback
    private void notifyStateWithError(int newState, @Nullable NamedHandle error) {
        updateState(ClientState.of(newState, error));
    }

    private void updateState(ClientState newState) {
        // The state is stored even when no callback is set, as before connect(); the callback runs
        // on the calling thread.
        state = newState;
        if (callback != null) {
            callback.onStateChanged(newState);
        }
    }

    @Override
    public void onStatus(Session session, Status st) {
        if (st.code == Status.Initializing) {
            // at this point the session already has a handle
            registry.putSession(session);
        }
        // Every status, including Opening from construction and Closed from reset, reaches the
        // listener as a SessionEvent.
        listener.onSession(new SessionEvent(session, st));
    }

    public void connect(StateCallback callback) {
        LOG.fine("connect() called with: maxRetries = [0], callback = [" + callback + "]");
        this.maxRetries = 0; // retries are disabled
        this.callback = callback;
        // The callback is stored before CONNECTING is reported so that it receives that state;
        // retryCount restarts at 0 and retryConnect then makes it 1.
        notifyState(STATE_CONNECTING);
        retryCount = 0;
        retryConnect();
    }

    /**
     * onProperty carries id-5 events, onSession each session status, and onError every JSON-RPC
     * error whose id is not -47.
     */
    public interface Listener {

        void onProperty(PropertyEvent notification);

        void onSession(SessionEvent notification);

        void onError(NamedHandle notification);
    }
}
