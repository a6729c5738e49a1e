/*
 * Runs BaseConnection's byte stream over the bulk endpoints of a USB device opened through
 * UsbManager. open finds a communications-class control interface and a data-class interface with
 * one IN and one OUT endpoint. It then opens and claims the device, clears any halt on both
 * endpoints and raises the control line; close lowers the line and releases the device. Each setup
 * transfer gets the part of the timeout not yet used, and open returns the milliseconds spent so
 * that BaseConnection can shorten the login wait.
 */
package com.solvilio.dataman.sdk;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

final class UsbBulkConnection extends BaseConnection {
    private UsbDevice device;
    private UsbDeviceConnection usbbulkconnection;
    private UsbManager usbManager;
    /**
     * Index of the last interface with class 2 (USB communications), or 0 if none is found; it is
     * sent as the index of the control-line requests.
     */
    private int controlinterface = 0;
    private UsbInterface usbinterface = null;
    private UsbEndpoint usboutendpoint = null;
    private UsbEndpoint usbinendpoint = null;

    @Override
    protected final int open(int timeout) throws Exception {
        int interfaceCount;
        int endpointCount;
        int index = 0;
        // Later matching interfaces overwrite earlier ones; endpoints with direction 0 (OUT) or
        // 128 (IN) are kept and others are ignored.
        while (index < this.device.getInterfaceCount()) {
            if (this.device.getInterface(index).getInterfaceClass() == 2) {
                this.controlinterface = index;
            }
            // Class 10 is the USB CDC data class, which carries the bulk endpoints.
            if (this.device.getInterface(index).getInterfaceClass() == 10) {
                this.usbinterface = this.device.getInterface(index);
                for (int j = 0; j < this.usbinterface.getEndpointCount(); j++) {
                    int direction = this.usbinterface.getEndpoint(j).getDirection();
                    if (direction != 0) {
                        if (direction == 128) {
                            this.usbinendpoint = this.usbinterface.getEndpoint(j);
                        }
                    } else {
                        this.usboutendpoint = this.usbinterface.getEndpoint(j);
                    }
                }
            }
            index++;
        }
        // Both bulk directions are required; without them no device is opened.
        if (!(this.usbinendpoint != null && this.usboutendpoint != null)) {
            this.state = ConnectionState.Disconnected;
            throw new IOException("Endpoints not found.");
        }
        this.usbbulkconnection = this.usbManager.openDevice(this.device);
        if (this.usbbulkconnection == null) {
            this.state = ConnectionState.Disconnected;
            throw new SecurityException("Permission denied for the device.");
        } else if (!this.usbbulkconnection.claimInterface(this.usbinterface, true)) {
            this.state = ConnectionState.Disconnected;
            throw new IOException("Interface could not be claimed.");
        } else {
            // Timing starts after the device is opened and claimed, so the endpoint search and
            // openDevice do not count in the returned time.
            Date date = new Date();
            byte[] status = new byte[2];
            // A timeout of 0 passes 0 to each transfer; otherwise each transfer gets the timeout
            // minus the time spent so far. For example, 3000 with 250 ms spent gives 2800.
            if (timeout == 0) {
                endpointCount = 0;
            } else {
                endpointCount = timeout - ((int) (new Date().getTime() - date.getTime()));
            }
            // Read the output endpoint status and clear its halt bit if set.
            if (this.usbbulkconnection.controlTransfer(130, 0, 0, 0 | this.usboutendpoint.getEndpointNumber(), status, status.length, endpointCount) >= 0 && (status[0] & 1) == 1) {
                if (timeout == 0) {
                    endpointCount = 0;
                } else {
                    endpointCount = timeout - ((int) (new Date().getTime() - date.getTime()));
                }
                // Request 1 with value 0 is CLEAR_FEATURE(ENDPOINT_HALT), addressed to the
                // endpoint.
                if (this.usbbulkconnection.controlTransfer(2, 1, 0, 0 | this.usboutendpoint.getEndpointNumber(), null, 0, endpointCount) < 0) {
                    this.state = ConnectionState.Disconnected;
                    throw new IOException("Output endpoint settings could not be executed.");
                }
            }
            if (timeout == 0) {
                endpointCount = 0;
            } else {
                endpointCount = timeout - ((int) (new Date().getTime() - date.getTime()));
            }
            // Same for the input endpoint.
            if (this.usbbulkconnection.controlTransfer(130, 0, 0, 0 | 128 | this.usbinendpoint.getEndpointNumber(), status, status.length, endpointCount) >= 0 && (status[0] & 1) == 1) {
                if (timeout == 0) {
                    endpointCount = 0;
                } else {
                    endpointCount = timeout - ((int) (new Date().getTime() - date.getTime()));
                }
                // As in the status request above, 128 in the index marks the IN endpoint.
                if (this.usbbulkconnection.controlTransfer(2, 1, 0, 0 | 128 | this.usbinendpoint.getEndpointNumber(), null, 0, endpointCount) < 0) {
                    this.state = ConnectionState.Disconnected;
                    throw new IOException("Input endpoint settings could not be executed.");
                }
            }
            if (timeout == 0) {
                interfaceCount = 0;
            } else {
                interfaceCount = timeout - ((int) (new Date().getTime() - date.getTime()));
            }
            // Set the control line state on the control interface.
            int controlTransfer = this.usbbulkconnection.controlTransfer(33, 34, 1, this.controlinterface, null, 0, interfaceCount);
            if (controlTransfer < 0) {
                this.state = ConnectionState.Disconnected;
                throw new IOException("Interface settings could not be executed. result=" + String.valueOf(controlTransfer));
            }
            // BaseConnection subtracts this elapsed time from the connect timeout before login.
            return (int) (new Date().getTime() - date.getTime());
        }
    }

    @Override
    protected final void close() throws Exception {
        // The null check and the reset to null make a second close do nothing; the line-drop
        // request uses a fixed 5000 ms limit and its result is ignored.
        synchronized (this) {
            if (this.usbbulkconnection != null) {
                this.usbbulkconnection.controlTransfer(33, 34, 0, this.controlinterface, null, 0, 5000);
                this.usbbulkconnection.releaseInterface(this.usbinterface);
                this.usbbulkconnection.close();
                this.usbbulkconnection = null;
            }
        }
    }

    @Override
    protected final void writeBuffer(byte[] buffer, int length) throws Exception {
        // Sends a copy of the first length bytes with a 5000 ms limit; a negative result becomes
        // an IOException, which BaseConnection.write turns into false.
        if (this.usbbulkconnection.bulkTransfer(this.usboutendpoint, Arrays.copyOfRange(buffer, 0, length), length, 5000) < 0) {
            throw new IOException("USB transfer has failed");
        }
    }

    @Override
    protected final int read32768(byte[] buffer) {
        // Passes 0 as the bulkTransfer timeout; the buffer must hold at least 32767 bytes.
        return readRaw(buffer, 32767, 0);
    }

    @Override
    protected final int readRaw(byte[] buffer, int length, int timeout) {
        // Receives into a new array and copies only the returned count to the front of buffer; a
        // negative result copies nothing and is returned unchanged.
        byte[] chunk = new byte[length];
        int bulkTransfer = this.usbbulkconnection.bulkTransfer(this.usbinendpoint, chunk, length, timeout);
        for (int j = 0; j < bulkTransfer; j++) {
            buffer[j + 0] = chunk[j];
        }
        return bulkTransfer;
    }
}
