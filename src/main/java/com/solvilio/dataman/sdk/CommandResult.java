package com.solvilio.dataman.sdk;

/**
 * Outcome of one command. The error constructor, used by PendingCommand.fail, sets error.
 */
public final class  CommandResult {
    int commandId;
    long timestamp;
    Exception error;
    int responseId;
    StatusCode statusCode;
    public String text;
    byte[] data;

    CommandResult(){

    }

    CommandResult(Exception error){
        this.error = error;
    }
}
