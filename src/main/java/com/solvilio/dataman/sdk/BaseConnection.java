/*
 * Implements the shared connect, login, read, write and teardown logic for a link whose transport
 * subclasses supply through five abstract methods. One ConnectionState moves from Connecting to
 * Connected or Disconnected in sendCommand, and from Connected through Disconnecting to
 * Disconnected in isConnected, each under the object's lock. Successful logins and positive reads
 * stamp lastActivity, which getLastResponseTime returns. Login sends the username, the password
 * and one command line as US-ASCII text, then decides the result from the first line the peer
 * sends back.
 */
package com.solvilio.dataman.sdk;

import com.solvilio.dataman.sdk.exceptions.LoginFailedException;

import java.io.IOException;
import java.util.Date;

abstract class BaseConnection implements Link {
    /**
     * Holds the epoch (new Date(0)) until the first successful login or positive read.
     */
    private Date lastActivity;
    protected IdSource reader;
    protected int sequence;
    protected ConnectionState state;
    protected String username;
    protected String password;

    abstract protected int open(int timeout) throws Exception;

    abstract protected int readRaw(byte[] buffer, int length, int timeout);

    abstract protected int read32768(byte[] buffer);

    abstract protected void close() throws Exception;

    abstract protected void writeBuffer(byte[] buffer, int length) throws Exception;

    private BaseConnection(String username, String password) {
        this.lastActivity = new Date(0L);
        this.sequence = 0;
        this.username = username;
        this.password = password;
    }

    protected BaseConnection() {
        // Defaults to username "admin" and an empty password; sendCommand replaces both.
        this("admin", "");
    }

    @Override
    public final void sendCommand(String username, String password, int timeout) throws Exception {
        synchronized (this) {
            // When already connected it returns at once, without storing the new credentials or
            // touching the sequence.
            if (this.state == ConnectionState.Connected) {
                return;
            }
            this.state = ConnectionState.Connecting;
            this.username = username;
            this.password = password;
            String.format("Connecting, timeout = %s...", timeout > 0 ? timeout + "ms" : "infinite");
            IdSource idSource = this.reader;
            // The sequence comes from the IdSource when one is set; otherwise it is incremented by
            // one.
            if (idSource != null) {
                this.sequence = idSource.nextId();
            } else {
                int current = this.sequence;
                this.sequence = current + 1;
            }
            try {
                int open = open(timeout);
                // Login gets what is left of the timeout. 0 stays 0 (no deadline); 5000 with an
                // open that took 1000 gives 4000. If open used it all, for example 800 against the
                // accessory's 1000 ms pause, -1 puts login's deadline in the past, so login
                // returns false and LoginFailedException is thrown.
                if (!login(timeout != 0 ? (timeout > open ? timeout - open : -1) : 0)) {
                    throw new LoginFailedException();
                }
                this.lastActivity = new Date();
                this.state = ConnectionState.Connected;
            } catch (Exception e) {
                this.state = ConnectionState.Disconnected;
                close();
                throw e;
            }
        }
    }

    @Override
    public final boolean isConnected() {
        synchronized (this) {
            if (this.state != ConnectionState.Connected) {
                return false;
            }
            this.state = ConnectionState.Disconnecting;
            try {
                close();
            } catch (Exception e) {
                new StringBuilder("Exception occured: ").append(e.getMessage());
            }
            this.state = ConnectionState.Disconnected;
            return true;
        }
    }

    @Override
    public final Date getLastResponseTime() {
        return this.lastActivity;
    }

    @Override
    public final int read(byte[] buffer) {
        int count = read32768(buffer);
        // Counts of zero or below are returned unchanged and do not refresh lastActivity.
        if (count <= 0) {
            return count;
        }
        this.lastActivity = new Date();
        return count;
    }

    public final int read(byte[] buffer, int length, int timeout) {
        int count = readRaw(buffer, length, timeout);
        if (count <= 0) {
            return count;
        }
        this.lastActivity = new Date();
        return count;
    }

    @Override
    public final boolean write(byte[] buffer, int length) {
        // A transport exception becomes false instead of propagating.
        try {
            writeBuffer(buffer, length);
            return true;
        } catch (Exception e) {
            new StringBuilder("Exception occured: ").append(e.getMessage());
            return false;
        }
    }

    @Override
    public final IdSource getIdSource() {
        return this.reader;
    }

    private boolean login(int timeout) throws IOException {
        String.format("Authentication started: username = %s, password = %s, timeout = %d", this.username, this.password.isEmpty() ? "[empty]" : "[not empty]", Integer.valueOf(timeout));
        String userLine = this.username + "\r\n";
        byte[] buffer = new byte[1024];
        String received = "";
        // Only a failed first write throws; the results of the password and command writes are not
        // checked.
        if (!sendLine(userLine)) {
            throw new IOException("Failed to write to stream");
        }
        sendLine(this.password + "\r\n");
        sendLine("||;1>SET DATA.RESULT-TYPE 0\r\n");
        // Wait for the login reply until the deadline; a timeout of 0 waits forever.
        Date date = new Date(new Date().getTime() + timeout);
        while (timeout == 0 || date.getTime() - new Date().getTime() > 0) {
            // A count of 0 means nothing arrived and the loop tries again; -1 ends the wait with
            // false.
            int read = read(buffer, 1024, 5000);
            if (read == 0) {
                continue;
            }
            if (read == -1) {
                break;
            }
            // received is never cleared, so it holds every byte read so far, each cast to a char.
            for (int i = 0; i < read; i++) {
                received = received + ((char) buffer[i]);
                // The first newline byte (10) decides the result. Text containing "Login failed"
                // gives false. Any other text, "Login succeeded" included, gives true, because the
                // succeeded branch's scan starts at i, which is that newline byte. For example,
                // "Welcome\r\n" returns true.
                if (buffer[i] == 10) {
                    if (received.contains("Login failed")) {
                        return false;
                    }
                    if (received.contains("Login succeeded")) {
                        for (int j = i; j < read; j++) {
                            if (buffer[j] == 10) {
                                return true;
                            }
                        }
                        while (timeout == 0 || date.getTime() - new Date().getTime() > 0) {
                            read = read(buffer, 1024, 5000);
                            if (read != 0) {
                                if (read != 1) {
                                    return false;
                                }
                                for (int k = 0; k < read; k++) {
                                    if (buffer[k] == 10) {
                                        return true;
                                    }
                                }
                            }
                        }
                        continue;
                    }
                    return true;
                }
            }
        }
        // Reached when the deadline passes, or read returns -1, before a complete line arrives.
        return false;
    }

    private boolean sendLine(String line) {
        try {
            // Encodes as US-ASCII; any exception from encoding or writing yields false.
            byte[] bytes = line.getBytes("US-ASCII");
            return write(bytes, bytes.length);
        } catch (Exception ignored) {
            return false;
        }
    }
}
