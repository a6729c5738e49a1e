package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because the reader answered with a status the SDK does not know.
 */
public class UnknownErrorException extends DataManOperationException {

    public UnknownErrorException(String command, int status) {
        super(command, status);
    }
}
