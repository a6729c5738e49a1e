/*
 * Integer codes for the two USB connection modes: accessory is 1 and device is 2.
 */
package com.solvilio.dataman.sdk;

public final class ConnectionMode {
    public static final int USB_ACCESSORY = 1;
    public static final int USB_DEVICE = 2;
    private static final int[] VALUES = {USB_ACCESSORY, USB_DEVICE};

    protected ConnectionMode() {
    }
}
