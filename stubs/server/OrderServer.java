/*
 * Stand-in for the app's order server, a host no machine here reaches, written from what the app
 * asks of it (helpers/DownloadRequests, app/fragments/DownloadBaseActivity, DocumentDownloader,
 * OrderUploadImpl/OrderUploadTask, ApkDownloader, ImageLoader). It serves, from the seed text in
 * stubs/server/seed (see seed/README.txt), over HTTPS with a keystore made by keytool (or plain
 * HTTP without one):
 *
 *   GET  /zz/ZensaNixSettings                 settings JSON
 *   GET  /zz/jellyusers/sq3/userfile.sq3      User database (user_version 7)
 *   GET  /zz/catalogs/sq3/{assortment}        Catalog database (14), ETag + If-None-Match -> 304
 *   GET  /zz/customerdata/sq3/{custId}        customer order history (3)
 *   GET  /zz/searchfilters/sq3/{templateId}   search-filter items (1)
 *   GET  /zz/assets/list, /zz/assets/{name}   asset names (JSON array), label and receipt formats
 *   GET  /zz/documents/, /zz/documents/{id}   document index (JSON array), document files
 *   POST /zz/ordermasts/                      an order (order JSON with its lines under "items");
 *                                             stored, answered 201 {"confirmation": ...}; the same
 *                                             clientOrderToken gets the same confirmation again
 *   GET  /zz/ordermasts/                      the orders received so far (JSON array)
 *   GET  /app/files/DEFAULT/version.json      {"name", "code"} of the app version on offer
 *   GET  /app/files/DEFAULT/ZensaNix-{name}.apk   a generated package file for that version
 *   GET  /images.acme.example/resized/{name}  a generated product image (PNG)
 *
 * Everything under /zz/ needs HTTP Basic auth with an account of seed/users.csv (else 401).
 * Doubled slashes in paths are treated as one. It listens on the loopback interface only. A path can be
 * made to answer 503 for a while (setUnavailable), as a host in trouble does.
 *
 * Run: java -cp <classes>:<gson>:<sqlite-jdbc> server.OrderServer [--port N[,N...]] [--seed DIR]
 *      [--data DIR] [--keystore FILE.p12 --storepass PASS]
 * (the keystore and password may also come from -Dserver.keystore / -Dserver.storepass).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class OrderServer {
    private static final String BASE = "/zz/";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path seedDir;
    private final Path ordersDir;
    private final Map<String, String> users = new HashMap<>();
    /** Generated databases by path below BASE, e.g. "catalogs/sq3/GROCERY". */
    private final Map<String, byte[]> databases = new HashMap<>();
    private final Map<String, JsonObject> documents = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final Map<String, JsonObject> ordersByToken = new HashMap<>();
    private final String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService executor;
    private int nextConfirmation = 100001;
    private final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Paths below BASE answered 503 (a host in trouble), e.g. "catalogs/sq3/DELI". */
    private final java.util.Set<String> unavailable = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private OrderServer(Path seedDir, Path dataDir) throws Exception {
        this.seedDir = seedDir;
        this.ordersDir = dataDir.resolve("orders");
        Files.createDirectories(ordersDir);
        loadUsers();
        buildDatabases();
        loadDocuments();
        loadStoredOrders();
    }

    /**
     * Starts a server on the given ports (0 picks a free one). sslContext null serves plain HTTP.
     */
    public static OrderServer start(Path seedDir, Path dataDir, SSLContext sslContext, int... ports) throws Exception {
        OrderServer server = new OrderServer(seedDir, dataDir);
        server.executor = Executors.newFixedThreadPool(4);
        for (int port : ports) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
            HttpServer http;
            if (sslContext != null) {
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
                http = https;
            } else {
                http = HttpServer.create(address, 0);
            }
            http.createContext("/", server::handle);
            http.setExecutor(server.executor);
            http.start();
            server.servers.add(http);
        }
        return server;
    }

    /** An SSLContext serving the key in a PKCS12 keystore made with keytool. */
    public static SSLContext sslContext(Path keystore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /** The port of the first listener. */
    public int getPort() {
        return servers.get(0).getAddress().getPort();
    }

    /** The orders received, oldest first, each with the "confirmation" it was given. */
    public synchronized List<JsonObject> getOrders() {
        return new ArrayList<>(orders);
    }

    /** The requests answered so far, oldest first, e.g. "GET /zz/catalogs/sq3/DELI -> 200". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Makes a path below /zz/ (e.g. "catalogs/sq3/DELI") answer 503 Service Unavailable, or serve again. */
    public void setUnavailable(String pathBelowBase, boolean down) {
        if (down) unavailable.add(pathBelowBase); else unavailable.remove(pathBelowBase);
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Path seed = Paths.get(options.getOrDefault("--seed", "stubs/server/seed"));
        Path data = Paths.get(options.getOrDefault("--data", "target/order-server"));
        String keystore = options.getOrDefault("--keystore", System.getProperty("server.keystore"));
        String password = options.getOrDefault("--storepass", System.getProperty("server.storepass", "changeit"));
        String[] portList = options.getOrDefault("--port", "8443").split(",");
        int[] ports = new int[portList.length];
        for (int i = 0; i < ports.length; i++) {
            ports[i] = Integer.parseInt(portList[i].trim());
        }
        SSLContext ssl = keystore == null ? null : sslContext(Paths.get(keystore), password);
        OrderServer server = start(seed, data, ssl, ports);
        String scheme = ssl == null ? "http" : "https";
        for (HttpServer http : server.servers) {
            System.out.println("Order server listening on " + scheme + "://" + http.getAddress().getHostString()
                    + ":" + http.getAddress().getPort() + BASE);
        }
    }

    // ---- seed data ----

    private void loadUsers() throws IOException {
        for (String[] row : readCsv(seedDir.resolve("users.csv"))) {
            users.put(row[0], row[1]);
        }
    }

    private void buildDatabases() throws Exception {
        byte[] user = SeedDatabases.build(seedDir.resolve("schema-user.sql"), seedDir.resolve("user.sql"),
                SeedDatabases.USER_VERSION);
        databases.put("jellyusers/sq3/userfile.sq3", user);
        for (Path file : seedFiles("catalog-")) {
            databases.put("catalogs/sq3/" + suffix(file, "catalog-"), SeedDatabases.build(
                    seedDir.resolve("schema-catalog.sql"), file, SeedDatabases.CATALOG_VERSION));
        }
        for (Path file : seedFiles("searchfilter-")) {
            databases.put("searchfilters/sq3/" + suffix(file, "searchfilter-"), SeedDatabases.build(
                    seedDir.resolve("schema-searchfilter.sql"), file, SeedDatabases.SEARCHFILTER_VERSION));
        }
        // Every customer of the user database has a history file; without seed rows it is empty.
        for (String custId : SeedDatabases.queryColumn(user, "SELECT CustID FROM customers")) {
            Path rows = seedDir.resolve("custdata-" + custId + ".sql");
            databases.put("customerdata/sq3/" + custId, SeedDatabases.build(seedDir.resolve("schema-custdata.sql"),
                    Files.exists(rows) ? rows : null, SeedDatabases.CUSTDATA_VERSION));
        }
    }

    private void loadDocuments() throws IOException {
        Path index = seedDir.resolve("documents").resolve("documents.csv");
        for (String[] row : readCsv(index)) {
            Path file = seedDir.resolve("documents").resolve(row[5]);
            JsonObject document = new JsonObject();
            document.addProperty("identifier", row[0]);
            document.addProperty("folder", row[1]);
            document.addProperty("name", row[2]);
            document.addProperty("title", row[3]);
            document.addProperty("mimetype", row[4]);
            document.addProperty("fileSize", String.valueOf(Files.size(file)));
            document.addProperty("dateCreated", Long.parseLong(row[6]));
            document.addProperty("file", row[5]);
            documents.put(row[0], document);
        }
    }

    private void loadStoredOrders() throws IOException {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(ordersDir, "*.json")) {
            List<Path> sorted = new ArrayList<>();
            files.forEach(sorted::add);
            sorted.sort(null);
            for (Path file : sorted) {
                JsonObject order = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                remember(order);
            }
        }
    }

    private void remember(JsonObject order) {
        orders.add(order);
        String confirmation = order.get("confirmation").getAsString();
        if (order.has("clientOrderToken") && !order.get("clientOrderToken").isJsonNull()) {
            ordersByToken.put(order.get("clientOrderToken").getAsString(), order);
        }
        nextConfirmation = Math.max(nextConfirmation, Integer.parseInt(confirmation) + 1);
    }

    private List<Path> seedFiles(String prefix) throws IOException {
        List<Path> result = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seedDir, prefix + "*.sql")) {
            files.forEach(result::add);
        }
        return result;
    }

    private static String suffix(Path file, String prefix) {
        String name = file.getFileName().toString();
        return name.substring(prefix.length(), name.length() - ".sql".length());
    }

    /** Rows of a CSV file without quoting, header line skipped. */
    private static List<String[]> readCsv(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split(",", -1));
            }
        }
        return rows;
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            int status = route(exchange, path);
            requests.add(exchange.getRequestMethod() + " " + path + " -> " + status);
            System.out.println("order server: " + exchange.getRequestMethod() + " " + path + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private int route(HttpExchange exchange, String path) throws Exception {
        String method = exchange.getRequestMethod();
        if (path.startsWith("/app/files/DEFAULT/")) {
            return updates(exchange, path.substring("/app/files/DEFAULT/".length()));
        }
        if (path.startsWith("/images.acme.example/resized/") && method.equals("GET")) {
            return send(exchange, 200, "image/png", image(path.substring("/images.acme.example/resized/".length())));
        }
        if (!path.startsWith(BASE)) {
            return notFound(exchange);
        }
        if (!authorized(exchange)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"orders\"");
            return send(exchange, 401, "text/plain", "Wrong user name or password".getBytes(StandardCharsets.UTF_8));
        }
        String rest = path.substring(BASE.length());
        if (unavailable.contains(rest)) {
            return send(exchange, 503, "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8));
        }
        if (rest.equals("ordermasts/") || rest.equals("ordermasts")) {
            if (method.equals("POST")) {
                return receiveOrder(exchange);
            }
            synchronized (this) {
                return sendJson(exchange, 200, GSON.toJsonTree(orders));
            }
        }
        if (!method.equals("GET")) {
            return send(exchange, 405, "text/plain", new byte[0]);
        }
        if (rest.equals("ZensaNixSettings")) {
            return send(exchange, 200, "application/json", Files.readAllBytes(seedDir.resolve("settings.json")));
        }
        if (rest.equals("assets/list")) {
            JsonArray names = new JsonArray();
            for (String name : assetNames()) {
                names.add(name);
            }
            return sendJson(exchange, 200, names);
        }
        if (rest.startsWith("assets/")) {
            String name = rest.substring("assets/".length());
            return assetNames().contains(name)
                    ? send(exchange, 200, "text/plain", Files.readAllBytes(seedDir.resolve("assets").resolve(name)))
                    : notFound(exchange);
        }
        if (rest.equals("documents/") || rest.equals("documents")) {
            JsonArray list = new JsonArray();
            for (JsonObject document : documents.values()) {
                JsonObject entry = document.deepCopy();
                entry.remove("file");
                list.add(entry);
            }
            return sendJson(exchange, 200, list);
        }
        if (rest.startsWith("documents/")) {
            JsonObject document = documents.get(rest.substring("documents/".length()));
            return document == null ? notFound(exchange) : send(exchange, 200, document.get("mimetype").getAsString(),
                    Files.readAllBytes(seedDir.resolve("documents").resolve(document.get("file").getAsString())));
        }
        byte[] database = databases.get(rest);
        if (database == null) {
            return notFound(exchange);
        }
        if (rest.startsWith("catalogs/")) {
            String etag = "\"" + sha256(database).substring(0, 16) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
            if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return 304;
            }
        }
        return send(exchange, 200, "application/octet-stream", database);
    }

    private boolean authorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = decoded.indexOf(':');
        return colon > 0 && decoded.substring(colon + 1).equals(users.get(decoded.substring(0, colon)));
    }

    private int receiveOrder(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JsonObject order;
        try {
            JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            order = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            order = null;
        }
        if (order == null || !order.has("customerString") || !order.has("items") || !order.get("items").isJsonArray()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "Expected an order object with customerString and an items array");
            return sendJson(exchange, 400, error);
        }
        synchronized (this) {
            String token = order.has("clientOrderToken") && !order.get("clientOrderToken").isJsonNull()
                    ? order.get("clientOrderToken").getAsString() : null;
            JsonObject stored = token == null ? null : ordersByToken.get(token);
            if (stored != null) {
                order = stored;
            } else {
                String confirmation = String.valueOf(nextConfirmation);
                order.addProperty("confirmation", confirmation);
                order.addProperty("received", DateTimeFormatter.ISO_INSTANT.format(ZonedDateTime.now(ZoneOffset.UTC)));
                Files.write(ordersDir.resolve(confirmation + ".json"), GSON.toJson(order).getBytes(StandardCharsets.UTF_8));
                remember(order);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("confirmation", order.get("confirmation").getAsString());
        answer.addProperty("lineCount", order.getAsJsonArray("items").size());
        return sendJson(exchange, 201, answer);
    }

    private int updates(HttpExchange exchange, String file) throws IOException {
        Path versionFile = seedDir.resolve("app").resolve("version.json");
        if (file.equals("version.json")) {
            return send(exchange, 200, "application/json", Files.readAllBytes(versionFile));
        }
        String name = JsonParser.parseString(new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8))
                .getAsJsonObject().get("name").getAsString();
        if (!file.equals("ZensaNix-" + name + ".apk")) {
            return notFound(exchange);
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(("ZensaNix " + name + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return send(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    private TreeSet<String> assetNames() throws IOException {
        TreeSet<String> names = new TreeSet<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seedDir.resolve("assets"))) {
            files.forEach(file -> names.add(file.getFileName().toString()));
        }
        return names;
    }

    /** A 96x96 image in a colour taken from the name, so different products look different. */
    private static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 96, 96);
        graphics.setColor(Color.WHITE);
        graphics.fillOval(24, 24, 48, 48);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static int notFound(HttpExchange exchange) throws IOException {
        return send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static int sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        return send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        return status;
    }
}
