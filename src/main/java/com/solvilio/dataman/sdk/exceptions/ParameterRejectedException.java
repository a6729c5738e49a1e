package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because the reader rejected the parameter value.
 */
public class ParameterRejectedException extends DataManOperationException {

    public ParameterRejectedException(String command, int status) {
        super(command, status);
    }
}
