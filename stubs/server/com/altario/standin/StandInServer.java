// Stand-in for the app's back-end web services (app configuration, and the services each area adds),
// on the JDK's HTTP server, over loopback. It keeps its data in memory, seeded from the plain files
// in stubs/server/data; the app configuration it serves points every service address at this server.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** The port the app's shipped settings (res/raw/configuration.properties) name. */
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final String baseUrl;
    public final Map<String, String> appConfig = new LinkedHashMap<String, String>();
    /** The circular items and the products a shopping list's items were added from. */
    final CircularService circulars;
    final ProductSearchService products;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        for (Map.Entry<Object, Object> entry : load("appconfig.properties").entrySet()) {
            appConfig.put((String) entry.getKey(), ((String) entry.getValue()).replace("{base}", baseUrl));
        }
        server.createContext("/appconfig/", new AppConfigService(this));
        // each area's services: one line each, server.createContext("/path/", new XService(this));
        server.createContext("/lists/", new ShoppingListService(this));
        server.createContext("/stores/", new StoreService(this));
        server.createContext(RecipesService.ROOT, new RecipesService(this));
        AccountService.addTo(server, this);
        server.createContext(CircularService.ROOT, circulars = new CircularService(this));
        server.createContext(ReceiptsService.ROOT, new ReceiptsService(this));
        server.createContext(ProximityService.ROOT, new ProximityService(this));
        server.createContext(ProductSearchService.ROOT, products = new ProductSearchService(this));
        server.createContext(CouponsService.ROOT, new CouponsService(this));
        server.createContext(LoggingService.ROOT, new LoggingService());
        AdsService.addTo(server, this);
        ShopService.addTo(server, this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on the port, 0 for any free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer(port);
        standIn.server.start();
        return standIn;
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    static Properties load(String name) throws IOException {
        Properties properties = new Properties();
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            properties.load(reader);
        } finally {
            reader.close();
        }
        return properties;
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The decoded value of the named query parameter, or null. */
    static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /** Text for XML content or attributes; null as empty. */
    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An XML answer, with its declaration. */
    static void xml(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
    }

    /** An error answer, with a JSON body so the client sees the status with its response. */
    static void fail(HttpExchange exchange, int status, String message) throws IOException {
        send(exchange, status, "application/json", "{\"Code\":" + status + ",\"Message\":" + json(message) + "}");
    }

    /** For tests that order answers: an answer to a request whose address holds a key waits until that key's latch opens. */
    public static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<String, CountDownLatch>();

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        for (Map.Entry<String, CountDownLatch> held : HELD.entrySet()) {
            if (exchange.getRequestURI().toString().contains(held.getKey())) {
                try {
                    held.getValue().await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static String json(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.append('"').toString();
    }

    /** Whether the request carries the configured key in its Authorization header. */
    boolean authorized(HttpExchange exchange, String keyName) {
        String expected = appConfig.get(keyName);
        return expected != null && expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    public static void main(String[] args) throws IOException {
        StandInServer standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server at " + standIn.baseUrl());
    }

    /** GET /appconfig/{name}: the configuration of that name, for the app's key. */
    static final class AppConfigService implements HttpHandler {
        private final StandInServer server;

        AppConfigService(StandInServer server) {
            this.server = server;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/appconfig/".length());
            if (!"GET".equals(exchange.getRequestMethod())) {
                fail(exchange, 405, "method not allowed");
            } else if (!server.authorized(exchange, "AppConfigApiKey")) {
                fail(exchange, 401, "wrong key");
            } else if (!name.equals(server.appConfig.get("AppConfigName"))) {
                fail(exchange, 404, "no configuration " + name);
            } else {
                StringBuilder out = new StringBuilder("{\"AppConfig\":[");
                String separator = "";
                for (Map.Entry<String, String> entry : server.appConfig.entrySet()) {
                    out.append(separator).append("{\"Key\":").append(json(entry.getKey()))
                            .append(",\"Data\":").append(json(entry.getValue())).append('}');
                    separator = ",";
                }
                send(exchange, 200, "application/json", out.append("]}").toString());
            }
        }
    }
}
