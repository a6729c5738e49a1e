package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because the reader did not know the command.
 */
public class InvalidCommandException extends DataManOperationException {

    public InvalidCommandException(String command, int status) {
        super(command, status);
    }
}
