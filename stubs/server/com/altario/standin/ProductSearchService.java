// Stand-in for the product search API the barcode scanner looks products up on
// (ProductSearchServiceURL): GET store/{pseudo store id}/sku/{upc} answers the products of that
// store with that UPC, as the JSON array that WebServiceManagerProductApi reads into
// scan.model.Product ([] when there is none). Seeded from data/products.txt.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProductSearchService implements HttpHandler {

    static final String ROOT = "/api/productsearch/v1/";

    private final StandInServer server;
    private final List<String[]> products = new ArrayList<String[]>();

    ProductSearchService(StandInServer server) throws IOException {
        this.server = server;
        BufferedReader in = new BufferedReader(new InputStreamReader(
                ProductSearchService.class.getResourceAsStream("/standin/products.txt"), StandardCharsets.UTF_8));
        try {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("product|")) {
                    products.add(line.split("\\|", -1));
                }
            }
        } finally {
            in.close();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/", -1);
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (!server.authorized(exchange, "ProductApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
        } else if (parts.length != 4 || !parts[0].equals("store") || !parts[2].equals("sku")) {
            StandInServer.fail(exchange, 404, "no such resource");
        } else {
            StringBuilder out = new StringBuilder("[");
            for (String[] p : products) {
                if (p[1].equals(parts[3]) && Arrays.asList(p[2].split(",")).contains(parts[1])) {
                    out.append(out.length() > 1 ? "," : "").append("{\"id\":").append(p[3]).append(",\"categoryId\":").append(p[4])
                            .append(",\"upc\":").append(StandInServer.json(p[1])).append(",\"name\":").append(StandInServer.json(p[5]))
                            .append(",\"brand\":").append(StandInServer.json(p[6])).append(",\"description\":").append(StandInServer.json(p[7]))
                            .append(",\"size\":").append(StandInServer.json(p[8])).append(",\"price\":").append(StandInServer.json(p[9]))
                            .append('}');
                }
            }
            StandInServer.send(exchange, 200, "application/json", out.append(']').toString());
        }
    }

    /** The details of the product of that id as a shopping list's <Product> block carries them besides its id, name and size. */
    String detailsXml(String id) {
        for (String[] p : products) {
            if (p[3].equals(id)) {
                return "<SKU>" + p[1] + "</SKU><Brand>" + StandInServer.escape(p[6]) + "</Brand><Description>" + StandInServer.escape(p[7])
                        + "</Description><Price>" + StandInServer.escape(p[9]) + "</Price>";
            }
        }
        return "";
    }
}
