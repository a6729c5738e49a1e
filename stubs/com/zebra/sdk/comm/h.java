/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's callers use. h is the SDK's TcpConnection: a connection to a network printer's raw port
 * (the app's default is 6101), over java.net.Socket.
 */
package com.zebra.sdk.comm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class h extends b_2 {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String address;
    private final int port;
    private Socket socket;

    public h(String address, int port) {
        this.address = address;
        this.port = port;
    }

    @Override
    protected Object[] openStreams() throws IOException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
        socket = s;
        return new Object[]{s.getInputStream(), s.getOutputStream()};
    }

    @Override
    protected void closeLink() throws IOException {
        if (socket != null) socket.close();
        socket = null;
    }

    @Override
    protected String describe() {
        return address + ":" + port;
    }
}
