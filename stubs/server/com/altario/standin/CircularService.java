// Stand-in for the weekly circular web service (CircularServiceURL): a store's circulars, their pages
// with page images, the items on a page with their hot-spots, the categories with their item counts,
// the items of one category and one item, over the data in stubs/server/data/circulars.txt.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class CircularService implements HttpHandler {

    static final String ROOT = "/circulars/";
    static final int PAGE_WIDTH = 80;
    static final int PAGE_HEIGHT = 100;

    private final StandInServer server;
    final List<Circular> circulars = new ArrayList<Circular>();
    final Map<Long, String> categories = new LinkedHashMap<Long, String>();
    final List<Item> items = new ArrayList<Item>();

    static final class Circular {
        String storeId, code, title;
        Date start, end;
        int pages;
        long pageIdBase;

        boolean current() {
            return end.after(new Date());
        }
    }

    static final class Item {
        String storeId, code, title, brand, description, price;
        int page;
        long id, categoryId;
        int[] area = new int[4];
        Date start, end;
    }

    CircularService(StandInServer server) throws IOException {
        this.server = server;
        BufferedReader in = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/circulars.txt"), StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|");
                if (f[0].equals("circular")) {
                    Circular c = new Circular();
                    c.storeId = f[1];
                    c.code = f[2];
                    c.title = f[3];
                    c.start = day(Integer.parseInt(f[4]), false);
                    c.end = day(Integer.parseInt(f[5]), true);
                    c.pages = Integer.parseInt(f[6]);
                    c.pageIdBase = (circulars.size() + 1) * 100L;
                    circulars.add(c);
                } else if (f[0].equals("category")) {
                    categories.put(Long.parseLong(f[1]), f[2]);
                } else if (f[0].equals("item")) {
                    Item item = new Item();
                    item.storeId = f[1];
                    item.code = f[2];
                    item.page = Integer.parseInt(f[3]);
                    item.id = Long.parseLong(f[4]);
                    item.categoryId = Long.parseLong(f[5]);
                    item.title = f[6];
                    item.brand = f[7];
                    item.description = f[8];
                    item.price = f[9];
                    String[] area = f[10].split(",");
                    for (int i = 0; i < 4; i++) {
                        item.area[i] = Integer.parseInt(area[i]);
                    }
                    item.start = day(Integer.parseInt(f[11]), false);
                    item.end = day(Integer.parseInt(f[12]), true);
                    items.add(item);
                }
            }
        } finally {
            in.close();
        }
    }

    /** The start (00:00:00) or the end (23:59:59) of the day this many days from today. */
    private static Date day(int days, boolean endOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
        calendar.set(Calendar.MINUTE, endOfDay ? 59 : 0);
        calendar.set(Calendar.SECOND, endOfDay ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (p[0].equals("images") && p.length == 2) {
            image(exchange, p[1]);
        } else if (!server.authorized(exchange, "CircularApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
        } else if (p.length < 5 || !p[0].equals("chain") || !p[2].equals("store")
                || !p[1].equals(server.appConfig.get("ChainID")) || !hasStore(p[3])) {
            StandInServer.fail(exchange, 404, "no such chain or store");
        } else {
            route(exchange, p[3], p);
        }
    }

    private void route(HttpExchange exchange, String storeId, String[] p) throws IOException {
        if (p.length == 5 && p[4].equals("circulars")) {
            StringBuilder out = new StringBuilder("[");
            for (Circular c : circulars) {
                if (c.storeId.equals(storeId)) {
                    out.append(out.length() > 1 ? "," : "").append(circularJson(c));
                }
            }
            StandInServer.send(exchange, 200, "application/json", out.append(']').toString());
        } else if (p.length == 5 && p[4].equals("categories")) {
            StringBuilder out = new StringBuilder("[");
            for (Map.Entry<Long, String> category : categories.entrySet()) {
                out.append(out.length() > 1 ? "," : "").append("{\"Id\":").append(category.getKey())
                        .append(",\"Name\":").append(StandInServer.json(category.getValue()))
                        .append(",\"ItemCount\":").append(categoryItems(storeId, category.getKey()).size()).append('}');
            }
            StandInServer.send(exchange, 200, "application/json", out.append(']').toString());
        } else if (p.length == 7 && p[4].equals("categories") && p[6].equals("items")) {
            long categoryId = Long.parseLong(p[5]);
            if (!categories.containsKey(categoryId)) {
                StandInServer.fail(exchange, 404, "no category " + categoryId);
            } else {
                StandInServer.send(exchange, 200, "application/json", itemsJson(categoryItems(storeId, categoryId)));
            }
        } else {
            Circular c = circular(storeId, p[4]);
            if (c == null) {
                StandInServer.fail(exchange, 404, "no circular " + p[4]);
            } else if (p.length == 6 && p[5].equals("pages")) {
                StringBuilder out = new StringBuilder("{\"Id\":").append(StandInServer.json(c.code)).append(",\"Pages\":[");
                for (int n = 1; n <= c.pages; n++) {
                    out.append(n > 1 ? "," : "").append("{\"Id\":").append(c.pageIdBase + n)
                            .append(",\"Number\":").append(n)
                            .append(",\"Title\":").append(StandInServer.json("Page " + n))
                            .append(",\"ImageFile\":").append(StandInServer.json(imageUrl(c.code + "-" + n)))
                            .append(",\"ImageWidth\":").append(PAGE_WIDTH).append(",\"ImageHeight\":").append(PAGE_HEIGHT).append('}');
                }
                StandInServer.send(exchange, 200, "application/json", out.append("]}").toString());
            } else if (p.length == 8 && p[5].equals("pages") && p[7].equals("items")) {
                int n = Integer.parseInt(p[6]);
                if (n < 1 || n > c.pages) {
                    StandInServer.fail(exchange, 404, "no page " + n);
                } else {
                    List<Item> onPage = new ArrayList<Item>();
                    for (Item item : items) {
                        if (item.storeId.equals(storeId) && item.code.equals(c.code) && item.page == n) {
                            onPage.add(item);
                        }
                    }
                    StandInServer.send(exchange, 200, "application/json",
                            "{\"Id\":\"" + (c.pageIdBase + n) + "\",\"Items\":" + itemsJson(onPage) + "}");
                }
            } else if (p.length == 7 && p[5].equals("items")) {
                Item found = null;
                for (Item item : items) {
                    if (item.storeId.equals(storeId) && item.code.equals(c.code) && Long.toString(item.id).equals(p[6])) {
                        found = item;
                    }
                }
                if (found == null) {
                    StandInServer.fail(exchange, 404, "no item " + p[6]);
                } else {
                    StandInServer.send(exchange, 200, "application/json", itemJson(found));
                }
            } else {
                StandInServer.fail(exchange, 404, "no such resource");
            }
        }
    }

    private boolean hasStore(String storeId) {
        for (Circular c : circulars) {
            if (c.storeId.equals(storeId)) {
                return true;
            }
        }
        return false;
    }

    private Circular circular(String storeId, String code) {
        for (Circular c : circulars) {
            if (c.storeId.equals(storeId) && c.code.equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** The items of a category in the store's circulars that are still running. */
    private List<Item> categoryItems(String storeId, long categoryId) {
        List<Item> found = new ArrayList<Item>();
        for (Item item : items) {
            Circular c = circular(storeId, item.code);
            if (item.storeId.equals(storeId) && item.categoryId == categoryId && c != null && c.current()) {
                found.add(item);
            }
        }
        return found;
    }

    private String imageUrl(String name) {
        return server.baseUrl() + ROOT.substring(1) + "images/" + name + ".png";
    }

    private String circularJson(Circular c) {
        return "{\"Id\":" + StandInServer.json(c.code) + ",\"Title\":" + StandInServer.json(c.title)
                + ",\"ImageFile\":" + StandInServer.json(imageUrl(c.code + "-1"))
                + ",\"Thumbnail\":" + StandInServer.json(imageUrl(c.code + "-1"))
                + ",\"RunDate\":{\"DisplayEndDateShort\":" + StandInServer.json(format(c.end, "M/d"))
                + ",\"InternationalStartDate\":" + StandInServer.json(format(c.start, "yyyy-MM-dd HH:mm:ss Z"))
                + ",\"InternationalEndDate\":" + StandInServer.json(format(c.end, "yyyy-MM-dd HH:mm:ss Z")) + "}}";
    }

    private String itemsJson(List<Item> list) {
        StringBuilder out = new StringBuilder("[");
        for (Item item : list) {
            out.append(out.length() > 1 ? "," : "").append(itemJson(item));
        }
        return out.append(']').toString();
    }

    private String itemJson(Item item) {
        return "{\"Id\":" + item.id + ",\"Title\":" + StandInServer.json(item.title)
                + ",\"Brand\":" + StandInServer.json(item.brand)
                + ",\"Description\":" + StandInServer.json(item.description)
                + ",\"PriceString\":" + StandInServer.json(item.price)
                + ",\"CategoryId\":" + item.categoryId
                + ",\"CategoryName\":" + StandInServer.json(categories.get(item.categoryId))
                + ",\"ItemType\":\"Product\""
                + ",\"ImageFile\":" + StandInServer.json(imageUrl("item-" + item.id))
                + ",\"ThumbnailFile\":" + StandInServer.json(imageUrl("item-" + item.id))
                + ",\"AreaCoordinates\":{\"Left\":" + item.area[0] + ",\"Top\":" + item.area[1]
                + ",\"Right\":" + item.area[2] + ",\"Bottom\":" + item.area[3] + "}"
                + ",\"StartDate\":" + StandInServer.json(format(item.start, "yyyy-MM-dd'T'HH:mm:ss"))
                + ",\"EndDate\":" + StandInServer.json(format(item.end, "yyyy-MM-dd'T'HH:mm:ss"))
                + ",\"DisplayEndDateShort\":" + StandInServer.json(format(item.end, "M/d"))
                + ",\"InternationalStartDate\":" + StandInServer.json(format(item.start, "yyyy-MM-dd HH:mm:ss Z"))
                + ",\"InternationalEndDate\":" + StandInServer.json(format(item.end, "yyyy-MM-dd HH:mm:ss Z")) + "}";
    }

    /** The details of the item of that id as a shopping list's <Circular> block carries them after its id, title and category. */
    String detailsXml(String id) {
        for (Item item : items) {
            if (Long.toString(item.id).equals(id)) {
                return "<Description>" + StandInServer.escape(item.description) + "</Description><ThumbnailFile>" + imageUrl("item-" + item.id)
                        + "</ThumbnailFile><ImageFile>" + imageUrl("item-" + item.id) + "</ImageFile><Brand>" + StandInServer.escape(item.brand)
                        + "</Brand><PriceString>" + StandInServer.escape(item.price) + "</PriceString><DisplayEndDateShort>" + format(item.end, "M/d")
                        + "</DisplayEndDateShort><InternationalEndDate>" + format(item.end, "yyyy-MM-dd HH:mm:ss Z")
                        + "</InternationalEndDate><InternationalStartDate>" + format(item.start, "yyyy-MM-dd HH:mm:ss Z")
                        + "</InternationalStartDate><StartDate>" + format(item.start, "yyyy-MM-dd'T'HH:mm:ss") + "</StartDate>";
            }
        }
        return "";
    }

    /** A small page-sized PNG in a colour taken from its name, made on request. */
    private void image(HttpExchange exchange, String file) throws IOException {
        if (!file.endsWith(".png")) {
            StandInServer.fail(exchange, 404, "no image " + file);
            return;
        }
        BufferedImage image = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(file.hashCode() | 0x404040).getRGB();
        for (int y = 0; y < PAGE_HEIGHT; y++) {
            for (int x = 0; x < PAGE_WIDTH; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        OutputStream out = exchange.getResponseBody();
        png.writeTo(out);
        out.close();
    }
}
