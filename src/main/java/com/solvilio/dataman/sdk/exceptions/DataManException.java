package com.solvilio.dataman.sdk.exceptions;

/**
 * Base of the reader SDK's checked exceptions.
 */
public class DataManException extends Exception {

    public DataManException() {
        super();
    }

    public DataManException(String message) {
        super(message);
    }
}
