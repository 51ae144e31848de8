// Stand-in for the chain's recipe web service (RecipesServiceURL): recipe categories, category and
// recipe search, the recipes of a category, recipe details and e-mailing a recipe, in the XML that
// the app's Recipes* parsers and RecipeDetailsParser read. Categories and recipes are seeded from
// data/recipes.txt; recipe images are small PNGs made here; sent e-mails are kept for tests to see.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class RecipesService implements HttpHandler {

    static final String ROOT = "/recipes/";

    static final class Category {
        long id;
        Category parent;
        String name;
        final List<Category> subcategories = new ArrayList<Category>();
    }

    static final class Recipe {
        long id;
        Category category;
        String name, servings, preparationTime, cookTime, nutritionHtml, colour;
        final List<String> tags = new ArrayList<String>();
        final List<String[]> ingredients = new ArrayList<String[]>();
        final List<String[]> steps = new ArrayList<String[]>();
    }

    private static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final StandInServer server;
    private final Map<Long, Category> categories = new LinkedHashMap<Long, Category>();
    private final Map<Long, Recipe> recipes = new LinkedHashMap<Long, Recipe>();

    RecipesService(StandInServer server) throws IOException {
        this.server = server;
        SENT.clear();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                RecipesService.class.getResourceAsStream("/standin/recipes.txt"), StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\|", -1);
                if (f[0].equals("category")) {
                    Category category = new Category();
                    category.id = Long.parseLong(f[1]);
                    category.name = f[3];
                    if (!f[2].isEmpty()) {
                        category.parent = categories.get(Long.parseLong(f[2]));
                        category.parent.subcategories.add(category);
                    }
                    categories.put(category.id, category);
                } else if (f[0].equals("recipe")) {
                    Recipe recipe = new Recipe();
                    recipe.id = Long.parseLong(f[1]);
                    recipe.category = categories.get(Long.parseLong(f[2]));
                    recipe.name = f[3];
                    recipe.servings = f[4];
                    recipe.preparationTime = f[5];
                    recipe.cookTime = f[6];
                    recipe.nutritionHtml = f[7];
                    for (String tag : f[8].split(",")) {
                        if (!tag.trim().isEmpty()) {
                            recipe.tags.add(tag.trim());
                        }
                    }
                    recipe.colour = f[9];
                    recipes.put(recipe.id, recipe);
                } else if (f[0].equals("ingredient")) {
                    recipes.get(Long.parseLong(f[1])).ingredients.add(new String[] {f[2], f[3], f[4], f[5], f[6]});
                } else if (f[0].equals("step")) {
                    recipes.get(Long.parseLong(f[1])).steps.add(new String[] {f[2], f[3]});
                }
            }
        } finally {
            in.close();
        }
    }

    /** The recipe e-mail requests received (their XML bodies), oldest first. */
    public static List<String> sentEmails() {
        return new ArrayList<String>(SENT);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(ROOT.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        String method = exchange.getRequestMethod();
        if (parts.length == 2 && parts[0].equals("images") && "GET".equals(method)) {
            image(exchange, parts[1]);
            return;
        }
        if (parts.length < 2 || !parts[0].equalsIgnoreCase("chain")) {
            StandInServer.fail(exchange, 404, "no such resource");
            return;
        }
        if (!server.authorized(exchange, "RecipesApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
            return;
        }
        if (!parts[1].equals(server.appConfig.get("ChainID"))) {
            StandInServer.fail(exchange, 404, "no chain " + parts[1]);
            return;
        }
        String resource = parts.length > 2 ? parts[2].toLowerCase(Locale.US) : "";
        if ("PUT".equals(method) && parts.length == 5 && resource.equals("recipe") && parts[4].equalsIgnoreCase("email")) {
            email(exchange, parts[3]);
        } else if (!"GET".equals(method)) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (parts.length == 2) {
            search(exchange, query);
        } else if (parts.length == 3 && resource.equals("categories")) {
            categories(exchange, query.get("q"));
        } else if (parts.length == 4 && resource.equals("category")) {
            Category category = categories.get(number(parts[3]));
            if (category == null) {
                StandInServer.fail(exchange, 404, "no category " + parts[3]);
                return;
            }
            List<Recipe> found = new ArrayList<Recipe>();
            for (Recipe recipe : recipes.values()) {
                if (within(recipe, category)) {
                    found.add(recipe);
                }
            }
            StandInServer.xml(exchange, 200, recipeList(found));
        } else if (parts.length == 4 && resource.equals("recipe")) {
            Recipe recipe = recipes.get(number(parts[3]));
            if (recipe == null) {
                StandInServer.fail(exchange, 404, "no recipe " + parts[3]);
            } else {
                StandInServer.xml(exchange, 200, details(recipe, baseUrl()));
            }
        } else {
            StandInServer.fail(exchange, 404, "no such resource");
        }
    }

    private String baseUrl() {
        return server.baseUrl() + ROOT.substring(1);
    }

    /** GET Chain/{c}/Categories[?q=]: the category tree, or only the categories with recipes matching q, with counts. */
    private void categories(HttpExchange exchange, String q) throws IOException {
        StringBuilder out = new StringBuilder("<Categories>");
        for (Category category : categories.values()) {
            if (category.parent == null) {
                int count = count(category, q);
                if (q == null || count > 0) {
                    out.append("<Category><Id>").append(category.id).append("</Id><Name>").append(StandInServer.escape(category.name))
                            .append("</Name><RecipeCount>").append(count).append("</RecipeCount><Subcategories>");
                    for (Category sub : category.subcategories) {
                        int subCount = count(sub, q);
                        if (q == null || subCount > 0) {
                            out.append("<Category><Id>").append(sub.id).append("</Id><Name>").append(StandInServer.escape(sub.name))
                                    .append("</Name><RecipeCount>").append(subCount).append("</RecipeCount></Category>");
                        }
                    }
                    out.append("</Subcategories></Category>");
                }
            }
        }
        StandInServer.xml(exchange, 200, out.append("</Categories>").toString());
    }

    /** GET Chain/{c}?q=&category=&start=&items=: the recipes matching q in the category, one page of them. */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        Category category = query.containsKey("category") ? categories.get(number(query.get("category"))) : null;
        if (query.containsKey("category") && category == null) {
            StandInServer.fail(exchange, 404, "no category " + query.get("category"));
            return;
        }
        List<Recipe> found = new ArrayList<Recipe>();
        for (Recipe recipe : recipes.values()) {
            if ((category == null || within(recipe, category)) && matches(recipe, query.get("q"))) {
                found.add(recipe);
            }
        }
        int start = Math.min(found.size(), query.containsKey("start") ? (int) number(query.get("start")) : 0);
        int items = query.containsKey("items") ? (int) number(query.get("items")) : found.size();
        List<Recipe> page = found.subList(start, Math.min(found.size(), start + Math.max(0, items)));
        StandInServer.xml(exchange, 200, "<RecipeSearch><Total>" + found.size() + "</Total>" + recipeList(page) + "</RecipeSearch>");
    }

    /** PUT chain/{c}/recipe/{id}/email: records the request when it names a known recipe and a recipient. */
    private void email(HttpExchange exchange, String id) throws IOException {
        String body = StandInServer.body(exchange);
        if (recipes.get(number(id)) == null) {
            StandInServer.fail(exchange, 404, "no recipe " + id);
            return;
        }
        Matcher recipient = Pattern.compile("<Recipient>([^<]+@[^<]+)</Recipient>").matcher(body);
        if (!recipient.find()) {
            StandInServer.fail(exchange, 400, "no recipient");
            return;
        }
        SENT.add(body);
        StandInServer.xml(exchange, 200, "<Email><Recipe>" + number(id) + "</Recipe><Recipient>" + recipient.group(1) + "</Recipient></Email>");
    }

    private String recipeList(List<Recipe> list) {
        StringBuilder out = new StringBuilder("<Recipes>");
        for (Recipe recipe : list) {
            Category category = recipe.category;
            out.append("<Recipe><Id>").append(recipe.id).append("</Id><Name>").append(StandInServer.escape(recipe.name))
                    .append("</Name><ThumbnailImage>").append(baseUrl()).append("images/").append(recipe.id).append("-thumb.png")
                    .append("</ThumbnailImage><Categories><Category><Id>").append(category.id).append("</Id><Name>")
                    .append(StandInServer.escape(category.name)).append("</Name>");
            if (category.parent != null) {
                out.append("<Parent><Id>").append(category.parent.id).append("</Id><Name>").append(StandInServer.escape(category.parent.name))
                        .append("</Name></Parent>");
            }
            out.append("</Category></Categories></Recipe>");
        }
        return out.append("</Recipes>").toString();
    }

    private static String details(Recipe recipe, String base) {
        StringBuilder out = new StringBuilder("<Recipe><Id>").append(recipe.id).append("</Id><Name>").append(StandInServer.escape(recipe.name))
                .append("</Name><Image>").append(base).append("images/").append(recipe.id).append(".png</Image><Directions>");
        for (String[] step : recipe.steps) {
            out.append("<Direction><Number>").append(step[0]).append("</Number><Directions>").append(StandInServer.escape(step[1]))
                    .append("</Directions></Direction>");
        }
        out.append("</Directions><Ingredients>");
        for (String[] ingredient : recipe.ingredients) {
            out.append("<Ingredient><Id>").append(ingredient[0]).append("</Id><Order>").append(ingredient[1])
                    .append("</Order><Measurement>").append(StandInServer.escape(ingredient[2])).append("</Measurement><MeasurementType>")
                    .append(StandInServer.escape(ingredient[3])).append("</MeasurementType><Name>").append(StandInServer.escape(ingredient[4]))
                    .append("</Name></Ingredient>");
        }
        out.append("</Ingredients><NutritionalInfo><FactsHtml><![CDATA[").append(recipe.nutritionHtml)
                .append("]]></FactsHtml></NutritionalInfo><Servings>").append(StandInServer.escape(recipe.servings)).append("</Servings><Tags>");
        for (String tag : recipe.tags) {
            out.append("<Tag>").append(StandInServer.escape(tag)).append("</Tag>");
        }
        return out.append("</Tags><Time><PreparationTime>").append(StandInServer.escape(recipe.preparationTime))
                .append("</PreparationTime><CookTime>").append(StandInServer.escape(recipe.cookTime)).append("</CookTime></Time></Recipe>")
                .toString();
    }

    /** GET images/{recipe id}[-thumb].png: an 8x8 PNG in the recipe's colour. */
    private void image(HttpExchange exchange, String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)(-thumb)?\\.png").matcher(name);
        Recipe recipe = m.matches() ? recipes.get(Long.parseLong(m.group(1))) : null;
        if (recipe == null) {
            StandInServer.fail(exchange, 404, "no image " + name);
            return;
        }
        int rgb = Integer.parseInt(recipe.colour, 16);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
        for (int y = 0; y < 8; y++) {
            deflate.write(0);
            for (int x = 0; x < 8; x++) {
                deflate.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        deflate.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        byte[] bytes = png.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static boolean within(Recipe recipe, Category category) {
        return recipe.category == category || recipe.category.parent == category;
    }

    private int count(Category category, String q) {
        int count = 0;
        for (Recipe recipe : recipes.values()) {
            if (within(recipe, category) && matches(recipe, q)) {
                count++;
            }
        }
        return count;
    }

    /** Every word of q is found in the recipe's name, an ingredient or a tag; no q matches all. */
    private static boolean matches(Recipe recipe, String q) {
        if (q == null) {
            return true;
        }
        StringBuilder text = new StringBuilder(recipe.name);
        for (String[] ingredient : recipe.ingredients) {
            text.append(' ').append(ingredient[4]);
        }
        for (String tag : recipe.tags) {
            text.append(' ').append(tag);
        }
        String haystack = text.toString().toLowerCase(Locale.US);
        for (String word : q.toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
