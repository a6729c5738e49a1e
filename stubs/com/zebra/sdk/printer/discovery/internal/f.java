/*
 * Stand-in for the Zebra Link-OS SDK (com.zebra.sdk), which no registry serves, under the names this
 * app's caller (PrinterDiscoverer) uses. f is the network printer discovery: a(handler) sends an SGD
 * query for "device.friendly_name" as a UDP broadcast to the printers' discovery port on every local
 * network (the loopback network too), and reports each printer that answers within the wait (address = where the answer came
 * from, FRIENDLY_NAME = the answer). Handler calls are made on the main thread.
 */
package com.zebra.sdk.printer.discovery.internal;

import android.os.Handler;
import android.os.Looper;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class f {
    /** The UDP port printers listen on for discovery queries. */
    public static final int DISCOVERY_PORT = 4201;
    private static final int WAIT_MS = 3000;
    private static final String QUERY = "! U1 getvar \"device.friendly_name\"\r\n";

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public f() {
    }

    /** Starts the discovery on a background thread. */
    public void a(final DiscoveryHandler handler) {
        Thread thread = new Thread(() -> run(handler), "zebra-network-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(DiscoveryHandler handler) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] query = QUERY.getBytes(StandardCharsets.US_ASCII);
            for (InetAddress target : broadcastAddresses()) {
                try {
                    socket.send(new DatagramPacket(query, query.length, target, DISCOVERY_PORT));
                } catch (IOException ignored) {
                    // That network cannot be reached; the others may.
                }
            }
            Set<String> reported = new HashSet<>();
            byte[] buffer = new byte[1024];
            long deadline = System.currentTimeMillis() + WAIT_MS;
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) break;
                socket.setSoTimeout((int) left);
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String address = answer.getAddress().getHostAddress();
                if (!reported.add(address)) continue;
                String name = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim().replace("\"", "");
                Map<String, String> data = new HashMap<>();
                if (!name.isEmpty()) data.put("FRIENDLY_NAME", name);
                DiscoveredPrinter printer = new DiscoveredPrinter(address, data);
                mainThread.post(() -> handler.foundPrinter(printer));
            }
            mainThread.post(handler::discoveryFinished);
        } catch (IOException | RuntimeException e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            mainThread.post(() -> handler.discoveryError(message));
        }
    }

    /** The broadcast address of every network this device is on. */
    private static List<InetAddress> broadcastAddresses() throws IOException {
        List<InetAddress> result = new ArrayList<>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!networkInterface.isUp()) continue;
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                InetAddress broadcast = interfaceAddress.getBroadcast();
                if (broadcast == null && networkInterface.isLoopback()
                        && interfaceAddress.getAddress() instanceof Inet4Address) {
                    // The loopback network (127.0.0.0/8) has no broadcast flag; its broadcast
                    // address is the network's highest address, e.g. 127.255.255.255.
                    broadcast = highestAddress(interfaceAddress);
                }
                if (broadcast != null) result.add(broadcast);
            }
        }
        return result;
    }

    /** The last address of an IPv4 network: its address with all host bits set. */
    private static InetAddress highestAddress(InterfaceAddress interfaceAddress) throws IOException {
        byte[] bytes = interfaceAddress.getAddress().getAddress();
        int hostBits = 32 - interfaceAddress.getNetworkPrefixLength();
        for (int bit = 0; bit < hostBits; bit++) {
            bytes[3 - bit / 8] |= (byte) (1 << (bit % 8));
        }
        return InetAddress.getByAddress(bytes);
    }
}
