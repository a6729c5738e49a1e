package net.zensanix.testing;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import server.OrderServer;

/** Starts the order-server stand-in (stubs/server) for a test, with its seed and a fresh data folder. */
public final class TestServer {
    /** An account of stubs/server/seed/users.csv. */
    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private TestServer() {
    }

    /** HTTPS on a free loopback port, with the key the tests trust (javax.net.ssl.trustStore). */
    public static OrderServer start() throws Exception {
        return start(0);
    }

    /** The same on the given port, e.g. a stopped server's, to bring it back where the app knows it. */
    public static OrderServer start(int port) throws Exception {
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        Path dataDir = Files.createTempDirectory("order-server");
        return OrderServer.start(Paths.get("stubs/server/seed"), dataDir,
                OrderServer.sslContext(keystore, System.getProperty("javax.net.ssl.trustStorePassword")), port);
    }

    /**
     * The same, also on port 443, where the hosts the code names without a port (updates.example,
     * storage.googleapis.com; src/test/resources/hosts points them at this machine) are reached.
     */
    public static OrderServer startWithNamedHosts() throws Exception {
        Path keystore = Paths.get(System.getProperty("javax.net.ssl.trustStore"));
        return OrderServer.start(Paths.get("stubs/server/seed"), Files.createTempDirectory("order-server"),
                OrderServer.sslContext(keystore, System.getProperty("javax.net.ssl.trustStorePassword")), 0, 443);
    }

    /**
     * What a user types in the login's server field: the loopback address (dotted, so setServerUrl
     * adds no ".orders.example") and the port.
     */
    public static String address(OrderServer server) {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort();
    }
}
