/*
 * Tracks one sent command until an outcome completes it. Completion happens at most once under the
 * object's monitor: fail stores a CommandResult, wakes a thread blocked in awaitResult, and posts
 * the callback to the reader's mainHandler. run acts as the timeout task: it takes the command out
 * of reader.pendingCommands and fails it with TimeoutException, unless it is already completed or
 * no longer queued.
 */
package com.solvilio.dataman.sdk;

import java.util.Date;
import java.util.concurrent.TimeoutException;

final class PendingCommand implements Runnable {
    DataManClient reader;
    int commandId;
    String commandText;
    byte[] responseData;
    int flags;
    boolean responded;
    DataManClient.ResponseCallback callback;
    Date createdTime;
    Date completedTime;
    boolean completed;
    CommandResult result;
    private Exception error;

    PendingCommand(DataManClient reader, int commandId, String command, int flags, DataManClient.ResponseCallback callback) {
        this.reader = reader;
        this.commandId = commandId;
        this.commandText = command;
        this.responseData = null;
        this.flags = flags;
        this.responded = false;
        this.callback = callback;
        this.createdTime = new Date();
    }

    final void fail(Exception error) {
        synchronized (this) {
            // A second completion is ignored, so a timeout racing a late error reports only once.
            if (this.completed) {
                return;
            }
            String.format("Command \"%s\" [#%d] completed with error.", this.commandText, this.commandId);
            this.completedTime = new Date();
            this.error = error;
            this.result = new CommandResult(error);
            this.completed = true;
            // Wakes a thread blocked in awaitResult, which holds the same monitor.
            notify();
            this.notifyCallback();
        }
    }

    final void notifyCallback() {
        if (callback != null) {
            // The callback runs later on the reader's mainHandler thread, not while this monitor
            // is held.
            reader.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PendingCommand.this.callback.onResponse(PendingCommand.this.reader, PendingCommand.this.result);
                }
            });
        }
    }

    public final CommandResult awaitResult() throws InterruptedException, TimeoutException {
        synchronized (this) {
            if (!this.completed) {
                String.format("Waiting for command \"%s\" [#%d] to complete with timeout = %d.", this.commandText, this.commandId, 5000L);
                // Waits once for at most 5000 ms; fail's notify ends it early, and if the command
                // is still not complete afterwards, TimeoutException is thrown.
                this.wait(5000L);
                if (!this.completed) {
                    String.format("Waiting timed out for command \"%s\" [#%d]", this.commandText, this.commandId);
                    throw new TimeoutException();
                }
            }
        }
        return this.result;
    }

    @Override
    public final void run() {
        synchronized (this) {
            if (!this.completed) {
                // see if the command is there
                PendingCommand oldCommand = reader.pendingCommands.remove(commandId);
                if (oldCommand == null) {
                    // The command is no longer queued
                    return;
                }
                String.format("Command \"%s\" [#%d] timed out, removing from queue.", commandText, commandId);
                this.fail(new TimeoutException());
            }
        }
    }
}
