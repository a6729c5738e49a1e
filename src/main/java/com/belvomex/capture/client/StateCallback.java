/*
 * Receives each ClientState that CaptureClient.updateState installs after connect().
 */
package com.belvomex.capture.client;

public interface StateCallback {
    void onStateChanged(ClientState state);
}
