package com.app.common;

import com.app.core.PageFinder;

/**
 * The application handle that opened a device object; the device's messages are addressed to it.
 */
public final class Owner {
    public final PageFinder handle;

    public Owner(PageFinder handle) {
        this.handle = handle;
    }
}
