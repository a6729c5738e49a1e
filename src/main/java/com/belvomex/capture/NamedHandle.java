package com.belvomex.capture;

import com.belvomex.capture.jrpc.JsonRpcError;

/**
 * An error reported by the Capture client: its code (id) and message (name).
 */
public final class NamedHandle {
    public final int id;
    public final String name;

    public NamedHandle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public NamedHandle(JsonRpcError error) {
        this(error.code, error.message);
    }

    @Override
    public String toString() {
        return "Error " + id + ": " + name;
    }
}
