/*
 * One queued SocketScanner command, bound to the target cursor it is sent to.
 */
package net.zensanix.connection.scanner;

import com.app.core.Cursor2;
import com.app.core.Handle;

public final class ScanRequest {

    int state;

    boolean retrying = false;

    private ScanHandle handle;

    Cursor2 target;

    Handle command;

    int attempts;

    private ScanDevice device;

    private int flags;

    public ScanRequest(Handle command, Cursor2 target) {

        // Stores itself as the command's payload, so handleComplete can recover this request from
        // a completion event.
        command.cell().setPayload(this);
        this.command = command;
        this.handle = null;
        // State 1 means ready to send; processNext sets 2 after sending, and handleComplete sets
        // 3.
        this.state = 1;
        this.target = target;
        this.attempts = 0;
        this.device = null;
        this.flags = 0;
    }
}
