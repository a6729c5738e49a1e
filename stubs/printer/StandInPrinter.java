/*
 * Stand-in for a Zebra label printer on the network (a device, not code any registry serves), for
 * tests and local runs. It listens on a TCP port of this machine's loopback address (the app's
 * default raw port is 6101; by default any free port is taken), takes any number of connections,
 * and:
 *  - answers SGD queries  ! U1 getvar "name"  with the quoted value ("appl.name" = the firmware
 *    name given to the constructor, which decides ZPL or CPCL in the app);
 *  - applies SGD  ! U1 setvar "name" "value" ...  to its settings (media.sense_mode, ...);
 *  - answers a TSC printer's status query (ESC ! ?) with 0 (ready);
 *  - records every byte it is sent: the "zebra" probe, labels and receipts (ZPL/CPCL), calibration.
 * Optionally it also answers the network discovery query (UDP) with its friendly name, and it can
 * take a serial link's streams (attach) to stand in for a Bluetooth printer.
 * Run alone: java printer.StandInPrinter [port] [firmware-name]
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInPrinter implements Closeable {
    /** An SGD command: verb, setting name, then zero or more quoted values. */
    private static final Pattern SGD = Pattern.compile("! U1 (getvar|setvar|do) \"([^\"]*)\"((?: \"[^\"]*\")*)(\\r?\\n)?");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final String TSC_STATUS = "\u001B!?";

    private final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> sgdCommands = Collections.synchronizedList(new ArrayList<>());
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private DatagramSocket discovery;
    private volatile int connections;

    /**
     * @param firmwareName what the printer answers for "appl.name", e.g. "V85.20.19Z" (ZPL) or a
     *                     name starting with a CPCL-only prefix
     * @param friendlyName the printer's name ("device.friendly_name")
     */
    public StandInPrinter(String firmwareName, String friendlyName) {
        settings.put("appl.name", firmwareName);
        settings.put("device.friendly_name", friendlyName);
        settings.put("device.languages", "zpl");
        settings.put("media.type", "label");
        settings.put("media.sense_mode", "gap");
    }

    /** Starts listening on the given TCP port of the loopback address (0: any free port); returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-printer");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    /** The loopback address the printer listens on, as the app's settings would hold it. */
    public String getAddress() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Also answers the network discovery query (a UDP datagram asking for "device.friendly_name")
     * on the given UDP port with the quoted friendly name.
     */
    public synchronized void answerDiscovery(int udpPort) throws IOException {
        discovery = new DatagramSocket(null);
        discovery.setReuseAddress(true);
        discovery.bind(new InetSocketAddress(udpPort));
        Thread responder = new Thread(() -> {
            byte[] buffer = new byte[1024];
            while (!discovery.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    discovery.receive(query);
                    String text = new String(query.getData(), 0, query.getLength(), StandardCharsets.US_ASCII);
                    Matcher m = SGD.matcher(text);
                    if (m.find() && m.group(1).equals("getvar")) {
                        byte[] answer = quote(settings.get(m.group(2))).getBytes(StandardCharsets.UTF_8);
                        discovery.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in-printer-discovery");
        responder.setDaemon(true);
        responder.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                connections++;
                clients.add(client);
                Thread reader = new Thread(() -> serve(client), "stand-in-printer-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Records what one connection sends and answers its SGD queries. */
    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            serve(in, out);
        } catch (IOException e) {
            // The app closed the connection.
        } finally {
            clients.remove(client);
        }
    }

    /**
     * Takes a serial link (e.g. a Bluetooth RFCOMM socket's two ends) as one more connection: on a
     * thread of its own, records what comes in and writes the answers out, until the link ends.
     */
    public void attach(InputStream in, OutputStream out) {
        connections++;
        Thread reader = new Thread(() -> {
            try {
                serve(in, out);
            } catch (IOException e) {
                // The link ended.
            }
        }, "stand-in-printer-serial");
        reader.setDaemon(true);
        reader.start();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        StringBuilder pending = new StringBuilder();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            synchronized (received) {
                received.write(buffer, 0, n);
            }
            pending.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
            handleCommands(pending, in.available() == 0, out);
        }
    }

    /**
     * Carries out the complete SGD commands in {@code pending} and drops the text up to the last
     * one. A command at the very end is taken as complete only once no more bytes are waiting.
     */
    private void handleCommands(StringBuilder pending, boolean idle, OutputStream out) throws IOException {
        // A TSC printer's status query (ESC ! ?) is answered with its status byte: 0, ready.
        for (int at = pending.indexOf(TSC_STATUS); at >= 0; at = pending.indexOf(TSC_STATUS)) {
            pending.delete(at, at + TSC_STATUS.length());
            out.write(0);
            out.flush();
        }
        Matcher m = SGD.matcher(pending);
        int consumed = 0;
        while (m.find()) {
            boolean atEnd = m.end() == pending.length();
            boolean terminated = m.group(4) != null;
            if (atEnd && !terminated && !idle) break;
            if (m.group(1).equals("getvar") && !terminated) break;
            String verb = m.group(1);
            String name = m.group(2);
            sgdCommands.add(m.group().trim());
            if (verb.equals("getvar")) {
                out.write(quote(settings.get(name)).getBytes(StandardCharsets.UTF_8));
                out.flush();
            } else if (verb.equals("setvar")) {
                List<String> values = new ArrayList<>();
                Matcher v = QUOTED.matcher(m.group(3));
                while (v.find()) values.add(v.group(1));
                settings.put(name, String.join(",", values));
            }
            consumed = m.end();
        }
        if (consumed > 0) {
            pending.delete(0, consumed);
        } else if (pending.length() > 65536) {
            // Label data with no SGD command in it: keep only a tail, where a command may begin.
            pending.delete(0, pending.length() - 256);
        }
    }

    private static String quote(String value) {
        return "\"" + (value == null ? "?" : value) + "\"";
    }

    /** Every byte received so far, on all connections, in arrival order. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** What was received, as text (one char per byte). */
    public String receivedText() {
        return new String(received(), StandardCharsets.ISO_8859_1);
    }

    /** The ZPL formats received (each ^XA ... ^XZ, case-insensitive), in order. */
    public List<String> zplFormats() {
        List<String> formats = new ArrayList<>();
        Matcher m = Pattern.compile("(?is)\\^XA.*?\\^XZ").matcher(receivedText());
        while (m.find()) formats.add(m.group());
        return formats;
    }

    /**
     * The ZPL formats received, once there are at least {@code count} of them (the bytes come in on
     * other threads); waits up to {@code timeoutMs}, then gives what there is.
     */
    public List<String> awaitZplFormats(int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        List<String> formats = zplFormats();
        while (formats.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            formats = zplFormats();
        }
        return formats;
    }

    /** The SGD commands received, in order, e.g. {@code ! U1 getvar "appl.name"}. */
    public List<String> sgdCommands() {
        synchronized (sgdCommands) {
            return new ArrayList<>(sgdCommands);
        }
    }

    /** The current value of a setting, as changed by setvar. */
    public String setting(String name) {
        return settings.get(name);
    }

    /** How many connections were accepted so far. */
    public int connectionCount() {
        return connections;
    }

    /** Forgets what was received so far. */
    public void clearReceived() {
        synchronized (received) {
            received.reset();
        }
        sgdCommands.clear();
    }

    @Override
    public synchronized void close() throws IOException {
        if (discovery != null) discovery.close();
        if (server != null) server.close();
        synchronized (clients) {
            for (Socket client : clients) client.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String firmware = args.length > 1 ? args[1] : "V85.20.19Z";
        StandInPrinter printer = new StandInPrinter(firmware, "Stand-in Printer");
        printer.start(port);
        System.out.println("Stand-in printer listening on " + printer.getAddress() + ":" + printer.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(printer.receivedText())));
        Thread.currentThread().join();
    }
}
