/*
 * Connection contract: send commands, read and write raw bytes, report connection state and last
 * response time.
 */
package com.solvilio.dataman.sdk;

import java.util.Date;

interface Link {
    void sendCommand(String prefix, String command, int flags) throws Exception;
    int read(byte[] buffer);
    boolean write(byte[] buffer, int len);
    boolean isConnected();
    Date getLastResponseTime();
    IdSource getIdSource();
}
