/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the name this
 * app's caller uses (a_2$1). It is the device filter of a Bluetooth discovery: it keeps devices that
 * may be printers (major class "imaging", or an unknown class) and leaves out phones, audio, etc.
 */
package com.zebra.sdk.printer.discovery;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class a_2$1 {
    public a_2$1() {
    }

    /** Whether {@code device} may be a printer. */
    public boolean a(BluetoothDevice device, BluetoothClass bluetoothClass) {
        if (device == null) return false;
        if (bluetoothClass == null) return true;
        int major = bluetoothClass.getMajorDeviceClass();
        return major == BluetoothClass.Device.Major.IMAGING || major == BluetoothClass.Device.Major.UNCATEGORIZED;
    }
}
