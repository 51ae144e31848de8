// Stand-in for the account services: the user service (UserServiceURL: sign in, register, read,
// update, forgotten password), the clubs service (ClubsServiceURL: configuration and enrolment), the
// authorization tokens (AuthorizationTokenURL, AuthenticatedAuthorizationTokenURL,
// AuthenticateExistingTokenURL) and the loyalty-card barcode image (ContentServiceURL Barcode/).
// Accounts and clubs are seeded from data/accounts.properties and kept in memory.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers the app's account calls over the JDK HTTP server: addTo builds one AccountService whose
 * four handlers share accountsByGuid, tokens and clubs. The user service signs in, registers,
 * reads and updates accounts by guid and e-mail. AuthorizationService issues tokens and upgrades
 * them with credentials. ClubsService serves the club configuration and a user's enrolment, and
 * accepts a PUT only with a token value held in tokens. BarcodeService draws a card image for the
 * account whose FSN is in the path.
 */
public final class AccountService {

    /** An account: its user document as element path -> text (e.g. "Addresses/Shipping/ZipCode"), and its password. */
    static final class Account {
        /** The elements every user document carries, in their order (UserParser needs each parent there). */
        static final String[] SKELETON = {"Id", "FirstName", "LastName", "Email", "FSN", "CustomerAdGuid", "AcceptTerms",
                "PhoneNumbers/Home", "PhoneNumbers/Work", "PhoneNumbers/Mobile",
                "Addresses/Shipping/Address1", "Addresses/Shipping/Address2", "Addresses/Shipping/City", "Addresses/Shipping/State",
                "Addresses/Shipping/ZipCode", "Addresses/Shipping/Country",
                "Addresses/Billing/Address1", "Addresses/Billing/Address2", "Addresses/Billing/City", "Addresses/Billing/State",
                "Addresses/Billing/ZipCode", "PreferredStore/Id"};
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        Account() {
            for (String path : SKELETON) {
                fields.put(path, "");
            }
        }

        String password;
        /** Club id -> the enrolment the user saved ("IsEnrolled" and element id -> value). */
        final Map<Integer, Map<String, String>> clubs = new TreeMap<Integer, Map<String, String>>();
        int passwordResets;

        String guid() {
            return fields.get("Id");
        }

        String email() {
            return fields.get("Email");
        }
    }

    /** A token of the authorization service: its secret and the user it was made for. */
    static final class Token {
        String secret;
        String userId;
        boolean authenticated;
    }

    final StandInServer server;
    final Map<String, Account> accountsByGuid = new ConcurrentHashMap<String, Account>();
    final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
    /** The account service of each running server, for other services that take its tokens. */
    static final Map<StandInServer, AccountService> OF_SERVER = Collections.synchronizedMap(new java.util.WeakHashMap<StandInServer, AccountService>());
    /** Club id -> its configuration lines: the club, then "group.G" and "element.G.E" lines. */
    final Map<Integer, Map<String, String>> clubs = new TreeMap<Integer, Map<String, String>>();

    private AccountService(StandInServer server) throws IOException {
        this.server = server;
        OF_SERVER.put(server, this);
        // Accounts, clubs and enrolments live only in these in-memory maps, read from this file
        // each time addTo builds the service, so every registration, update, enrolment and token
        // is gone when the process ends.
        Properties data = StandInServer.load("accounts.properties");
        for (String key : new TreeMap<Object, Object>(data).keySet().toArray(new String[0])) {
            String[] value = (data.getProperty(key) + "|").split("\\|", -1);
            String[] name = key.split("\\.");
            if (name[0].equals("user")) {
                Account account = new Account();
                account.fields.put("Id", value[0]);
                account.fields.put("Email", value[1]);
                account.password = value[2];
                account.fields.put("FirstName", value[3]);
                account.fields.put("LastName", value[4]);
                account.fields.put("FSN", value[5]);
                account.fields.put("AcceptTerms", "true");
                account.fields.put("Addresses/Shipping/ZipCode", value[6]);
                account.fields.put("PreferredStore/Id", value[7]);
                accountsByGuid.put(account.guid(), account);
            } else if (name[0].equals("enrolment")) {
                continue;
            } else {
                int clubId = Integer.parseInt(name[1]);
                if (!clubs.containsKey(clubId)) {
                    clubs.put(clubId, new TreeMap<String, String>());
                }
                String line = name[0].equals("club") ? "club" : name[0] + "." + key.substring(key.indexOf('.', key.indexOf('.') + 1) + 1);
                clubs.get(clubId).put(line, data.getProperty(key));
            }
        }
        for (String key : data.stringPropertyNames()) {
            String[] name = key.split("\\.");
            if (name[0].equals("enrolment")) {
                Map<String, String> saved = new HashMap<String, String>();
                String[] value = data.getProperty(key).split("\\|");
                saved.put("IsEnrolled", "true");
                saved.put("DateEnrolled", value[0]);
                for (int i = 1; i < value.length; i++) {
                    saved.put(value[i].substring(0, value[i].indexOf('=')), value[i].substring(value[i].indexOf('=') + 1));
                }
                accountsByGuid.get(data.getProperty("user." + name[1]).split("\\|")[0]).clubs.put(Integer.parseInt(name[2]), saved);
            }
        }
    }

    /** Adds the account services to the server. */
    static void addTo(HttpServer http, StandInServer server) throws IOException {
        AccountService service = new AccountService(server);
        http.createContext("/users/", service.new UserService());
        http.createContext("/clubs/", service.new ClubsService());
        http.createContext("/auth/", service.new AuthorizationService());
        http.createContext("/content/Barcode/", service.new BarcodeService());
    }

    Account byEmail(String email) {
        for (Account account : accountsByGuid.values()) {
            if (account.email() != null && account.email().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** The leaf elements of an XML document, as element path (below the root) -> text. */
    static Map<String, String> readXml(String xml) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            collect(document.getDocumentElement(), "", fields);
        } catch (Exception e) {
            throw new IOException("not XML: " + e.getMessage());
        }
        return fields;
    }

    private static void collect(Element element, String path, Map<String, String> fields) {
        boolean leaf = true;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                leaf = false;
                Element child = (Element) children.item(i);
                collect(child, path + child.getTagName() + "/", fields);
            }
        }
        if (leaf && !path.isEmpty()) {
            fields.put(path.substring(0, path.length() - 1), element.getTextContent());
        }
    }

    /** The user document UserParser reads, nested by the element paths. */
    static String userXml(Account account) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><User>");
        List<String> open = new ArrayList<String>();
        for (Map.Entry<String, String> field : account.fields.entrySet()) {
            List<String> path = new ArrayList<String>(java.util.Arrays.asList(field.getKey().split("/")));
            String leaf = path.remove(path.size() - 1);
            int same = 0;
            while (same < open.size() && same < path.size() && open.get(same).equals(path.get(same))) {
                same++;
            }
            while (open.size() > same) {
                xml.append("</").append(open.remove(open.size() - 1)).append('>');
            }
            for (String name : path.subList(same, path.size())) {
                xml.append('<').append(name).append('>');
                open.add(name);
            }
            xml.append('<').append(leaf).append('>').append(StandInServer.escape(field.getValue())).append("</").append(leaf).append('>');
        }
        Collections.reverse(open);
        for (String name : open) {
            xml.append("</").append(name).append('>');
        }
        return xml.append("</User>").toString();
    }

    /** A field of a flat JSON object of strings. */
    static String jsonField(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    /** {UserServiceURL} = /users/ */
    final class UserService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring("/users/".length());
            String method = exchange.getRequestMethod();
            String[] parts = path.split("/");
            if (!server.authorized(exchange, "UserApiKey")) {
                StandInServer.fail(exchange, 401, "wrong key");
            } else if (path.isEmpty() && method.equals("POST")) {
                register(exchange);
            } else if (path.equals("credentials") && method.equals("PUT")) {
                Map<String, String> credentials = readXml(StandInServer.body(exchange));
                Account account = byEmail(credentials.get("Email"));
                if (account == null || !account.password.equals(credentials.get("Password"))) {
                    StandInServer.fail(exchange, 404, "no account with this e-mail and password");
                } else {
                    StandInServer.send(exchange, 200, "text/xml", userXml(account));
                }
            } else if (parts[0].equals("id") && parts.length == 4 && parts[2].equals("chainId") && method.equals("GET")) {
                Account account = accountsByGuid.get(parts[1]);
                if (account == null || !account.email().equalsIgnoreCase(StandInServer.query(exchange, "email"))) {
                    StandInServer.fail(exchange, 404, "no user " + parts[1]);
                } else {
                    StandInServer.send(exchange, 200, "text/xml", userXml(account));
                }
            } else if (parts[0].equals("id") && parts.length == 2 && method.equals("PUT")) {
                Account account = accountsByGuid.get(parts[1]);
                if (account == null || !account.email().equalsIgnoreCase(StandInServer.query(exchange, "email"))) {
                    StandInServer.fail(exchange, 404, "no user " + parts[1]);
                } else {
                    Map<String, String> changes = readXml(StandInServer.body(exchange));
                    changes.remove("Id");
                    changes.remove("Password");
                    account.fields.putAll(changes);
                    StandInServer.send(exchange, 200, "text/xml", userXml(account));
                }
            } else if (parts[0].equals("forgotpassword") && parts.length == 3 && method.equals("GET")) {
                Account account = byEmail(StandInServer.query(exchange, "email"));
                if (account == null) {
                    StandInServer.fail(exchange, 404, "no account with this e-mail");
                } else {
                    // Only the count goes up: no message or new password is sent anywhere, so
                    // passwordResets is the one trace the request leaves.
                    account.passwordResets++;
                    StandInServer.send(exchange, 204, null, null);
                }
            } else {
                StandInServer.fail(exchange, 404, "no such resource " + path);
            }
        }

        private void register(HttpExchange exchange) throws IOException {
            Map<String, String> fields = readXml(StandInServer.body(exchange));
            String email = fields.get("Email");
            String password = fields.remove("Password");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password == null || password.isEmpty()) {
                StandInServer.fail(exchange, 400, "an e-mail and a password are needed");
            } else if (byEmail(email) != null) {
                StandInServer.fail(exchange, 409, "an account with this e-mail exists");
            } else {
                Account account = new Account();
                account.fields.put("Id", UUID.randomUUID().toString());
                account.fields.putAll(fields);
                account.password = password;
                accountsByGuid.put(account.guid(), account);
                StandInServer.send(exchange, 201, "text/xml", userXml(account));
            }
        }
    }

    /** {ClubsServiceURL} = /clubs/: storeGroups/{sg}/configuration/clubs, storeGroups/{sg}/users/{guid}/clubs */
    final class ClubsService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().substring("/clubs/".length()).split("/");
            String method = exchange.getRequestMethod();
            boolean storeGroup = parts.length > 2 && parts[0].equals("storeGroups") && parts[1].equals(server.appConfig.get("StoreGroupID"));
            if (storeGroup && parts.length == 4 && parts[2].equals("configuration") && parts[3].equals("clubs") && method.equals("GET")) {
                StandInServer.send(exchange, 200, "application/vnd.altario.user-clubs-enrollment+xml", configurationXml());
            } else if (storeGroup && parts.length == 5 && parts[2].equals("users") && parts[4].equals("clubs")) {
                Account account = accountsByGuid.get(parts[3]);
                if (method.equals("PUT") && !liveToken(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    StandInServer.fail(exchange, 401, "no valid token");
                } else if (account == null) {
                    StandInServer.fail(exchange, 404, "no user " + parts[3]);
                } else if (method.equals("GET")) {
                    StandInServer.send(exchange, 200, "application/vnd.altario.user-clubs-enrollment+xml", enrolmentXml(account));
                } else if (method.equals("PUT")) {
                    saveEnrolment(account, StandInServer.body(exchange));
                    StandInServer.send(exchange, 200, "application/vnd.altario.user-clubs-enrollment+xml", enrolmentXml(account));
                } else {
                    StandInServer.fail(exchange, 405, "method not allowed");
                }
            } else {
                StandInServer.fail(exchange, 404, "no such resource");
            }
        }

        private boolean liveToken(String token) {
            return token != null && tokens.containsKey(token);
        }

        /** The clubs as ClubsDOMParser.parseClubs reads them: Clubs/Club/Group/Element, no whitespace. */
        private String configurationXml() {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Clubs>");
            for (Map.Entry<Integer, Map<String, String>> club : clubs.entrySet()) {
                String[] c = club.getValue().get("club").split("\\|", -1);
                xml.append("<Club Id=\"").append(club.getKey()).append("\" Name=\"").append(StandInServer.escape(c[0]))
                        .append("\" ClubInfo=\"").append(StandInServer.escape(c[1])).append("\" DefaultEnrolledOnRegistration=\"").append(c[2])
                        .append("\" SortOrder=\"").append(c[3]).append("\">");
                for (String groupId : groupIds(club.getValue())) {
                    String[] g = club.getValue().get("group." + groupId).split("\\|", -1);
                    xml.append("<Group Id=\"").append(groupId).append("\" Name=\"").append(StandInServer.escape(g[0])).append("\" Orientation=\"").append(g[1])
                            .append("\" MinOccurs=\"").append(g[2]).append("\" MaxOccurs=\"").append(g[3]).append("\" SortOrder=\"").append(g[4]).append("\">");
                    for (String elementId : elementIds(club.getValue(), groupId)) {
                        String[] e = club.getValue().get("element." + groupId + "." + elementId).split("\\|", -1);
                        xml.append("<Element Id=\"").append(elementId).append("\" Name=\"").append(StandInServer.escape(e[0])).append("\" Type=\"").append(e[1])
                                .append("\" Required=\"").append(e[2]).append("\" SortOrder=\"").append(e[3]).append("\" DefaultValue=\"")
                                .append(StandInServer.escape(e[4])).append("\" RegEx=\"\" RegExFailMessage=\"\" Placeholder=\"\"/>");
                    }
                    xml.append("</Group>");
                }
                xml.append("</Club>");
            }
            return xml.append("</Clubs>").toString();
        }

        /** The user's enrolment as ClubsDOMParser.updateClubs reads it, every club in configuration order. */
        private String enrolmentXml(Account account) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Clubs>");
            for (Map.Entry<Integer, Map<String, String>> club : clubs.entrySet()) {
                Map<String, String> saved = account.clubs.containsKey(club.getKey()) ? account.clubs.get(club.getKey()) : new HashMap<String, String>();
                xml.append("<Club Id=\"").append(club.getKey()).append("\" IsEnrolled=\"").append("true".equals(saved.get("IsEnrolled")))
                        .append("\" DateEnrolled=\"").append(saved.containsKey("DateEnrolled") ? saved.get("DateEnrolled") : "").append("\">");
                for (String groupId : groupIds(club.getValue())) {
                    xml.append("<Group Id=\"").append(groupId).append("\"><Elements>");
                    for (String elementId : elementIds(club.getValue(), groupId)) {
                        String value = saved.get(elementId);
                        xml.append("<Element Id=\"").append(elementId).append("\">").append(value == null ? "" : StandInServer.escape(value)).append("</Element>");
                    }
                    xml.append("</Elements></Group>");
                }
                xml.append("</Club>");
            }
            return xml.append("</Clubs>").toString();
        }

        /** Keeps what WSManagerUserApi.serializeClubs sends: Clubs/Club[Id, IsEnrolled]/Group/Elements/Element[Id]. */
        private void saveEnrolment(Account account, String body) throws IOException {
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
                NodeList sent = document.getElementsByTagName("Club");
                for (int i = 0; i < sent.getLength(); i++) {
                    Element club = (Element) sent.item(i);
                    int clubId = Integer.parseInt(club.getAttribute("Id"));
                    if (!clubs.containsKey(clubId)) {
                        continue;
                    }
                    Map<String, String> saved = new HashMap<String, String>();
                    saved.put("IsEnrolled", club.getAttribute("IsEnrolled"));
                    if ("true".equals(club.getAttribute("IsEnrolled"))) {
                        // an enrolment goes on from the date it began
                        Map<String, String> before = account.clubs.get(clubId);
                        saved.put("DateEnrolled", before != null && "true".equals(before.get("IsEnrolled")) ? before.get("DateEnrolled")
                                : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
                    }
                    NodeList elements = club.getElementsByTagName("Element");
                    for (int j = 0; j < elements.getLength(); j++) {
                        Node element = elements.item(j);
                        saved.put(((Element) element).getAttribute("Id"), element.getTextContent());
                    }
                    account.clubs.put(clubId, saved);
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("not XML: " + e.getMessage());
            }
        }

        private List<String> groupIds(Map<String, String> club) {
            List<String> ids = new ArrayList<String>();
            for (String line : club.keySet()) {
                if (line.startsWith("group.")) {
                    ids.add(line.substring("group.".length()));
                }
            }
            return ids;
        }

        private List<String> elementIds(Map<String, String> club, String groupId) {
            List<String> ids = new ArrayList<String>();
            for (String line : club.keySet()) {
                if (line.startsWith("element." + groupId + ".")) {
                    ids.add(line.substring(("element." + groupId + ".").length()));
                }
            }
            return ids;
        }
    }

    /** /auth/token (POST: a token for a user id or session), /auth/user-token (POST: for credentials), /auth/token/{token} (PUT: upgrade). */
    final class AuthorizationService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/auth/token/") && method.equals("PUT")) {
                upgrade(exchange, tokens.get(path.substring("/auth/token/".length())));
            } else if (!method.equals("POST") || !(path.equals("/auth/token") || path.equals("/auth/user-token"))) {
                StandInServer.fail(exchange, 404, "no such resource");
            } else if (!server.authorized(exchange, "AuthorizationApiKey")) {
                StandInServer.fail(exchange, 401, "wrong key");
            } else {
                String body = StandInServer.body(exchange);
                Token token = new Token();
                if (path.equals("/auth/token")) {
                    token.userId = jsonField(body, "UserId");
                } else {
                    Account account = byEmail(jsonField(body, "Email"));
                    if (account == null || !account.password.equals(jsonField(body, "Password"))) {
                        StandInServer.send(exchange, 404, "application/json", "[{\"Text\":\"The e-mail or password is not right.\"}]");
                        return;
                    }
                    token.userId = account.guid();
                    token.authenticated = true;
                }
                // The token value and its secret are random UUIDs kept only in the tokens map;
                // nothing removes an entry, so a token stays usable for as long as the process
                // runs.
                token.secret = UUID.randomUUID().toString();
                String value = UUID.randomUUID().toString();
                tokens.put(value, token);
                StandInServer.send(exchange, 201, "application/json",
                        "{\"Token\":" + StandInServer.json(value) + ",\"Secret\":" + StandInServer.json(token.secret) + "}");
            }
        }

        private void upgrade(HttpExchange exchange, Token token) throws IOException {
            String body = StandInServer.body(exchange);
            if (token == null) {
                StandInServer.fail(exchange, 404, "no such token");
            } else if (!token.secret.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                StandInServer.fail(exchange, 401, "wrong secret");
            } else {
                Account account = byEmail(jsonField(body, "Email"));
                if (account == null || !account.password.equals(jsonField(body, "Password"))) {
                    StandInServer.send(exchange, 404, "application/json", "[{\"Text\":\"The e-mail or password is not right.\"}]");
                } else {
                    token.userId = account.guid();
                    token.authenticated = true;
                    StandInServer.send(exchange, 204, null, null);
                }
            }
        }
    }

    /** {ContentServiceURL}Barcode/upca/{fsn}/{width}/{height}: a PNG of the card number's bars. */
    final class BarcodeService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().substring("/content/Barcode/".length()).split("/");
            Account holder = null;
            for (Account account : accountsByGuid.values()) {
                if (parts.length == 4 && parts[1].equals(account.fields.get("FSN"))) {
                    holder = account;
                }
            }
            if (!exchange.getRequestMethod().equals("GET") || !parts[0].equals("upca") || holder == null) {
                StandInServer.fail(exchange, 404, "no card " + (parts.length > 1 ? parts[1] : ""));
                return;
            }
            int width = Integer.parseInt(parts[2]);
            int height = Integer.parseInt(parts[3]);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(Color.BLACK);
            int x = 10;
            for (char digit : parts[1].toCharArray()) {
                // each digit as its own pattern of bars and gaps
                for (int bit = 3; bit >= 0 && x < width - 10; bit--) {
                    int bar = ((digit - '0') >> bit & 1) + 1;
                    graphics.fillRect(x, 10, bar * 2, height - 20);
                    x += bar * 2 + 3;
                }
            }
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            OutputStream out = exchange.getResponseBody();
            out.write(png.toByteArray());
            out.close();
        }
    }
}
