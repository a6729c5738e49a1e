/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. f is the SDK's ZebraPrinter: a printer reached over a connection; the app
 * calls a(command), which sends a command (or label text) to it.
 */
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

public interface f {
    /** Sends the command text to the printer. */
    void a(String command) throws ConnectionException;
}
