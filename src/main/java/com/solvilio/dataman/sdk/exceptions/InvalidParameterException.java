package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because a parameter was invalid or the feature is missing on the reader.
 */
public class InvalidParameterException extends DataManOperationException {

    public InvalidParameterException(String command, int status) {
        super(command, status);
    }
}
