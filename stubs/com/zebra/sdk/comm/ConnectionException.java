/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves: only what this app
 * calls, under the (obfuscated) names its callers use. ConnectionException: a printer link failed.
 */
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {
    public ConnectionException(String message) {
        super(message);
    }
}
