package com.solvilio.dataman.sdk.exceptions;

/**
 * The link through the MX Connect service could not be opened or closed.
 */
public class MXConnectException extends DataManException {

    public MXConnectException(String message) {
        super(message);
    }
}
