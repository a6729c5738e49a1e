package com.solvilio.dataman.sdk.exceptions;

/**
 * The reader refused the session login.
 */
public class LoginFailedException extends DataManException {

    public LoginFailedException() {
        super("Login failed");
    }
}
