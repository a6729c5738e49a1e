/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's caller (PrinterDiscoverer) uses. A Bluetooth printer discovery whose receivers the caller
 * registers itself: b_2() gives the receiver for ACTION_FOUND and ACTION_DISCOVERY_FINISHED (kept in
 * field c), a_3() the one for radio state changes (field d); a is the context they are registered
 * on. Found devices that pass the filter go to the handler as DiscoveredPrinters (FRIENDLY_NAME =
 * the device name); the end of discovery, or the radio going off, unregisters both receivers.
 */
package com.zebra.sdk.printer.discovery;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BluetoothDiscoverer {
    public Context a;
    public BroadcastReceiver c;
    public BroadcastReceiver d;

    private final DiscoveryHandler handler;
    private final a_2$1 filter;
    private final Set<String> reported = new HashSet<>();
    private boolean ended;

    public BluetoothDiscoverer(Context context, DiscoveryHandler handler, a_2$1 filter) {
        this.a = context;
        this.handler = handler;
        this.filter = filter;
    }

    /** The receiver for found devices and for the end of discovery. */
    public BroadcastReceiver b_2() {
        return new BroadcastReceiver() {
            @SuppressLint("MissingPermission")
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    BluetoothClass bluetoothClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                    if (device == null || ended || !filter.a(device, bluetoothClass)) return;
                    // A device may be reported more than once during one discovery.
                    if (!reported.add(device.getAddress())) return;
                    Map<String, String> data = new HashMap<>();
                    String name = device.getName();
                    if (name != null) data.put("FRIENDLY_NAME", name);
                    handler.foundPrinter(new DiscoveredPrinter(device.getAddress(), data));
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if (end()) handler.discoveryFinished();
                }
            }
        };
    }

    /** The receiver for radio state changes: the radio going off ends discovery with an error. */
    public BroadcastReceiver a_3() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (end()) handler.discoveryError("Bluetooth radio is currently disabled");
                }
            }
        };
    }

    /** Unregisters both receivers once; false if discovery had ended already. */
    private boolean end() {
        if (ended) return false;
        ended = true;
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{c, d}) {
            if (receiver == null) continue;
            try {
                a.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // Not registered.
            }
        }
        return true;
    }
}
