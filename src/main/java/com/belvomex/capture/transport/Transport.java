package com.belvomex.capture.transport;

import com.belvomex.capture.AppCredentials;
import com.belvomex.capture.CaptureValue;
import com.belvomex.capture.HandleEvent;
import com.belvomex.capture.jrpc.JsonRpcError;
import com.belvomex.capture.jrpc.JsonRpcRequest.ResponseHandler;

import java.util.EventListener;

/**
 * Conceptually, a Transport is just two calls, a request and a onResponse().
 * Under the hood, the two will require producing json rpc strings, and managing mapping of messages
 */
public interface Transport {
    /**
     * @return true if connected to the service, false otherwise
     */
    boolean isConnected();

    /**
     * Opens the device with the given guid. The handler receives the decoded JSON-RPC response, or
     * an error response if the request fails.
     */
    void openDevice(String guid, ResponseHandler jsonRpcResponseCallback);

    /**
     * Reads one property of a device that is already open, using the device handle and not the
     * client handle. The result reaches the handler the same way as for openDevice.
     */
    void getDeviceProperty(int handle, CaptureValue captureValue,
            ResponseHandler jsonRpcResponseCallback);

    /**
     * Tells the transport to connect to the service. Once connected, events from the Capture
     * service may be delivered to the transport listener
     *
     * @param credentials appIdentifiers
     */
    void connect(AppCredentials credentials);

    /**
     * Tells the transport to disconnect from the Capture service.
     */
    void disconnect();

    /**
     * Listener interface. When registered with the Transport,
     * will notify the caller of transport events and failures
     */
    interface TransportListener extends EventListener {
        void onConnected();

        /**
         * In BaseTransport this reports failures of the openclient request and of the subscription
         * itself.
         */
        void onError(JsonRpcError error);

        /**
         * In BaseTransport this reports error responses that arrive on the subscription, except
         * those with code 1.
         */
        void onErrorNotification(JsonRpcError error);

        void onDisconnected();

        void onEvent(HandleEvent event);
    }
}
