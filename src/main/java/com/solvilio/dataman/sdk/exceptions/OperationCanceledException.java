/*
 * Cancellation of a command, reported through the parent with status 0.
 */
package com.solvilio.dataman.sdk.exceptions;

public class OperationCanceledException extends DataManOperationException {
    public OperationCanceledException(String command) {
        super(command, 0);
    }
}
