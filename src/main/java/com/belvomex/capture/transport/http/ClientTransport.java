/*
 * Binds the shared JSON-RPC transport logic to an HTTP connection; the builder fills in whichever
 * of the connection and the codec is unset.
 */
package com.belvomex.capture.transport.http;

import com.belvomex.capture.jrpc.DefaultJsonRpcCodec;
import com.belvomex.capture.jrpc.JsonRpcCodec;
import com.belvomex.capture.transport.BaseTransport;

public final class ClientTransport extends BaseTransport {

    public ClientTransport(HttpTransport http,
            JsonRpcCodec client,
            TransportListener listener,
            byte unused) {
        // Delegates to the private constructor, which hands everything to BaseTransport.
        this(http, client, listener);
    }

    private ClientTransport(HttpTransport http,
            JsonRpcCodec client,
            TransportListener listener) {
        super(http, client, listener);
    }

    @SuppressWarnings("unused")
    public static final class Builder {
        public HttpTransport http;
        public JsonRpcCodec client;
        public TransportListener listener;

        /**
         * Unset parts default to the service's HTTP endpoint and the default JSON-RPC codec.
         */
        public ClientTransport build() {
            // Each build without an http field creates a new HttpTransport with its own OkHttp
            // clients and subscription; the listener is passed through as given, even if null.
            HttpTransport connection = http != null
                    ? http : new HttpTransport(HttpTransport.getDefaultEndpoint(), (byte) 0);
            JsonRpcCodec codec = client != null ? client : new DefaultJsonRpcCodec();
            return new ClientTransport(connection, codec, listener);
        }
    }
}
