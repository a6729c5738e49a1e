package com.belvomex.capture.client;

import com.belvomex.capture.NamedHandle;

import javax.annotation.Nullable;

/**
 * Immutable: each transition builds a new instance through of(). A new client starts DISCONNECTED
 * with no error.
 */
public final class ClientState {
    // current client state code
    private final int code;
    // error that came with this state, if any
    private final NamedHandle error;

    public ClientState() {
        this(STATE_DISCONNECTED, null /* last error */);
    }

    private ClientState(int code, @Nullable NamedHandle error) {
        this.code = code;
        this.error = error;
    }

    /**
     * error is null for plain transitions and set only when a failure is being reported.
     */
    public static ClientState of(int code, @Nullable NamedHandle error) {
        return new ClientState(code, error);
    }

    public final int getCode() {
        return code;
    }

    // not connected, the sessions are cleared
    static final int STATE_DISCONNECTED = 0;
    // disconnect() was called while the transport was connected
    static final int STATE_DISCONNECTING = 1;
    // connect() was called
    static final int STATE_CONNECTING = 2;
    // the transport reported a connection
    static final int STATE_CONNECTED = 3;
    // a ready event was received
    static final int STATE_READY = 4;
}
