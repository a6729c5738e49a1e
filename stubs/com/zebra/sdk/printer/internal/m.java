/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. m is the printer for CPCL (and line-print) firmware: it sends commands as they
 * are over its connection.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.b_2;
import com.zebra.sdk.printer.c;
import com.zebra.sdk.printer.f;

import java.nio.charset.StandardCharsets;

public class m implements f {
    private final b_2 connection;
    private final c language;

    public m(b_2 connection, c language) {
        this.connection = connection;
        this.language = language;
    }

    @Override
    public void a(String command) throws ConnectionException {
        connection.a(command.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return "Zebra " + language + " printer";
    }
}
