/*
 * Holds one scanner's name, address cursor, timeout and status. toString returns the name, so the
 * device shows up by name wherever it is printed.
 */
package net.zensanix.connection.scanner;

import com.app.core.Cursor2;

public final class ScanDevice {
    interface ScanCallback {

    }
    final class ScanSlot {

    }
    String name;
    /**
     * SocketScanner finds devices by the identity of this cursor, compared with ==, not by equals.
     */
    Cursor2 address;
    private String version;
    private String model;
    String status;
    private int signal;
    private long timeout;
    private boolean available;
    private String delimiter;
    private ScanCallback listener = null;
    private ScanDevice.ScanSlot[] slots;

    public ScanDevice(String name, Cursor2 address, long timeout) {
        this.address = address;
        this.name = name;
        this.status = "Not available.";
        this.timeout = timeout;
        this.model = "Unknown";
        this.version = "Unknown";
        this.signal = 0;
        this.available = true;
        this.delimiter = "\n";
        // Creates 47 empty ScanSlot objects up front. status starts as "Not available." while
        // available starts as true.
        this.slots = new ScanDevice.ScanSlot[47];
        for(int a=0;a<this.slots.length;a++) {
            this.slots[a] = new ScanDevice.ScanSlot();
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
