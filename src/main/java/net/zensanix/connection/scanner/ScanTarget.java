package net.zensanix.connection.scanner;

import net.zensanix.scan.ScanSource;

/**
 * Wrapper describing a Socket Mobile scan target.
 */
public final class ScanTarget implements ScanSource {

    /**
     * The label describing this scan target.
     */
    public String label;

    /**
     * Identifies the device this target belongs to.
     */
    public String key;

    public ScanTarget(ScanDevice device) {
        label = device.name;
        // The key holds the device status, and onDeviceRemoved matches targets by this value.
        key = device.status;
    }

    @Override
    public final String getName() {
        return this.label;
    }
}
