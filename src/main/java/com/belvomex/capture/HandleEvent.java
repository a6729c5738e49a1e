package com.belvomex.capture;

/**
 * An event together with the handle (client or device) it was raised for.
 */
public final class HandleEvent {
    public final int handle;
    public final CaptureEvent event;

    public HandleEvent(int handle, CaptureEvent event) {
        this.handle = handle;
        this.event = event;
    }

    @Override
    public String toString() {
        return "HandleEvent{handle=" + handle + ", event=" + event + "}";
    }
}
