package com.solvilio.dataman.sdk;

/**
 * Kind of a DMCC message, read off its header: a command ("...>") or a response ("...[status]").
 */
final class MessageType {
    public static final int DEFAULT = 0;
    public static final int COMMAND = 1;
    public static final int RESPONSE = 2;

    private MessageType() {
    }
}
