// Stand-in for the online shopping API (JSON, nutrition as XML): the entry resource
// (ShoppingApiEntryResourceURL) hands out the links the app looks up by Rel, all below /shop/ on
// this server; categories and specials, product lists with q, category, filter, sort, take and skip,
// suggestions, products by SKU, details and nutrition, saved lists (new ones made and filled) and
// past purchases, and the cart.
// Also the checkout (addresses, payment with promo codes, the order), the payment service's page
// (no token: a web view opens it), the orders, and the address book (XML, under the user service's
// userid/ paths, with its key). Every other call needs a live token of the authorization service
// (AccountService); data is per user of the token, kept in memory, seeded from data/shop.txt.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShopService implements HttpHandler {

    static final String ROOT = "/shop/";
    static final String[] RELS = {"products.search", "products.suggest", "product.sku", "categories", "categories.special",
            "cart", "cart.merge", "list.past-purchases", "list.lists", "orders", "payments", "checkout", "fulfillments"};
    static final String[] PATHS = {"products", "products/suggest", "products/sku/", "categories", "categories/special",
            "cart", "cart/merge", "lists/past-purchases", "lists", "orders", "payments/{fulfillmenttype}", "checkout", "fulfillments"};
    static final int MAX_QUANTITY = 99;
    static final String[] ADDRESS_FIELDS = {"FirstName", "LastName", "Street1", "Street2", "Street3", "City", "Region", "PostalCode",
            "CountryCode", "Phone1", "Phone2"};

    static final class Category {
        String id, parentId, name;
    }

    static final class Product {
        String sku, categoryId, name, brand, size;
        double price, regularPrice;
        int calories;
        boolean soldOut;
    }

    static final class Item {
        String id, sku, type, name, size, note = "";
        int quantity;
    }

    /** What one user (the user id of a token) has: saved lists, purchases, the cart. */
    static final class Shopper {
        final Map<String, String[]> lists = new LinkedHashMap<String, String[]>();
        final Set<String> purchased = new LinkedHashSet<String>();
        final Map<String, Item> cart = new LinkedHashMap<String, Item>();
        String comments = "";
        boolean substitutions = true;
        int nextItem = 1;
        final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
        /** The address book (id -> Id and ADDRESS_FIELDS), its default billing and shipping ids. */
        final Map<String, Map<String, String>> addresses = new LinkedHashMap<String, Map<String, String>>();
        String defaultBilling = "", defaultShipping = "";
        /** This checkout's addresses, payment methods and promo code, the time slot held and its fulfilment type. */
        JSONObject deliveryAddress, billingAddress, payment;
        String promoCode = "", slot, fulfillmentType;
    }

    final StandInServer server;
    final Map<String, Category> categories = new LinkedHashMap<String, Category>();
    final Map<String, Product> products = new LinkedHashMap<String, Product>();
    final Map<String, Shopper> shoppers = new ConcurrentHashMap<String, Shopper>();
    final Map<String, List<String>> deliveryZips = new LinkedHashMap<String, List<String>>();
    int nextOrder = 1001;
    /** Promo code -> its discount. */
    final Map<String, Double> promoCodes = new LinkedHashMap<String, Double>();
    /** Payment page key -> the payment methods sent with it (their callbacks). */
    final Map<String, JSONObject> payPages = new ConcurrentHashMap<String, JSONObject>();
    int nextAddress = 1, nextList = 1;
    /** Time slot id -> the shopper holding it. */
    final Map<String, Shopper> slots = new ConcurrentHashMap<String, Shopper>();

    ShopService(StandInServer server) throws IOException {
        this.server = server;
        BufferedReader data = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/shop.txt"), StandardCharsets.UTF_8));
        for (String line; (line = data.readLine()) != null; ) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("category")) {
                Category category = new Category();
                category.id = f[1];
                category.parentId = f[2];
                category.name = f[3];
                categories.put(category.id, category);
            } else if (f[0].equals("product")) {
                Product product = new Product();
                product.sku = f[1];
                product.categoryId = f[2];
                product.name = f[3];
                product.brand = f[4];
                product.size = f[5];
                product.price = Double.parseDouble(f[6]);
                product.regularPrice = Double.parseDouble(f[7]);
                product.calories = Integer.parseInt(f[8]);
                products.put(product.sku, product);
            } else if (f[0].equals("delivers")) {
                deliveryZips.put(f[1], java.util.Arrays.asList(f[2].split(",")));
            } else if (f[0].equals("soldout")) {
                products.get(f[1]).soldOut = true;
            } else if (f[0].equals("list")) {
                shopper(f[1]).lists.put(f[2], new String[] {f[3], f[4]});
            } else if (f[0].equals("promo")) {
                promoCodes.put(f[1], Double.parseDouble(f[2]));
            } else if (f[0].equals("address")) {
                Map<String, String> address = new LinkedHashMap<String, String>();
                address.put("Id", f[2]);
                for (String field : ADDRESS_FIELDS) {
                    address.put(field, "");
                }
                String[] seeded = {"FirstName", "LastName", "Street1", "City", "Region", "PostalCode", "Phone1"};
                for (int i = 0; i < seeded.length; i++) {
                    address.put(seeded[i], f[i + 3]);
                }
                shopper(f[1]).addresses.put(f[2], address);
                shopper(f[1]).defaultBilling = f[2];
                shopper(f[1]).defaultShipping = f[2];
            } else if (f[0].equals("purchased")) {
                for (String sku : f[2].split(",")) {
                    shopper(f[1]).purchased.add(sku);
                }
            }
        }
        data.close();
    }

    Shopper shopper(String userId) {
        Shopper shopper = shoppers.get(userId);
        if (shopper == null) {
            shopper = new Shopper();
            shoppers.put(userId, shopper);
        }
        return shopper;
    }

    static String money(double amount) {
        return String.format(Locale.US, "$%.2f", amount);
    }

    static JSONObject link(String rel, String uri) throws JSONException {
        return new JSONObject().put("Rel", rel).put("Uri", uri);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
            AccountService.Token token = AccountService.OF_SERVER.get(server).tokens.get(
                    String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            if (parts.length >= 3 && parts[1].equals("pay")) {
                payPage(exchange, parts);
            } else if (token == null) {
                StandInServer.fail(exchange, 401, "no valid token");
            } else if (parts[0].equals("entry") && parts.length == 3) {
                JSONArray links = new JSONArray();
                for (int i = 0; i < RELS.length; i++) {
                    links.put(link(RELS[i], server.baseUrl() + "shop/" + parts[2] + "/" + PATHS[i]));
                }
                StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Links", links).toString());
            } else {
                String base = server.baseUrl() + "shop/" + parts[0] + "/";
                String rest = exchange.getRequestURI().getPath().substring(ROOT.length() + parts[0].length() + 1);
                route(exchange, base, rest, shopper(token.userId));
            }
        } catch (JSONException e) {
            StandInServer.fail(exchange, 400, "not JSON: " + e.getMessage());
        }
    }

    private void route(HttpExchange exchange, String base, String path, Shopper shopper) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String[] parts = path.split("/");
        if (parts[0].equals("categories") && method.equals("GET")) {
            boolean special = path.startsWith("categories/special");
            String parent = parts.length > (special ? 2 : 1) ? parts[parts.length - 1] : "0";
            categories(exchange, base, parent, special);
        } else if (path.equals("products/suggest") && method.equals("GET")) {
            suggest(exchange);
        } else if (parts[0].equals("products") && parts.length == 1 && method.equals("GET")) {
            list(exchange, base, shopper, new ArrayList<Product>(products.values()));
        } else if (parts[0].equals("products") && method.equals("GET")) {
            Product product = products.get(parts[parts.length == 3 && parts[1].equals("sku") ? 2 : 1]);
            if (product == null) {
                StandInServer.send(exchange, 404, "application/json", "{\"Text\":\"No product matches.\"}");
            } else if (parts.length == 3 && parts[2].equals("nutrition")) {
                StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><table class=\"nutrition\">"
                        + "<tr><th>Serving size</th><td>" + product.size + "</td></tr><tr><th>Calories</th><td>" + product.calories
                        + "</td></tr></table>");
            } else {
                StandInServer.send(exchange, 200, "application/json", productJson(base, product, null, true).toString());
            }
        } else if (path.equals("lists") && method.equals("GET")) {
            JSONArray lists = new JSONArray();
            for (Map.Entry<String, String[]> list : shopper.lists.entrySet()) {
                lists.put(new JSONObject().put("Id", list.getKey()).put("Name", list.getValue()[0])
                        .put("Links", new JSONArray().put(link("self", base + "lists/" + list.getKey()))));
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Lists", lists).toString());
        } else if (parts[0].equals("lists") && method.equals("GET")) {
            String[] list = parts[1].equals("past-purchases") ? new String[] {"", String.join(",", shopper.purchased)} : shopper.lists.get(parts[1]);
            if (list == null) {
                StandInServer.fail(exchange, 404, "no list " + parts[1]);
                return;
            }
            List<Product> items = new ArrayList<Product>();
            for (String sku : list[1].split(",")) {
                if (products.containsKey(sku)) {
                    items.add(products.get(sku));
                }
            }
            list(exchange, base, shopper, items);
        } else if (parts[0].equals("lists") && method.equals("POST")) {
            synchronized (shopper) {
                saveList(exchange, base, parts, shopper);
            }
        } else if (parts[0].equals("cart")) {
            cart(exchange, base, parts, shopper);
        } else if (parts[0].equals("fulfillments") && method.equals("GET")) {
            fulfillments(exchange, base, parts);
        } else if (parts[0].equals("payments") && parts.length == 2 && method.equals("GET")) {
            // a card paid at the payment service's page, and a promo code field
            JSONObject card = new JSONObject().put("Id", 1).put("Name", "card").put("DisplayName", "Credit or debit card")
                    .put("PrimaryOption", true).put("AllowMultiple", false).put("RequiresAmount", false).put("RequiresCardNumber", false)
                    .put("RequiresNumeric", false).put("MinimumLength", 0).put("MaximumLength", 0).put("IsVendor", true);
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("PaymentMethods", new JSONArray().put(card))
                    .put("PromoCode", new JSONObject().put("Label", "").put("Description", "").put("Value", "")).toString());
        } else if (parts[0].equals("checkout") || parts[0].equals("orders")) {
            synchronized (shopper) {
                checkout(exchange, base, parts, shopper);
            }
        } else {
            StandInServer.fail(exchange, 404, "no such resource " + path);
        }
    }

    /** lists (POST: a new list of that Name, 201 with its link; 409 if the name is taken), lists/{id} (POST: its Items' products are added, 204) */
    private void saveList(HttpExchange exchange, String base, String[] parts, Shopper shopper) throws IOException, JSONException {
        JSONObject body = new JSONObject(StandInServer.body(exchange));
        String name = body.optString("Name").trim();
        String[] list = parts.length == 2 ? shopper.lists.get(parts[1]) : null;
        boolean taken = false;
        for (String[] other : shopper.lists.values()) {
            taken |= other[0].equalsIgnoreCase(name);
        }
        if (parts.length == 1 && name.isEmpty()) {
            StandInServer.send(exchange, 400, "application/json", "{\"Text\":\"A list needs a name.\"}");
        } else if (parts.length == 1 && taken) {
            StandInServer.send(exchange, 409, "application/json", new JSONObject().put("Text", "There is a list " + name + " already.").toString());
        } else if (parts.length == 1) {
            String id = "L" + nextList++;
            shopper.lists.put(id, new String[] {name, ""});
            StandInServer.send(exchange, 201, "application/json", new JSONObject().put("Id", id).put("Name", name)
                    .put("Links", new JSONArray().put(link("self", base + "lists/" + id))).toString());
        } else if (list == null) {
            StandInServer.fail(exchange, 404, "no list " + parts[1]);
        } else {
            Set<String> skus = new LinkedHashSet<String>(java.util.Arrays.asList(list[1].split(",")));
            JSONArray items = body.getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                if (products.containsKey(items.getJSONObject(i).optString("Sku"))) {
                    skus.add(items.getJSONObject(i).getString("Sku"));
                }
            }
            skus.remove("");
            list[1] = String.join(",", skus);
            StandInServer.send(exchange, 204, null, null);
        }
    }

    private void categories(HttpExchange exchange, String base, String parent, boolean special) throws IOException, JSONException {
        JSONArray answer = new JSONArray();
        for (Category category : categories.values()) {
            int count = count(category.id, special);
            if (!category.parentId.equals(parent) || count == 0) {
                continue;
            }
            boolean leaf = true;
            for (Category child : categories.values()) {
                leaf &= !child.parentId.equals(category.id);
            }
            String uri = leaf ? base + "products?category=" + category.id + (special ? "&special=true" : "")
                    : base + (special ? "categories/special/" : "categories/") + category.id;
            answer.put(new JSONObject().put("Id", category.id).put("Name", category.name).put("Products", count)
                    .put("Links", new JSONArray().put(link(leaf ? "Products" : "Subcategories", uri))));
        }
        if (answer.length() == 0) {
            StandInServer.send(exchange, 204, null, null);
        } else {
            StandInServer.send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** The products in the category or below it (on special only, if asked). */
    private int count(String categoryId, boolean special) {
        int count = 0;
        for (Product product : products.values()) {
            if (within(product.categoryId, categoryId) && (!special || product.price < product.regularPrice)) {
                count++;
            }
        }
        return count;
    }

    private boolean within(String categoryId, String ancestorId) {
        for (String id = categoryId; id != null && !id.equals("0"); id = categories.get(id).parentId) {
            if (id.equals(ancestorId)) {
                return true;
            }
        }
        return false;
    }

    private void suggest(HttpExchange exchange) throws IOException, JSONException {
        String q = String.valueOf(StandInServer.query(exchange, "q")).toLowerCase(Locale.US);
        int take = StandInServer.query(exchange, "take") == null ? 10 : Integer.parseInt(StandInServer.query(exchange, "take"));
        JSONArray names = new JSONArray();
        for (Product product : products.values()) {
            if (product.name.toLowerCase(Locale.US).contains(q) && names.length() < take) {
                names.put(product.name);
            }
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Suggestions", names).toString());
    }

    /** A product list: q, category, special, filter ("Brand:X|Brand:Y"), sort, then skip and take. */
    private void list(HttpExchange exchange, String base, Shopper shopper, List<Product> from) throws IOException, JSONException {
        String q = StandInServer.query(exchange, "q");
        String category = StandInServer.query(exchange, "category");
        boolean special = "true".equals(StandInServer.query(exchange, "special"));
        List<Product> matches = new ArrayList<Product>();
        for (Product product : from) {
            if ((q == null || (product.name + " " + product.brand).toLowerCase(Locale.US).contains(q.toLowerCase(Locale.US)))
                    && (category == null || within(product.categoryId, category))
                    && (!special || product.price < product.regularPrice)) {
                matches.add(product);
            }
        }
        // the facets offer the brands of all matches; a filter keeps the brands chosen
        Set<String> brands = new LinkedHashSet<String>();
        for (Product product : matches) {
            brands.add(product.brand);
        }
        String filter = StandInServer.query(exchange, "filter");
        if (filter != null) {
            List<String> chosen = java.util.Arrays.asList(filter.split("\\|"));
            matches.removeIf(product -> !chosen.contains("Brand:" + product.brand));
        }
        String sort = StandInServer.query(exchange, "sort");
        if (sort != null) {
            Comparator<Product> order = sort.endsWith("price") ? Comparator.comparingDouble(p -> p.price)
                    : Comparator.comparing(p -> p.name);
            matches.sort(sort.startsWith("-") ? order.reversed() : order);
        }
        int skip = StandInServer.query(exchange, "skip") == null ? 0 : Integer.parseInt(StandInServer.query(exchange, "skip"));
        int take = StandInServer.query(exchange, "take") == null ? matches.size() : Integer.parseInt(StandInServer.query(exchange, "take"));
        if (matches.isEmpty()) {
            StandInServer.send(exchange, 204, null, null);
            return;
        }
        JSONArray items = new JSONArray();
        for (Product product : matches.subList(Math.min(skip, matches.size()), Math.min(skip + take, matches.size()))) {
            items.put(productJson(base, product, null, false));
        }
        JSONArray options = new JSONArray();
        for (String brand : brands) {
            // as it goes into the query (the app appends it as served); the filter is read back decoded
            options.put(new JSONObject().put("Name", brand).put("FilterQueryPart", java.net.URLEncoder.encode("Brand:" + brand, "UTF-8")));
        }
        JSONArray sortLinks = new JSONArray();
        String[][] sorts = {{"Name (A-Z)", "name"}, {"Name (Z-A)", "-name"}, {"Price (low to high)", "price"}, {"Price (high to low)", "-price"}};
        for (String[] s : sorts) {
            sortLinks.put(new JSONObject().put("Name", s[0]).put("SortQueryPart", s[1]));
        }
        StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Items", items).put("ItemCount", matches.size())
                .put("Facets", new JSONArray().put(new JSONObject().put("Name", "Brand").put("Options", options)))
                .put("SortLinks", sortLinks).toString());
    }

    /** A product as the app's parsers read it; in the cart (item given) with its quantity and line total. */
    JSONObject productJson(String base, Product product, Item item, boolean details) throws JSONException {
        String uri = base + "products/" + product.sku;
        JSONObject json = new JSONObject().put("Id", item != null ? item.id : product.sku).put("Sku", product.sku)
                .put("ItemKey", product.sku).put("ItemType", "product").put("Name", product.name).put("Brand", product.brand)
                .put("Size", product.size).put("Category", categories.get(product.categoryId).name)
                .put("CurrentPrice", money(product.price)).put("RegularPrice", money(product.regularPrice))
                .put("Description", product.brand + " " + product.name + ", " + product.size).put("InStock", !product.soldOut)
                .put("Sizes", new JSONArray()).put("ImageLinks", new JSONArray())
                .put("Links", new JSONArray().put(link("self", item != null ? base + "cart/" + item.id : uri))
                        .put(link("product", uri)).put(link("nutrition", uri + "/nutrition")));
        if (item != null) {
            json.put("Quantity", item.quantity).put("Note", item.note).put("LineTotal", money(product.price * item.quantity));
        }
        if (product.price < product.regularPrice) {
            json.put("Sale", new JSONObject().put("Description1", "Save " + money(product.regularPrice - product.price))
                    .put("Types", new JSONArray().put("Weekly Special")));
        }
        if (details) {
            json.put("ManufacturerInformation", new JSONObject().put("Name", product.brand).put("Address", "").put("Phone", ""));
            json.put("Labels", new JSONArray().put(new JSONObject().put("Title", categories.get(product.categoryId).name).put("Description", "")));
        }
        return json;
    }

    double total(Shopper shopper) {
        double total = 0;
        for (Item item : shopper.cart.values()) {
            total += item.sku == null ? 0 : products.get(item.sku).price * item.quantity;
        }
        return total;
    }

    JSONObject itemJson(String base, Item item) throws JSONException {
        if (item.sku != null) {
            return productJson(base, products.get(item.sku), item, false);
        }
        return new JSONObject().put("Id", item.id).put("ItemKey", item.id).put("ItemType", "userdefined").put("Name", item.name)
                .put("Size", item.size).put("Category", "Requested Items").put("Quantity", item.quantity).put("Note", item.note)
                .put("Sizes", new JSONArray()).put("ImageLinks", new JSONArray())
                .put("Links", new JSONArray().put(link("self", base + "cart/" + item.id)));
    }

    /** cart (GET cart or its summary by Accept, POST an item, DELETE all), cart/{item} (PUT, DELETE), cart/comments, cart/substitutions */
    private void cart(HttpExchange exchange, String base, String[] parts, Shopper shopper) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        synchronized (shopper) {
            if (parts.length == 1 && method.equals("GET")) {
                int quantity = 0;
                JSONArray items = new JSONArray();
                for (Item item : shopper.cart.values()) {
                    quantity += item.quantity;
                    items.put(itemJson(base, item));
                }
                JSONObject cart = new JSONObject().put("TotalPrice", money(total(shopper))).put("TotalQuantity", String.valueOf(quantity));
                if (!String.valueOf(exchange.getRequestHeaders().getFirst("Accept")).contains("summary")) {
                    cart.put("Items", items).put("Links", new JSONArray().put(link("comments", base + "cart/comments"))
                            .put(link("substitutions", base + "cart/substitutions")));
                }
                StandInServer.send(exchange, 200, "application/json", cart.toString());
            } else if (parts.length == 1 && method.equals("POST")) {
                JSONObject body = new JSONObject(StandInServer.body(exchange));
                Item item = new Item();
                item.type = body.getString("ItemType");
                item.quantity = body.getInt("Quantity");
                item.note = body.optString("Notes");
                if (item.type.equals("userdefined")) {
                    item.name = body.optString("Name");
                    item.size = body.optString("Size");
                } else {
                    item.sku = body.getString("ItemKey");
                }
                if (item.sku != null && !products.containsKey(item.sku)) {
                    StandInServer.send(exchange, 404, "application/json", "{\"Text\":\"This product is not sold at this store.\"}");
                } else if (item.sku != null && products.get(item.sku).soldOut) {
                    StandInServer.send(exchange, 400, "application/json", new JSONObject().put("Text", products.get(item.sku).name + " is sold out.").toString());
                } else if (item.quantity < 1 || item.quantity > MAX_QUANTITY || item.sku == null && item.name.trim().isEmpty()) {
                    StandInServer.send(exchange, 400, "application/json", "{\"Text\":\"This item can't be added.\"}");
                } else {
                    item.id = String.valueOf(shopper.nextItem++);
                    shopper.cart.put(item.id, item);
                    StandInServer.send(exchange, 201, "application/json", itemJson(base, item).toString());
                }
            } else if (parts.length == 1 && method.equals("DELETE")) {
                shopper.cart.clear();
                StandInServer.send(exchange, 204, null, null);
            } else if (parts.length == 2 && (parts[1].equals("comments") || parts[1].equals("substitutions"))) {
                boolean comments = parts[1].equals("comments");
                if (method.equals("PUT")) {
                    JSONObject body = new JSONObject(StandInServer.body(exchange));
                    if (comments) {
                        shopper.comments = body.getString("Comments");
                    } else {
                        shopper.substitutions = body.getBoolean("AllowsSubstitutions");
                    }
                }
                StandInServer.send(exchange, 200, "application/json", (comments ? new JSONObject().put("Comments", shopper.comments)
                        : new JSONObject().put("AllowsSubstitutions", shopper.substitutions)).toString());
            } else if (parts.length == 2 && shopper.cart.containsKey(parts[1])) {
                Item item = shopper.cart.get(parts[1]);
                if (method.equals("DELETE")) {
                    shopper.cart.remove(item.id);
                    StandInServer.send(exchange, 204, null, null);
                } else if (method.equals("PUT")) {
                    JSONObject body = new JSONObject(StandInServer.body(exchange));
                    int quantity = body.getInt("Quantity");
                    if (quantity < 1 || quantity > MAX_QUANTITY) {
                        StandInServer.send(exchange, 400, "application/json", "{\"Text\":\"The quantity must be between 1 and " + MAX_QUANTITY + ".\"}");
                    } else {
                        item.quantity = quantity;
                        item.note = body.optString("Note");
                        StandInServer.send(exchange, 200, "application/json", itemJson(base, item).toString());
                    }
                } else {
                    StandInServer.fail(exchange, 405, "method not allowed");
                }
            } else {
                StandInServer.fail(exchange, 404, "no cart item " + parts[1]);
            }
        }
    }

    /** fulfillments: the options' links; fulfillments/delivery/{zip}: the districts served there */
    private void fulfillments(HttpExchange exchange, String base, String[] parts) throws IOException, JSONException {
        String store = base.substring(0, base.length() - 1);
        List<String> zips = deliveryZips.get(store.substring(store.lastIndexOf('/') + 1));
        if (parts.length == 1) {
            JSONArray links = new JSONArray().put(link("pickup", base + "fulfillments/pickup"));
            if (zips != null) {
                links.put(link("delivery", base + "fulfillments/delivery/{zipcode}"));
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Links", links).toString());
        } else if (parts.length == 2 && parts[1].equals("pickup")) {
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Name", "pickup")
                    .put("FulfillmentMessage", "Pick up at the store's service desk.")
                    .put("Options", new JSONArray().put(new JSONObject().put("Name", "Service desk")
                            .put("DatesAvailableUri", base + "fulfillments/dates/pickup"))).toString());
        } else if (parts.length == 3 && parts[1].equals("dates")) {
            // the next seven days, each with its times
            JSONArray dates = new JSONArray();
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (int i = 1; i <= 7; i++) {
                String date = day.format(new java.util.Date(System.currentTimeMillis() + i * 86400000L));
                dates.put(new JSONObject().put("Date", date + "T00:00:00").put("TimesAvailableUri", base + "fulfillments/times/" + parts[2] + "/" + date));
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("AvailableDates", dates).toString());
        } else if (parts.length == 4 && parts[1].equals("times")) {
            // two slots a day, not those another shopper holds; the id is the date and hour
            JSONArray times = new JSONArray();
            for (String hour : new String[] {"10", "14"}) {
                String id = parts[3].replace("-", "") + hour;
                if (!slots.containsKey(id)) {
                    int end = Integer.parseInt(hour) + 2;
                    times.put(new JSONObject().put("TimeslotId", id).put("FulfillmentType", parts[2])
                            .put("StartTime", parts[3] + "T" + hour + ":00:00").put("EndTime", parts[3] + "T" + end + ":00:00")
                            .put("ExpiresTime", parts[3] + "T" + hour + ":00:00"));
                }
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("AvailableTimes", times).toString());
        } else if (parts.length == 3 && parts[1].equals("delivery")) {
            JSONArray options = new JSONArray();
            if (zips != null && zips.contains(parts[2])) {
                options.put(new JSONObject().put("Name", "Delivery to " + parts[2]).put("DatesAvailableUri", base + "fulfillments/dates/" + parts[2]));
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Name", "delivery").put("Options", options)
                    .put("FulfillmentMessage", options.length() > 0 ? "" : "No delivery to " + parts[2]).toString());
        } else {
            StandInServer.fail(exchange, 404, "no such fulfillment resource");
        }
    }

    /** checkout (GET, PUT), checkout/order (POST: the order made from the cart), orders (GET), orders/{id} (GET, DELETE cancels) */
    private void checkout(HttpExchange exchange, String base, String[] parts, Shopper shopper) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = String.join("/", parts);
        if (path.equals("checkout") && (method.equals("GET") || method.equals("PUT"))) {
            if (shopper.cart.isEmpty()) {
                StandInServer.send(exchange, 400, "application/json", "{\"Text\":\"Your cart is empty.\"}");
                return;
            }
            JSONArray links = new JSONArray();
            for (String rel : new String[] {"fulfillment", "address.delivery", "address.billing", "payment", "order"}) {
                links.put(link(rel, base + "checkout/" + rel));
            }
            JSONArray invoice = new JSONArray().put(new JSONObject().put("Name", "Subtotal").put("Value", money(total(shopper))));
            if (!shopper.promoCode.isEmpty()) {
                invoice.put(new JSONObject().put("Name", "Promo code " + shopper.promoCode).put("Value", money(-promoCodes.get(shopper.promoCode))));
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Value", money(estimate(shopper)))
                    .put("Invoice", invoice).put("WorkflowLinks", links).put("Messages", new JSONArray()).toString());
        } else if (path.equals("checkout/address.delivery") && method.equals("PUT")) {
            JSONObject address = new JSONObject(StandInServer.body(exchange)).getJSONObject("Address");
            if (address.optString("Line1").trim().isEmpty() || address.optString("City").trim().isEmpty() || address.optString("Zip").trim().isEmpty()) {
                StandInServer.send(exchange, 400, "application/json", "{\"Text\":\"A delivery address needs a street, a city and a zip code.\"}");
            } else {
                shopper.deliveryAddress = address;
                StandInServer.send(exchange, 200, "application/json", "{}");
            }
        } else if (path.equals("checkout/address.billing") && method.equals("PUT")) {
            shopper.billingAddress = new JSONObject(StandInServer.body(exchange));
            StandInServer.send(exchange, 204, null, null);
        } else if (path.equals("checkout/payment") && method.equals("PUT")) {
            // the promo code comes back in the Label of the PromoCode offered; a vendor method is paid on its page
            JSONObject body = new JSONObject(StandInServer.body(exchange));
            String code = body.has("PromoCode") ? body.getJSONObject("PromoCode").optString("Label").trim() : "";
            if (!code.isEmpty() && !promoCodes.containsKey(code)) {
                StandInServer.send(exchange, 400, "application/json", new JSONObject().put("Text", "The promo code " + code + " is not valid.").toString());
                return;
            }
            shopper.promoCode = code;
            shopper.payment = body;
            JSONArray links = new JSONArray();
            for (int i = 0; i < body.getJSONArray("PaymentMethods").length(); i++) {
                JSONObject chosen = body.getJSONArray("PaymentMethods").getJSONObject(i);
                if (chosen.has("SuccessCallbackUri")) {
                    String key = java.util.UUID.randomUUID().toString();
                    payPages.put(key, chosen.put("Amount", money(estimate(shopper))));
                    links.put(link("payment", base + "pay/" + key));
                }
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Links", links).toString());
        } else if (path.equals("checkout/fulfillment") && method.equals("PUT")) {
            JSONObject body = new JSONObject(StandInServer.body(exchange));
            String id = body.getString("TimeslotId");
            Shopper holder = slots.get(id);
            if (holder != null && holder != shopper) {
                StandInServer.send(exchange, 409, "application/json", new JSONObject().put("Messages", new JSONArray()
                        .put(new JSONObject().put("Code", "ShoppingRuleError").put("Text", "This time has just been taken."))).toString());
            } else {
                if (shopper.slot != null) {
                    slots.remove(shopper.slot);
                }
                slots.put(id, shopper);
                shopper.slot = id;
                shopper.fulfillmentType = body.getString("FulfillmentType");
                StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Messages", new JSONArray()).toString());
            }
        } else if (path.equals("checkout/order") && method.equals("POST")) {
            if (shopper.cart.isEmpty() || shopper.slot == null) {
                StandInServer.send(exchange, 400, "application/json", shopper.cart.isEmpty() ? "{\"Text\":\"Your cart is empty.\"}"
                        : "{\"Text\":\"Choose a time for your order.\"}");
                return;
            }
            String id = String.valueOf(nextOrder++);
            JSONArray items = new JSONArray();
            for (Item item : shopper.cart.values()) {
                items.put(itemJson(base, item));
                if (item.sku != null) {
                    shopper.purchased.add(item.sku);
                }
            }
            JSONObject order = new JSONObject().put("OrderId", id).put("Status", "New Order")
                    .put("DatePlaced", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new java.util.Date()))
                    // the slot's id is its date and hour
                    .put("FulfillmentDateTime", shopper.slot.replaceFirst("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)", "$1-$2-$3T$4:00:00"))
                    .put("FulfillmentType", shopper.fulfillmentType).put("ProductTotal", money(total(shopper))).put("OrderTotal", money(estimate(shopper)))
                    .put("ServiceFee", money(0)).put("ServiceFeeName", "Service fee").put("SalesTaxTotal", money(0))
                    .put("DiscountTotal", money(total(shopper) - estimate(shopper))).put("AvailableToEdit", true).put("Items", items)
                    .put("Links", new JSONArray().put(link("self", base + "orders/" + id)));
            shopper.orders.put(id, order);
            shopper.cart.clear();
            shopper.promoCode = "";
            // the order keeps its slot; the next checkout holds another
            shopper.slot = null;
            StandInServer.send(exchange, 201, "application/json", order.toString());
        } else if (path.equals("orders") && method.equals("GET")) {
            JSONArray orders = new JSONArray();
            for (JSONObject order : shopper.orders.values()) {
                orders.put(order);
            }
            StandInServer.send(exchange, 200, "application/json", new JSONObject().put("Orders", orders).toString());
        } else if (parts.length == 2 && parts[0].equals("orders") && shopper.orders.containsKey(parts[1])) {
            JSONObject order = shopper.orders.get(parts[1]);
            if (method.equals("GET")) {
                StandInServer.send(exchange, 200, "application/json", order.toString());
            } else if (method.equals("DELETE") && order.getBoolean("AvailableToEdit")) {
                order.put("Status", "Canceled").put("AvailableToEdit", false);
                StandInServer.send(exchange, 204, null, null);
            } else if (method.equals("DELETE")) {
                StandInServer.send(exchange, 409, "application/json", "[{\"Text\":\"This order can no longer be canceled.\"}]");
            } else {
                StandInServer.fail(exchange, 405, "method not allowed");
            }
        } else {
            StandInServer.fail(exchange, 404, "no such resource " + path);
        }
    }

    /** The cart's total less the promo code's discount. */
    double estimate(Shopper shopper) {
        return Math.max(0, total(shopper) - (shopper.promoCode.isEmpty() ? 0 : promoCodes.get(shopper.promoCode)));
    }

    /**
     * The payment service's page (no token: a web view opens it): pay/{key} offers to pay or cancel;
     * pay/{key}/success and pay/{key}/cancel redirect to the callback the app gave for it.
     */
    private void payPage(HttpExchange exchange, String[] parts) throws IOException, JSONException {
        JSONObject method = payPages.get(parts[2]);
        if (method == null) {
            StandInServer.send(exchange, 404, "text/html", "<html><body>No such payment.</body></html>");
        } else if (parts.length == 3) {
            StandInServer.send(exchange, 200, "text/html", "<html><body><p>Pay " + method.getString("Amount") + "</p>"
                    + "<a href=\"" + parts[2] + "/success\">Pay</a> <a href=\"" + parts[2] + "/cancel\">Cancel</a></body></html>");
        } else {
            payPages.remove(parts[2]);
            exchange.getResponseHeaders().set("Location", method.getString(parts[3].equals("success") ? "SuccessCallbackUri" : "CancelCallbackUri"));
            StandInServer.send(exchange, 302, null, null);
        }
    }

    static void addTo(com.sun.net.httpserver.HttpServer http, StandInServer server) throws IOException {
        ShopService shop = new ShopService(server);
        http.createContext(ROOT, shop);
        http.createContext("/users/userid/", shop.new AddressBookService());
    }

    /** {UserServiceURL}userid/{guid}/chainId/{chain}/addresses?email=: the address book (XML; GET lists, POST adds). */
    final class AddressBookService implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().substring("/users/userid/".length()).split("/");
            AccountService.Account account = AccountService.OF_SERVER.get(server).accountsByGuid.get(parts[0]);
            if (!server.authorized(exchange, "UserApiKey")) {
                StandInServer.fail(exchange, 401, "wrong key");
            } else if (parts.length != 4 || !parts[3].equals("addresses") || account == null
                    || !account.email().equalsIgnoreCase(StandInServer.query(exchange, "email"))) {
                StandInServer.fail(exchange, 404, "no address book here");
            } else if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> body = AccountService.readXml(StandInServer.body(exchange));
                Map<String, String> address = new LinkedHashMap<String, String>();
                Shopper shopper = shopper(parts[0]);
                synchronized (shopper) {
                    address.put("Id", "a" + nextAddress++);
                    for (String field : ADDRESS_FIELDS) {
                        address.put(field, String.valueOf(body.getOrDefault(field, "")));
                    }
                    shopper.addresses.put(address.get("Id"), address);
                    if ("true".equals(body.get("IsDefaultBilling"))) {
                        shopper.defaultBilling = address.get("Id");
                    } else {
                        shopper.defaultShipping = address.get("Id");
                    }
                }
                StandInServer.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><Address><Id>" + address.get("Id") + "</Id></Address>");
            } else {
                Shopper shopper = shopper(parts[0]);
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><AddressBook><DefaultBillingId>")
                        .append(shopper.defaultBilling).append("</DefaultBillingId><DefaultShippingId>").append(shopper.defaultShipping)
                        .append("</DefaultShippingId><Addresses>");
                for (Map<String, String> address : shopper.addresses.values()) {
                    xml.append("<Address>");
                    for (Map.Entry<String, String> field : address.entrySet()) {
                        xml.append('<').append(field.getKey()).append('>').append(StandInServer.escape(field.getValue()))
                                .append("</").append(field.getKey()).append('>');
                    }
                    xml.append("</Address>");
                }
                StandInServer.send(exchange, 200, "text/xml", xml.append("</Addresses></AddressBook>").toString());
            }
        }
    }
}
