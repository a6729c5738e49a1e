package com.belvomex.capture.transport;

import java.util.EventListener;

/**
 * Raw string channel to the Capture service: one-shot requests plus a subscription that keeps
 * posting the same wait request. Every body is a JSON-RPC string. Encoding and decoding are left
 * to the caller.
 */
public interface Connection {

    /**
     * Send a request to the Capture Service
     *
     * @param requestBody    The json rpc bodyRepresentation of the request
     * @param responseHandler Response callback that gets invoked when the request
     *                       comes back
     */
    void request(String requestBody, final ResponseListener responseHandler);

    /**
     * Subscribe to data from the Capture Service
     *
     * @param waitRequestBody The request to be periodically posted to the Capture Service
     * @param listener        The handler that will be notified when the Service sends data
     */
    void subscribe(String waitRequestBody, NotificationListener listener);

    /**
     * Stops the subscription to the Capture Service
     */
    void unsubscribe();

    /**
     * Listener interface. The on response event
     * is guaranteed to give the user the body of the http response.
     */
    interface ResponseListener {
        /**
         * Called when the response from the service is failed
         */
        void onFailure();
        /**
         * Called when the response from the service is available.
         * The String passed in will be a json rpc encoded object
         *
         * @param response String json rpc encoded representation of the response
         */
        void onResponse(String response);
    }


    /**
     * Listener interface. The onNotification event
     * is guaranteed to give the user the body of the http response.
     */
    interface NotificationListener extends FailureListener, EventListener {

        /**
         * Called whenever notification is available from the transport.
         * The String passed in will be a json rpc encoded object
         *
         * @param response String json rpc representation of an event notification
         */
        void onNotification(String response);
    }

    /**
     * Kept apart from NotificationListener so a failure can be reported without a body.
     * BaseTransport answers it with an error that carries a fresh JsonRpcError.
     */
    interface FailureListener extends EventListener {
        /**
         * Called whenever the transport fails to connect or communicate with the
         * Capture service.
         */
        void onFailure();
    }
}
