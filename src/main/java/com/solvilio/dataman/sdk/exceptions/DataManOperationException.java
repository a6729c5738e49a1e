/*
 * Operation failure that keeps the command and its numeric status, with the message "Response
 * status: " followed by the status.
 */
package com.solvilio.dataman.sdk.exceptions;

public class DataManOperationException extends DataManException {
    protected String command;
    protected int status;

    public DataManOperationException(String command, int status) {
        super("Response status: " + String.valueOf(status));
        this.command = command;
        this.status = status;
    }
}
