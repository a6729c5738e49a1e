/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. n is the printer for ZPL firmware: it sends commands as they are over its
 * connection.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.b_2;
import com.zebra.sdk.printer.f;

import java.nio.charset.StandardCharsets;

public class n implements f {
    private final b_2 connection;

    public n(b_2 connection) {
        this.connection = connection;
    }

    @Override
    public void a(String command) throws ConnectionException {
        connection.a(command.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return "Zebra ZPL printer";
    }
}
