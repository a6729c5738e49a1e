package com.belvomex.capture;

import com.belvomex.capture.model.DeviceInfo;
import com.belvomex.capture.model.SymbologyData;

import javax.annotation.Nullable;

/**
 * One event from the Capture service. type tells which value slot is filled: 0 none, 1 byte,
 * 2 int, 4 string, 5 decoded data (objectValue), 6 device info (nestedValue).
 */
public final class CaptureEvent {
    public final int id;
    public final int type;
    @Nullable public final Byte byteValue;
    @Nullable public final Integer intValue;
    @Nullable public final String stringValue;
    @Nullable public final SymbologyData objectValue;
    @Nullable public final DeviceInfo nestedValue;

    public CaptureEvent(int id, int type, @Nullable Byte byteValue, @Nullable Integer intValue,
            @Nullable String stringValue, @Nullable SymbologyData objectValue,
            @Nullable DeviceInfo nestedValue) {
        this.id = id;
        this.type = type;
        this.byteValue = byteValue;
        this.intValue = intValue;
        this.stringValue = stringValue;
        this.objectValue = objectValue;
        this.nestedValue = nestedValue;
    }

    /** The int value, or 0 when the event carries none. */
    public int intValueOrZero() {
        return intValue == null ? 0 : intValue;
    }

    @Override
    public String toString() {
        return "CaptureEvent{id=" + id + ", type=" + type + ", byte=" + byteValue + ", int=" + intValue
                + ", string=" + stringValue + ", data=" + objectValue + ", device=" + nestedValue + "}";
    }
}
