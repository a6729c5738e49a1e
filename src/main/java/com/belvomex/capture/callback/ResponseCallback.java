package com.belvomex.capture.callback;

import com.belvomex.capture.CaptureValue;

import javax.annotation.Nullable;

/**
 * Defines a callback interface for responses to Capture requests.
 */
public interface ResponseCallback {
    /**
     * Called with the result of a request.
     *
     * @param value the resulting value, may be null
     */
    void onResult(@Nullable CaptureValue value);
}
