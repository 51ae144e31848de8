// Stand-in for the shopping-list web service (ShoppingListsServiceURL): each user's lists and their
// items held in memory, seeded from data/shoppinglists.properties, spoken in the XML that the app's
// ShoppingListManager / WSManagerShoppingListApi write and its shopping-list parsers read.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class ShoppingListService implements HttpHandler {

    /** One item of a list. */
    public static final class Item {
        public final String id;
        public String name;
        public int quantity;
        public String source;
        public String categoryId;
        public String productId;
        public String sizeText;
        public String dateModified;

        Item(String id) {
            this.id = id;
        }
    }

    /** One list of a user. */
    public static final class ShoppingList {
        public final String id;
        public final String name;
        public final String chainId;
        public final Map<String, Item> items = new LinkedHashMap<String, Item>();

        ShoppingList(String id, String name, String chainId) {
            this.id = id;
            this.name = name;
            this.chainId = chainId;
        }
    }

    /** An e-mail the service was asked to send: who to, the subject and the lines of the list. */
    public static final class Email {
        public final String recipient;
        public final String sender;
        public final String subject;
        public final List<String> lines;

        Email(String recipient, String sender, String subject, List<String> lines) {
            this.recipient = recipient;
            this.sender = sender;
            this.subject = subject;
            this.lines = lines;
        }
    }

    private static ShoppingListService latest;

    private final StandInServer server;
    private final Map<String, List<ShoppingList>> listsByUser = new LinkedHashMap<String, List<ShoppingList>>();
    /** Each user's loyalty points: reward name|description|amount;expires[,amount;expires...]. */
    private final Map<String, String[]> pointsByUser = new LinkedHashMap<String, String[]>();
    private final List<Email> outbox = Collections.synchronizedList(new ArrayList<Email>());
    private final AtomicInteger ids = new AtomicInteger(1000);

    ShoppingListService(StandInServer server) throws IOException {
        this.server = server;
        Properties data = StandInServer.load("shoppinglists.properties");
        for (String key : new TreeSet<String>(data.stringPropertyNames())) {
            if (key.startsWith("list.")) {
                String[] f = data.getProperty(key).split("\\|");
                lists(key.substring(5)).add(new ShoppingList(f[0], f[1], f[2]));
            }
        }
        for (String key : new TreeSet<String>(data.stringPropertyNames())) {
            if (key.startsWith("item.")) {
                String[] f = data.getProperty(key).split("\\|");
                Item item = new Item("item-" + key.substring(5));
                item.name = f[1];
                item.quantity = Integer.parseInt(f[2]);
                item.source = f[3];
                item.categoryId = f[4];
                findList(f[0]).items.put(item.id, item);
            }
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("points.")) {
                pointsByUser.put(key.substring(7), data.getProperty(key).split("\\|"));
            }
        }
        latest = this;
    }

    /** The service of the server started last, for tests that look at what it holds. */
    public static ShoppingListService latest() {
        return latest;
    }

    /** The user's lists (an empty list for an unknown user). */
    public synchronized List<ShoppingList> lists(String userGuid) {
        List<ShoppingList> lists = listsByUser.get(userGuid);
        if (lists == null) {
            lists = new ArrayList<ShoppingList>();
            listsByUser.put(userGuid, lists);
        }
        return lists;
    }

    /** The e-mails sent so far. */
    public List<Email> outbox() {
        return outbox;
    }

    private ShoppingList findList(String listId) {
        for (List<ShoppingList> lists : listsByUser.values()) {
            for (ShoppingList list : lists) {
                if (list.id.equals(listId)) {
                    return list;
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                route(exchange);
            }
        } catch (RuntimeException e) {
            StandInServer.fail(exchange, 400, String.valueOf(e));
        }
    }

    // /lists/user/{guid}[/list/{lid}[/storeid/{s} | /items[/{id}] | /email]]
    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] p = exchange.getRequestURI().getPath().substring("/lists/".length()).split("/", -1);
        if (!server.authorized(exchange, "ShoppingListApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
            return;
        }
        if (p.length < 2 || !p[0].equals("user") || p[1].isEmpty()) {
            StandInServer.fail(exchange, 404, "no such resource");
            return;
        }
        String user = p[1];
        if (p.length == 2) {
            if ("POST".equals(method)) {
                createList(exchange, user);
            } else if ("GET".equals(method)) {
                StringBuilder out = new StringBuilder("<ShoppingLists>");
                for (ShoppingList list : lists(user)) {
                    out.append("<ShoppingList><Id>").append(list.id).append("</Id><Name>").append(StandInServer.escape(list.name))
                            .append("</Name><ChainId>").append(StandInServer.escape(list.chainId)).append("</ChainId></ShoppingList>");
                }
                StandInServer.xml(exchange, 200, out.append("</ShoppingLists>").toString());
            } else {
                StandInServer.fail(exchange, 405, "method not allowed");
            }
            return;
        }
        ShoppingList list = p.length >= 4 && p[2].equals("list") && lists(user).contains(findList(p[3])) ? findList(p[3]) : null;
        if (list == null) {
            StandInServer.fail(exchange, 404, "no such list");
        } else if (p.length == 4 && "POST".equals(method)) {
            Element body = parse(exchange);
            Item item = new Item("item-" + ids.incrementAndGet());
            if (!fill(item, body)) {
                StandInServer.fail(exchange, 400, "an item needs a name");
                return;
            }
            list.items.put(item.id, item);
            StandInServer.xml(exchange, 201, "<Item><ItemId>" + item.id + "</ItemId></Item>");
        } else if (p.length == 6 && p[4].equals("storeid") && "GET".equals(method)) {
            if (p[5].isEmpty()) {
                StandInServer.fail(exchange, 400, "no store");
            } else {
                StandInServer.xml(exchange, 200, listXml(user, list, "returnfilters=1".equals(exchange.getRequestURI().getQuery())));
            }
        } else if (p.length == 5 && p[4].equals("items") && "DELETE".equals(method)) {
            list.items.clear();
            StandInServer.send(exchange, 200, null, null);
        } else if (p.length == 5 && p[4].equals("items") && "PUT".equals(method)) {
            sync(exchange, list);
        } else if (p.length == 6 && p[4].equals("items")) {
            Item item = list.items.get(p[5]);
            if (item == null) {
                StandInServer.fail(exchange, 404, "no such item");
            } else if ("PUT".equals(method)) {
                Element body = parse(exchange);
                item.quantity = Integer.parseInt(text(body, "Quantity"));
                item.dateModified = text(body, "DateModified");
                StandInServer.xml(exchange, 200, itemXml(item));
            } else if ("DELETE".equals(method)) {
                list.items.remove(item.id);
                StandInServer.send(exchange, 200, null, null);
            } else {
                StandInServer.fail(exchange, 405, "method not allowed");
            }
        } else if (p.length == 5 && p[4].equals("email") && "PUT".equals(method)) {
            Element body = parse(exchange);
            String recipient = text(body, "Recipient");
            if (recipient == null || !recipient.contains("@")) {
                StandInServer.fail(exchange, 400, "no recipient");
                return;
            }
            List<String> lines = new ArrayList<String>();
            for (Item item : list.items.values()) {
                lines.add(item.quantity + " " + item.name);
            }
            outbox.add(new Email(recipient, text(body, "Sender"), text(body, "Subject"), lines));
            StandInServer.send(exchange, 200, null, null);
        } else {
            StandInServer.fail(exchange, 405, "method not allowed");
        }
    }

    private void createList(HttpExchange exchange, String user) throws IOException {
        Element body = parse(exchange);
        String name = text(body, "Name");
        if (name == null || name.trim().isEmpty()) {
            StandInServer.fail(exchange, 400, "a list needs a name");
            return;
        }
        for (ShoppingList list : lists(user)) {
            if (list.name.equalsIgnoreCase(name)) {
                StandInServer.fail(exchange, 409, "the user has a list of that name");
                return;
            }
        }
        ShoppingList list = new ShoppingList("list-" + ids.incrementAndGet(), name, text(body, "ChainId"));
        lists(user).add(list);
        StandInServer.xml(exchange, 201, "<ShoppingList><Id>" + list.id + "</Id><Name>" + StandInServer.escape(list.name) + "</Name></ShoppingList>");
    }

    /** Applies each Add / Update / Delete of a SyncList and answers each item with its Result. */
    private void sync(HttpExchange exchange, ShoppingList list) throws IOException {
        NodeList items = parse(exchange).getElementsByTagName("Item");
        StringBuilder out = new StringBuilder("<SyncList><Items>");
        for (int i = 0; i < items.getLength(); i++) {
            Element element = (Element) items.item(i);
            String action = text(element, "Action");
            String id = text(element, "ListItemId");
            Item item = id == null ? null : list.items.get(id);
            String result;
            if ("Add".equals(action)) {
                item = new Item("item-" + ids.incrementAndGet());
                result = fill(item, element) ? "Added" : "Rejected";
                if (result.equals("Added")) {
                    list.items.put(item.id, item);
                }
            } else if ("Update".equals(action) && item != null) {
                result = fill(item, element) ? "Updated" : "Rejected";
            } else if ("Delete".equals(action) && item != null) {
                list.items.remove(item.id);
                result = "Deleted";
            } else {
                result = "Error";
            }
            out.append("<Item>");
            if (item != null) {
                out.append("<ListItemId>").append(item.id).append("</ListItemId>");
            }
            out.append("<ClientId>").append(StandInServer.escape(text(element, "ClientId"))).append("</ClientId><Result>")
                    .append(result).append("</Result></Item>");
        }
        StandInServer.xml(exchange, 200, out.append("</Items></SyncList>").toString());
    }

    /** Sets the item's fields from an Item element; false when it has no name. */
    private static boolean fill(Item item, Element element) {
        String name = text(element, "Name");
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        item.name = name;
        item.quantity = Integer.parseInt(text(element, "Quantity"));
        item.source = text(element, "Source");
        String category = text(element, "CategoryId");
        item.categoryId = category == null ? "0" : category;
        // the product or circular item an add names stays with the item through later updates
        for (String id : new String[] {"ProductId", "ProductItemId", "CircularItemId"}) {
            item.productId = text(element, id) != null ? text(element, id) : item.productId;
        }
        item.sizeText = text(element, "SizeText") != null ? text(element, "SizeText") : item.sizeText;
        item.dateModified = text(element, "DateModified");
        return true;
    }

    private String listXml(String user, ShoppingList list, boolean filters) {
        StringBuilder out = new StringBuilder("<ShoppingList><Id>").append(list.id).append("</Id><Name>")
                .append(StandInServer.escape(list.name)).append("</Name><ShoppingListItems>");
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Item item : list.items.values()) {
            out.append(itemXml(item));
            Integer count = counts.get(item.categoryId);
            counts.put(item.categoryId, count == null ? 1 : count + 1);
        }
        out.append("</ShoppingListItems>");
        if (filters) {
            out.append("<Filters>");
            for (Map.Entry<String, Integer> entry : counts.entrySet()) {
                out.append("<Filter><CategoryId>").append(entry.getKey()).append("</CategoryId><Count>")
                        .append(entry.getValue()).append("</Count></Filter>");
            }
            out.append("</Filters>");
        }
        // the coupons on the user's card, and the user's points
        AccountService.Account account = AccountService.OF_SERVER.get(server).accountsByGuid.get(user);
        out.append(CouponsService.latest().onCardXml(list.chainId, account == null ? "" : account.fields.get("FSN")));
        String[] points = pointsByUser.get(user);
        if (points != null) {
            out.append("<Rewards><Points><Reward><Name>").append(StandInServer.escape(points[0])).append("</Name><Description>")
                    .append(StandInServer.escape(points[1])).append("</Description><Image>").append(server.baseUrl())
                    .append(CircularService.ROOT.substring(1)).append("images/points.png</Image><CategoryID>0</CategoryID><PointsValues>");
            for (String value : points[2].split(",")) {
                out.append("<PointsValue><Amount>").append(value.split(";")[0]).append("</Amount><Expires>")
                        .append(value.split(";")[1]).append("T12:00:00</Expires></PointsValue>");
            }
            out.append("</PointsValues></Reward></Points></Rewards>");
        }
        return out.append("</ShoppingList>").toString();
    }

    /** An item, with the circular item or the product it was added from, and its details there, in the block the app reads for its source. */
    private String itemXml(Item item) {
        String name = StandInServer.escape(item.name);
        String block = item.productId == null ? "" : "Circular".equals(item.source)
                ? "<Circular><Id>" + item.productId + "</Id><Title>" + name + "</Title><CategoryId>" + item.categoryId + "</CategoryId>"
                        + server.circulars.detailsXml(item.productId) + "</Circular>"
                : "<Product><Id>" + item.productId + "</Id><Name>" + name + "</Name><Size>" + StandInServer.escape(item.sizeText) + "</Size>"
                        + server.products.detailsXml(item.productId) + "</Product>";
        return "<Item><Id>" + item.id + "</Id><Name>" + name + "</Name><Description></Description><Quantity>"
                + item.quantity + "</Quantity><Source>" + StandInServer.escape(item.source) + "</Source><CategoryId>" + item.categoryId
                + "</CategoryId>" + (item.sizeText == null ? "" : "<SizeText>" + StandInServer.escape(item.sizeText) + "</SizeText>")
                + block + "</Item>";
    }

    private static Element parse(HttpExchange exchange) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(StandInServer.body(exchange))));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage());
        }
    }

    /** The text of the element's direct child of that name, or null. */
    private static String text(Element element, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(name)) {
                return child.getTextContent();
            }
        }
        return null;
    }
}
