package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because the reader was offline.
 */
public class SystemOfflineException extends DataManOperationException {

    public SystemOfflineException(String command, int status) {
        super(command, status);
    }
}
