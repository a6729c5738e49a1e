/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. a_2 is the SDK's BluetoothConnection: a serial-port (RFCOMM) link to the printer
 * with the given MAC address, through android.bluetooth.
 */
package com.zebra.sdk.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class a_2 extends b_2 {
    /** The Serial Port Profile service printers offer. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String macAddress;
    private BluetoothSocket socket;

    public a_2(String macAddress) {
        this.macAddress = macAddress;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected Object[] openStreams() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) throw new IOException("No bluetooth radio found");
        // A running discovery slows the connection down.
        adapter.cancelDiscovery();
        BluetoothSocket s = adapter.getRemoteDevice(macAddress).createRfcommSocketToServiceRecord(SERIAL_PORT);
        s.connect();
        socket = s;
        return new Object[]{s.getInputStream(), s.getOutputStream()};
    }

    @Override
    protected void closeLink() throws IOException {
        if (socket != null) socket.close();
        socket = null;
    }

    @Override
    protected String describe() {
        return macAddress;
    }
}
