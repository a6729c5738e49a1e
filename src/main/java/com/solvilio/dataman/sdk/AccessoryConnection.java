/*
 * Runs BaseConnection's byte stream over an Android USB accessory. open gets a
 * ParcelFileDescriptor from UsbManager and wraps its single file descriptor in an input stream and
 * an output stream. Reads and writes go through these streams until close releases the output,
 * then the input, then the descriptor. The timeout arguments are not used: reads block until data
 * arrives, the stream ends or an error occurs.
 */
package com.solvilio.dataman.sdk;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class AccessoryConnection extends BaseConnection {
    private UsbAccessory accessory;
    private ParcelFileDescriptor descriptor;
    private FileInputStream input;
    private FileOutputStream output;
    private UsbManager usbManager;

    @Override
    protected final int open(int timeout) throws Exception {
        long currentTimeMillis = System.currentTimeMillis();
        this.descriptor = this.usbManager.openAccessory(this.accessory);
        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
        // openAccessory gives null on failure; the IOException leads BaseConnection to mark the
        // link Disconnected and call close.
        if (parcelFileDescriptor == null) {
            throw new IOException("Failed to open Accessory");
        }
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        this.input = new FileInputStream(fileDescriptor);
        this.output = new FileOutputStream(fileDescriptor);
        try {
            // Fixed one-second pause after opening. It counts in the returned time, so login gets
            // at least 1000 ms less. An interrupt stops the open and keeps the thread interrupted.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw e;
        }
        // Elapsed milliseconds including the pause; BaseConnection subtracts this from the connect
        // timeout before login.
        return (int) (System.currentTimeMillis() - currentTimeMillis);
    }

    @Override
    protected final void close() throws Exception {
        // A flush failure is ignored so that the streams and the descriptor below still get
        // closed.
        try {
            FileOutputStream fileOutputStream = this.output;
            if (fileOutputStream != null) {
                fileOutputStream.flush();
            }
        } catch (IOException ignored) {
        }
        // The null checks let close run after an open that failed before the streams were created.
        FileOutputStream outputStream = this.output;
        if (outputStream != null) {
            outputStream.close();
        }
        FileInputStream fileInputStream = this.input;
        if (fileInputStream != null) {
            fileInputStream.close();
        }
        ParcelFileDescriptor parcelFileDescriptor = this.descriptor;
        if (parcelFileDescriptor != null) {
            parcelFileDescriptor.close();
        }
    }

    @Override
    protected final void writeBuffer(byte[] buffer, int length) throws Exception {
        this.output.write(buffer, 0, length);
    }

    @Override
    protected final int read32768(byte[] buffer) {
        // Goes through BaseConnection.read, so positive counts refresh the last-activity time; the
        // buffer must hold at least 32767 bytes, and the 0 timeout is unused here.
        return read(buffer, 32767, 0);
    }

    @Override
    protected final int readRaw(byte[] buffer, int length, int timeout) {
        try {
            // Returns -1 both at end of stream and on IOException; login treats -1 as the end of
            // its wait.
            return this.input.read(buffer, 0, length);
        } catch (IOException ignored) {
            return -1;
        }
    }
}
