package com.app.operation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A scanner on Bluetooth serial (SPP). A scanner that read this device's EZ-Pair barcode connects
 * to it; the ScanApi accepts the connection (Listener) and offers the scanner as a device object.
 * The scanner sends each scan as text ended by a control character (CR), which becomes a
 * decoded-data event of the device for the handle that opened it. Properties are kept as by
 * SoftScanDevice; when the link ends the device is removed.
 */
final class SerialPortDevice extends SoftScanDevice implements Runnable {
    static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final long DEVICE_TYPE_SERIAL = 0x00020001L;
    private final ScanApi scanApi;
    private final BluetoothSocket socket;

    SerialPortDevice(ScanApi scanApi, BluetoothSocket socket) {
        super(scanApi);
        this.scanApi = scanApi;
        this.socket = socket;
    }

    /** Reads scans until the link ends, then the device is removed. */
    @Override
    public void run() {
        StringBuilder scan = new StringBuilder();
        try {
            InputStream in = socket.getInputStream();
            for (int b = in.read(); b >= 0; b = in.read()) {
                if (b >= 0x20) {
                    scan.append((char) b);
                } else if (scan.length() > 0) {
                    decoded(scan.toString());
                    scan.setLength(0);
                }
            }
        } catch (IOException ended) {
            // the scanner went away or the ScanApi closed the link
        }
        close();
        if (state != 2) {
            scanApi.notifyDeviceRemoval(this);
        }
    }

    /** A scan for the handle that opened the device; none is kept while no one has it open. */
    private void decoded(String text) {
        if (owner == null) {
            return;
        }
        Value event = new Value();
        event.message.id = 6;
        event.message.device.handle = owner.handle;
        event.message.device.name = name;
        event.message.event.id = Block.Event.DECODED_DATA;
        event.message.event.decodedData.data = text.toCharArray();
        if (scanApi.addIntoQueue(event) < 0) {
            ScanApi.releaseScanObject(event);
        }
    }

    final void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Accepts the scanners that connect to this device until the ScanApi is cleaned up. */
    static final class Listener extends Thread {
        private final ScanApi scanApi;
        private volatile boolean stopped;
        BluetoothServerSocket server;

        Listener(ScanApi scanApi) {
            this.scanApi = scanApi;
        }

        @Override
        public void run() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                server = adapter == null ? null : adapter.listenUsingRfcommWithServiceRecord("ScanAPI", SERIAL_PORT);
            } catch (IOException | SecurityException e) {
                ResultTrace.log(1, "No Bluetooth serial port: " + e);
            }
            while (server != null && !stopped) {
                BluetoothSocket socket;
                long start = System.nanoTime();
                try {
                    socket = server.accept(250);
                } catch (IOException timedOut) {
                    // An accept that fails well before its timeout means the socket is gone.
                    if (System.nanoTime() - start < 200_000_000L) {
                        break;
                    }
                    continue;
                }
                if (socket == null || stopped) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ignored) {
                            // already closed
                        }
                    }
                    continue;
                }
                SerialPortDevice device = new SerialPortDevice(scanApi, socket);
                String name;
                try {
                    name = socket.getRemoteDevice().getName();
                } catch (SecurityException e) {
                    name = null;
                }
                if (device.initialize(name != null ? name : socket.getRemoteDevice().getAddress(), DEVICE_TYPE_SERIAL) >= 0
                        && scanApi.notifyNewDeviceArrival(device) >= 0) {
                    new Thread(device, "ScanAPI " + device.getName()).start();
                } else {
                    device.close();
                }
            }
            close();
        }

        final void close() {
            stopped = true;
            try {
                if (server != null) {
                    server.close();
                }
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
