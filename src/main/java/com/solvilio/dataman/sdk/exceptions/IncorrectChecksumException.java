package com.solvilio.dataman.sdk.exceptions;

/**
 * A command failed because the reader found a wrong checksum in the command.
 */
public class IncorrectChecksumException extends DataManOperationException {

    public IncorrectChecksumException(String command, int status) {
        super(command, status);
    }
}
