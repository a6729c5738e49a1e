/*
 * Turns a separate service app, reached over Android bound-service Messenger IPC, into the byte
 * stream BaseConnection reads and writes. open starts and binds the service, onServiceConnected
 * sends the register message (what 100), and open then waits on connectLock until IncomingHandler
 * sees reply 1001 or a failure wakes it. Incoming 102 messages are appended to receiveBuffer and
 * announced on dataLock, and readRaw copies unread bytes out, waiting when none remain. close
 * sends 101, and signalDisconnected sets readPosition to -1 so that reads return -1 until the next
 * open resets it. open must not run on the main thread, because ServiceConnection callbacks and
 * IncomingHandler are delivered there and could not run while open waits.
 */
package com.solvilio.dataman.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solvilio.dataman.sdk.exceptions.MXConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Transport over the MX Connect service using Messenger IPC. Incoming data lands in receiveBuffer
 * via IncomingHandler, and readRaw drains it. connectLock guards the handshake and dataLock
 * signals new data. receiveBuffer's own monitor guards the buffer and readPosition.
 */
final class MXConnectTransport extends BaseConnection {
    /**
     * open waits on this; replies 1001 and 1005 and signalDisconnected notify it.
     */
    final Object connectLock = new Object();
    /**
     * readRaw waits here when no unread bytes remain; each 102 message and signalDisconnected
     * notify it, and notify wakes only one waiting reader.
     */
    final Object dataLock = new Object();
    Context context;
    Messenger serviceMessenger;
    Messenger replyMessenger;
    boolean bound = false;
    /**
     * volatile because IncomingHandler sets it on the handler thread while open() and readRaw
     * read it on other threads.
     */
    volatile boolean connected = false;
    /**
     * Holds received bytes that are not yet consumed; it starts at 65536 bytes of capacity and
     * grows as needed.
     */
    ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream(65536);
    /**
     * Index of the next unread byte in receiveBuffer, or -1 after a disconnect, which makes
     * readRaw return -1.
     */
    private int readPosition = 0;
    /**
     * Sent as full_disconnect in close's message 101.
     */
    private boolean fullDisconnect = false;
    /**
     * Set when the register message could not be sent to the service.
     */
    private volatile boolean registerFailed = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            serviceMessenger = new Messenger(service);
            replyMessenger = new Messenger(new IncomingHandler(MXConnectTransport.this));
            // Message 100 carries replyTo, so the service can answer on replyMessenger, and the
            // app's package name in its bundle.
            Message msg = Message.obtain(null, 100, 0, 0);
            msg.replyTo = replyMessenger;
            Bundle bundle = new Bundle();
            bundle.putString("package_name", context.getApplicationContext().getPackageName());
            msg.setData(bundle);
            try {
                serviceMessenger.send(msg);
            } catch (Exception e) {
                String.format("Failed to send message %s", e.getMessage());
                // registerFailed is set before signalDisconnected wakes open, so open's check
                // after the wait reports a failed register rather than a busy or offline device.
                registerFailed = true;
                signalDisconnected();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            // After this, sendMessage has no messenger to use until the service connects again;
            // signalDisconnected ends blocked reads and wakes open.
            serviceMessenger = null;
            bound = false;
            signalDisconnected();
        }
    };

    MXConnectTransport(Context context) {
        this.context = context;
        fullDisconnect = false;
    }

    @Override
    protected final int open(int timeoutMs) throws Exception {
        long num = System.currentTimeMillis();
        // 0 selects the 5000 ms default, because wait(0) would block with no limit.
        int timeout = timeoutMs == 0 ? 5000 : timeoutMs;
        // Discards bytes left from an earlier session and clears the -1 disconnect marker before
        // new data can arrive.
        synchronized (receiveBuffer) {
            readPosition = 0;
            receiveBuffer.reset();
        }
        registerFailed = false;
        ComponentName name = new ComponentName(
                "com.solvilio.mxconnect",
                "com.solvilio.mxconnect.service.MXConnectService"
        );
        Intent intent = new Intent();
        intent.setComponent(name);
        try {
            try {
                ComponentName startResult;
                // On API 26 and later, startService from the background can be refused, so
                // startForegroundService is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startResult = context.startForegroundService(intent);
                } else {
                    startResult = context.startService(intent);
                }
                // startService returns null when no service matches the intent, which is how a
                // missing service app shows up here.
                if (startResult == null) {
                    throw new MXConnectException("Unable to start service, please check, whether MXConnect app is installed on your device.");
                }
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                // The flags are checked under connectLock, which the 1001 and 1005 handlers and
                // signalDisconnected also take to notify, so a reply that arrives between
                // bindService and this check is not missed.
                synchronized (this.connectLock) {
                    if (!this.connected && !this.registerFailed) {
                        this.connectLock.wait(timeout);
                    }
                }
                // Returns the elapsed milliseconds since open began; e.g. a 1001 reply after 120
                // ms returns 120. A wake by 1005, or a timeout, leaves connected false and ends in
                // the busy or offline exception.
                if (connected) {
                    return (int) (System.currentTimeMillis() - num);
                } else if (registerFailed) {
                    throw new MXConnectException("Unable to register with the MX Connect service.");
                } else {
                    throw new MXConnectException("The device might be busy or offline.");
                }
            } catch (InterruptedException e) {
                e.getMessage();
                Thread.currentThread().interrupt();
            } catch (MXConnectException mxException) {
                throw mxException;
            } catch (Exception unused) {
                throw new MXConnectException("An unknown error is occurred while connecting via MX Connect. Please make sure that you have the latest version of MX Connect installed.");
            }
        } finally {
            // Every failed attempt unbinds, so a later open starts from an unbound state.
            if (!this.connected) {
                unbindService();
            }
        }
        throw new MXConnectException("Interrupted while connecting via MX Connect.");
    }

    @Override
    protected final void close() throws Exception {
        // Only acts while bound; an unbound transport sends nothing and skips signalDisconnected.
        if (this.bound) {
            Message msg = Message.obtain(null, 101, 0, 0);
            msg.replyTo = this.replyMessenger;
            Bundle args = new Bundle();
            args.putString("package_name", this.context.getApplicationContext().getPackageName());
            args.putBoolean("full_disconnect", this.fullDisconnect);
            msg.setData(args);
            try {
                serviceMessenger.send(msg);
            } catch (Exception e) {
                throw new MXConnectException(e.getMessage());
            } finally {
                // signalDisconnected runs whether or not the send failed, so readers are released
                // before any MXConnectException from the send propagates.
                if (connected) {
                    unbindService();
                }
                signalDisconnected();
            }
        }
    }

    @Override
    protected final void writeBuffer(byte[] data, int length) throws Exception {
        Bundle args = new Bundle();
        length = length + 0;
        // Only the first length bytes are sent because the whole array goes into the bundle; e.g.
        // a 32768-byte buffer with length 10 sends a 10-byte copy.
        if (length < data.length) {
            data = Arrays.copyOfRange(data, 0, length);
        }
        args.putByteArray("data", data);
        try {
            // Uses key data, the same key IncomingHandler reads from incoming 102 messages.
            sendMessage(102, args);
        } catch (Exception ex) {
            throw new IOException("Failed to send IPC message");
        }
        Thread.sleep(1);
    }

    @Override
    protected final int read32768(byte[] buf) {
        return read(buf, 32767, 0);
    }

    /**
     * The offset argument is used as the most bytes to copy, and they always land at buf[0]; 0
     * returns 0 at once. Returns the count copied, or -1 after a disconnect or an interrupt. A
     * timeout only ends one wait and the loop checks again, so the call returns only on data,
     * disconnect or interrupt.
     */
    @Override
    protected final int readRaw(byte[] buf, int offset, int timeout32) {
        if (offset == 0) {
            return 0;
        }
        while (true) {
            try {
                synchronized (receiveBuffer) {
                    if (readPosition == -1)
                        break;
                    byte[] dataArray = receiveBuffer.toByteArray();
                    // clamp to the bytes still unread
                    int bytesToCopy = offset;
                    // e.g. readPosition 6, 10 bytes buffered and offset 8: 4 bytes are copied and
                    // readPosition becomes 10, which empties the buffer below.
                    if (readPosition + bytesToCopy > dataArray.length) {
                        bytesToCopy = dataArray.length - readPosition;
                    }
                    System.arraycopy(dataArray, readPosition, buf, 0, bytesToCopy);
                    readPosition += bytesToCopy;
                    // reset stream
                    if (readPosition >= dataArray.length) {
                        receiveBuffer.reset();
                        readPosition = 0;
                    }
                    // Zero copied means nothing was unread, so the loop waits for the next notify.
                    if (bytesToCopy > 0) {
                        return bytesToCopy;
                    }
                }
                synchronized (dataLock) {
                    dataLock.wait(timeout32);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        return -1;
    }

    /**
     * Sets the -1 marker under receiveBuffer's lock so readRaw exits on its next check. Then it
     * wakes both readers and open().
     */
    final void signalDisconnected() {
        // connected is cleared first so that open, woken below, sees the failure.
        connected = false;
        synchronized (receiveBuffer) {
            readPosition = -1;
        }
        synchronized (dataLock) {
            dataLock.notify();
        }
        synchronized (connectLock) {
            connectLock.notify();
        }
    }

    /**
     * Exceptions from context.unbindService, e.g. when the connection is no longer bound, are
     * ignored, so this can run more than once, such as after a failed open and again on message
     * 1002.
     */
    final void unbindService() {
        if (serviceConnection != null) {
            try {
                context.unbindService(serviceConnection);
            } catch (Exception ignored) {
            }
        }
        bound = false;
    }

    /**
     * Sends without replyTo, unlike messages 100 and 101; serviceMessenger must be set, which
     * onServiceConnected does and onServiceDisconnected undoes.
     */
    final void sendMessage(int what, Bundle data) throws RemoteException {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            this.serviceMessenger.send(msg);
        } catch (RemoteException e) {
            new StringBuilder("Failed to send message to remote ").append(e.getMessage());
            throw e;
        }
    }

    /**
     * Holds the transport weakly, so a handler still reachable through the reply Messenger does
     * not keep a discarded transport alive; messages that arrive after it is collected are
     * dropped.
     */
    static final class IncomingHandler extends Handler {
        private WeakReference<MXConnectTransport> owner;

        public IncomingHandler(MXConnectTransport transport) {
            this.owner = new WeakReference<>(transport);
        }

        @Override
        public final void handleMessage(Message msg) {
            MXConnectTransport listener = this.owner.get();
            if (listener != null) {
                switch (msg.what) {
                    case 1001:
                        // Sets connected and wakes open under the same lock open checks with.
                        synchronized (listener.connectLock) {
                            listener.connected = true;
                            listener.connectLock.notify();
                        }
                        return;
                    case 1002:
                        // Unbinds and then releases waiting reads and open, which see connected
                        // false.
                        listener.unbindService();
                        listener.signalDisconnected();
                        return;
                    case 1005:
                        // Wakes open with connected false, so it fails with the busy or offline
                        // message instead of waiting out the timeout.
                        synchronized (listener.connectLock) {
                            listener.connected = false;
                            listener.connectLock.notify();
                        }
                        return;
                    case 102:
                        // If the bundle has no data array, the write throws inside the try and is
                        // ignored, and dataLock is still notified.
                        byte[] data = msg.getData().getByteArray("data");
                        synchronized (listener.receiveBuffer) {
                            try {
                                listener.receiveBuffer.write(data);
                            } catch (Exception e) {
                                String.format("Error %s", e.getMessage());
                            }
                        }
                        if (data != null) {
                            new StringBuilder("Read data len: ").append(data.length);
                        }
                        synchronized (listener.dataLock) {
                            listener.dataLock.notify();
                        }
                        return;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }
}
