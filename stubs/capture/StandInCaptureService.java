/*
 * Stand-in for the Capture service (the scanner service program that runs on the device, not code
 * any registry serves), for tests and local runs. It serves the JSON-RPC 2.0 API the Capture
 * client (com.belvomex.capture) calls with HTTP POST on /capture/v1/api, on this machine's
 * loopback address (the client's port is 18481; 0 takes any free port):
 *  - openclient {appId, developerId, appKey}: all three must be non-empty (and the key must match
 *    the one required, if one is set), else error -93; answers {"handle": client handle} and
 *    queues "client ready" (event 9) and the arrival (event 1) of each device present;
 *  - waitforcaptureevent {handle}: the client's next event {"handle", "event": {id, type, value}},
 *    or error 1 "Wait timeout" when none comes within the wait time;
 *  - opendevice {handle, guid}: answers {"handle": device handle} and queues the device's
 *    ownership event (10) on it;
 *  - getproperty {handle: device handle, property: {id, type}}: the property set with
 *    setProperty for that device, else error -15;
 *  - close {handle}: forgets the client and its open devices.
 * Devices are added and removed with addDevice / removeDevice; scan(guid, text, symbology) hands a
 * scan to every client that opened the device (event 5, decoded data).
 * Run alone: java capture.StandInCaptureService [port]   (adds one device; each line typed on
 * standard input is delivered as a scan from it)
 */
package capture;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInCaptureService implements Closeable {
    public static final int DEFAULT_PORT = 18481;
    public static final String PATH = "/capture/v1/api";

    /** One scanner the service offers. */
    private static final class Device {
        final String guid;
        final String name;
        final int type;
        final Map<Integer, Map<String, Object>> properties = new LinkedHashMap<>();

        Device(String guid, String name, int type) {
            this.guid = guid;
            this.name = name;
            this.type = type;
        }

        Map<String, Object> info() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("type", type);
            info.put("guid", guid);
            info.put("name", name);
            return info;
        }
    }

    /** A connected client: its pending events and the devices it opened (device handle -> guid). */
    private static final class Client {
        final int handle;
        final LinkedBlockingQueue<Map<String, Object>> events = new LinkedBlockingQueue<>();
        final Map<Integer, String> openDevices = new LinkedHashMap<>();

        Client(int handle) {
            this.handle = handle;
        }
    }

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Client> clients = new LinkedHashMap<>();
    private final AtomicInteger nextHandle = new AtomicInteger(1000);
    private final List<String> methodsCalled = new ArrayList<>();
    private final ServerSocket server;
    private final List<Socket> connections = new ArrayList<>();
    private volatile long waitMillis = 2000L;
    private volatile String requiredAppKey;
    private volatile boolean closed;

    /** Listens on the loopback address at port (0: any free port) and serves in the background. */
    public StandInCaptureService(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptLoop, "capture-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** How long waitforcaptureevent waits for an event before answering "Wait timeout". */
    public void setWaitMillis(long millis) {
        waitMillis = millis;
    }

    /** When set, openclient accepts only this app key. */
    public void setRequiredAppKey(String appKey) {
        requiredAppKey = appKey;
    }

    /** The JSON-RPC methods called so far, in order. */
    public List<String> methodsCalled() {
        synchronized (methodsCalled) {
            return new ArrayList<>(methodsCalled);
        }
    }

    /** Adds a device; every connected client is told it arrived. */
    public synchronized void addDevice(String guid, String name, int type) {
        Device device = new Device(guid, name, type);
        devices.put(guid, device);
        for (Client client : clients.values()) {
            queue(client, client.handle, 1, 6, device.info());
        }
    }

    /** Removes a device; clients are told, and the handles they opened it with end. */
    public synchronized void removeDevice(String guid) {
        Device device = devices.remove(guid);
        if (device == null) {
            return;
        }
        for (Client client : clients.values()) {
            client.openDevices.values().removeIf(guid::equals);
            queue(client, client.handle, 2, 6, device.info());
        }
    }

    /** Sets a property getproperty answers for a device: type as in the API, value its JSON form. */
    public synchronized void setProperty(String guid, int id, int type, Object value) {
        Device device = devices.get(guid);
        if (device == null) {
            throw new IllegalArgumentException("No device " + guid);
        }
        Map<String, Object> property = new LinkedHashMap<>();
        property.put("id", id);
        property.put("type", type);
        property.put("value", value);
        device.properties.put(id, property);
    }

    /**
     * Hands a scan (its text as UTF-8 bytes, in the given symbology id) to every client that opened
     * the device. Returns how many clients it was queued for.
     */
    public synchronized int scan(String guid, String text, int symbologyId) {
        List<Object> bytes = new ArrayList<>();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            bytes.add(b & 0xFF);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", symbologyId);
        data.put("data", bytes);
        int delivered = 0;
        for (Client client : clients.values()) {
            for (Map.Entry<Integer, String> open : client.openDevices.entrySet()) {
                if (open.getValue().equals(guid)) {
                    queue(client, open.getKey(), 5, 5, data);
                    delivered++;
                }
            }
        }
        return delivered;
    }

    /** Number of clients now connected. */
    public synchronized int clientCount() {
        return clients.size();
    }

    @Override
    public void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (connections) {
            for (Socket socket : connections) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
    }

    private static void queue(Client client, int handle, int id, int type, Object value) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("id", id);
        event.put("type", type);
        if (value != null) {
            event.put("value", value);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("handle", handle);
        result.put("event", event);
        client.events.add(result);
    }

    // ---- JSON-RPC

    /** Handles one request body; the answer is a JSON-RPC response. */
    String handle(String body) {
        Object id = null;
        try {
            Object parsed = new JsonReader(body).read();
            if (!(parsed instanceof Map)) {
                return error(null, -32600, "Invalid request");
            }
            Map<?, ?> request = (Map<?, ?>) parsed;
            id = request.get("id");
            Object method = request.get("method");
            Map<?, ?> params = request.get("params") instanceof Map ? (Map<?, ?>) request.get("params") : new LinkedHashMap<>();
            if (!(method instanceof String)) {
                return error(id, -32600, "Invalid request");
            }
            synchronized (methodsCalled) {
                methodsCalled.add((String) method);
            }
            switch ((String) method) {
                case "openclient":
                    return openClient(id, params);
                case "waitforcaptureevent":
                    return waitForEvent(id, params);
                case "opendevice":
                    return openDevice(id, params);
                case "getproperty":
                    return getProperty(id, params);
                case "close":
                    return closeClient(id, params);
                default:
                    return error(id, -32601, "Method not found");
            }
        } catch (IllegalArgumentException e) {
            return error(id, -32700, "Parse error");
        }
    }

    private synchronized String openClient(Object id, Map<?, ?> params) {
        String appKey = text(params.get("appKey"));
        if (text(params.get("appId")).isEmpty() || text(params.get("developerId")).isEmpty() || appKey.isEmpty()
                || (requiredAppKey != null && !requiredAppKey.equals(appKey))) {
            return error(id, -93, "Invalid appkey");
        }
        Client client = new Client(nextHandle.getAndIncrement());
        clients.put(client.handle, client);
        queue(client, client.handle, 9, 0, null);
        for (Device device : devices.values()) {
            queue(client, client.handle, 1, 6, device.info());
        }
        return result(id, map("handle", client.handle));
    }

    private String waitForEvent(Object id, Map<?, ?> params) {
        Client client;
        synchronized (this) {
            client = clients.get(number(params.get("handle")));
        }
        if (client == null) {
            return error(id, -32602, "Unknown handle");
        }
        try {
            Map<String, Object> event = client.events.poll(waitMillis, TimeUnit.MILLISECONDS);
            if (event != null) {
                return result(id, event);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return error(id, 1, "Wait timeout");
    }

    private synchronized String openDevice(Object id, Map<?, ?> params) {
        Client client = clients.get(number(params.get("handle")));
        Device device = devices.get(text(params.get("guid")));
        if (client == null || device == null) {
            return error(id, -32602, client == null ? "Unknown handle" : "Unknown device");
        }
        int deviceHandle = nextHandle.getAndIncrement();
        client.openDevices.put(deviceHandle, device.guid);
        queue(client, deviceHandle, 10, 4, device.guid);
        return result(id, map("handle", deviceHandle));
    }

    private synchronized String getProperty(Object id, Map<?, ?> params) {
        int deviceHandle = number(params.get("handle"));
        Map<?, ?> asked = params.get("property") instanceof Map ? (Map<?, ?>) params.get("property") : null;
        if (asked == null) {
            return error(id, -32602, "Missing property");
        }
        for (Client client : clients.values()) {
            String guid = client.openDevices.get(deviceHandle);
            if (guid != null) {
                Map<String, Object> property = devices.get(guid).properties.get(number(asked.get("id")));
                if (property == null) {
                    return error(id, -15, "Property not supported");
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("handle", deviceHandle);
                answer.put("property", property);
                return result(id, answer);
            }
        }
        return error(id, -32602, "Unknown handle");
    }

    private synchronized String closeClient(Object id, Map<?, ?> params) {
        int handle = number(params.get("handle"));
        if (clients.remove(handle) == null) {
            for (Client client : clients.values()) {
                client.openDevices.remove(handle);
            }
        }
        return result(id, new LinkedHashMap<String, Object>());
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : "";
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static String result(Object id, Object result) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("jsonrpc", "2.0");
        response.put("id", id);
        response.put("result", result);
        return JsonWriter.write(response);
    }

    private static String error(Object id, int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("jsonrpc", "2.0");
        response.put("id", id);
        response.put("error", error);
        return JsonWriter.write(response);
    }

    // ---- HTTP

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket socket = server.accept();
                synchronized (connections) {
                    connections.add(socket);
                }
                Thread worker = new Thread(() -> serve(socket), "capture-stand-in-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!closed) {
                    System.err.println("Capture stand-in: " + e.getMessage());
                }
            }
        }
    }

    /** Serves the HTTP/1.1 requests of one connection (kept alive) until it closes. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            while (!closed) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                int length = 0;
                boolean keepAlive = !requestLine.endsWith("HTTP/1.0");
                for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                    String lower = header.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-length:")) {
                        length = Integer.parseInt(lower.substring(15).trim());
                    } else if (lower.startsWith("connection:")) {
                        keepAlive = !lower.contains("close");
                    }
                }
                byte[] body = new byte[length];
                int read = 0;
                while (read < length) {
                    int n = in.read(body, read, length - read);
                    if (n < 0) {
                        return;
                    }
                    read += n;
                }
                String[] parts = requestLine.split(" ");
                int status;
                String answer;
                if (parts.length < 2 || !"POST".equals(parts[0])) {
                    status = 405;
                    answer = "";
                } else if (!PATH.equals(parts[1])) {
                    status = 404;
                    answer = "";
                } else {
                    status = 200;
                    answer = handle(new String(body, StandardCharsets.UTF_8));
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                        + "Content-Type: application/json; charset=utf-8\r\n"
                        + "Content-Length: " + bytes.length + "\r\n"
                        + (keepAlive ? "" : "Connection: close\r\n") + "\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
                if (!keepAlive) {
                    return;
                }
            }
        } catch (SocketException e) {
            // the client went away
        } catch (IOException | RuntimeException e) {
            if (!closed) {
                System.err.println("Capture stand-in: " + e);
            }
        } finally {
            synchronized (connections) {
                connections.remove(socket);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("US-ASCII");
    }

    // ---- minimal JSON

    /** Reads JSON text into Map (objects, in order), List, String, Long/Double, Boolean or null. */
    static final class JsonReader {
        private final String text;
        private int pos;

        JsonReader(String text) {
            this.text = text;
        }

        Object read() {
            Object value = value();
            skipBlanks();
            if (pos != text.length()) {
                throw new IllegalArgumentException("Trailing text at " + pos);
            }
            return value;
        }

        private Object value() {
            skipBlanks();
            if (pos >= text.length()) {
                throw new IllegalArgumentException("Unexpected end");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                skipBlanks();
                if (peek('}')) {
                    return map;
                }
                do {
                    skipBlanks();
                    String key = string();
                    skipBlanks();
                    expect(':');
                    map.put(key, value());
                    skipBlanks();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                skipBlanks();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skipBlanks();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (text.startsWith("true", pos)) {
                pos += 4;
                return Boolean.TRUE;
            }
            if (text.startsWith("false", pos)) {
                pos += 5;
                return Boolean.FALSE;
            }
            if (text.startsWith("null", pos)) {
                pos += 4;
                return null;
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            if (number.isEmpty()) {
                throw new IllegalArgumentException("Unexpected '" + c + "' at " + start);
            }
            try {
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad number " + number);
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\') {
                    if (pos >= text.length()) {
                        break;
                    }
                    char e = text.charAt(pos++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u':
                            if (pos + 4 > text.length()) {
                                throw new IllegalArgumentException("Bad escape");
                            }
                            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: out.append(e); break;
                    }
                } else {
                    out.append(c);
                }
            }
            throw new IllegalArgumentException("Unterminated string");
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw new IllegalArgumentException("Expected '" + c + "' at " + pos);
            }
        }
    }

    /** Writes Map, List, String, Number, Boolean and null as JSON text. */
    static final class JsonWriter {
        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = it.next();
                    write(String.valueOf(entry.getKey()), out);
                    out.append(':');
                    write(entry.getValue(), out);
                    if (it.hasNext()) {
                        out.append(',');
                    }
                }
                out.append('}');
            } else if (value instanceof List) {
                out.append('[');
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) {
                        out.append(',');
                    }
                    write(list.get(i), out);
                }
                out.append(']');
            } else if (value instanceof String) {
                out.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        out.append('\\').append(c);
                    } else if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
                }
                out.append('"');
            } else {
                out.append(value);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInCaptureService service = new StandInCaptureService(port);
        String guid = "{5A4C6F2E-0000-4000-8000-000000000001}";
        service.addDevice(guid, "Stand-in scanner", 0x00010001);
        System.out.println("Capture stand-in on http://localhost:" + service.getPort() + PATH
                + "; each line typed is a scan (Code 128)");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isEmpty()) {
                System.out.println("delivered to " + service.scan(guid, line, 15) + " client(s)");
            }
        }
        service.close();
    }
}
