// Stand-in for the proximity service (the app configuration's ProximityServiceURL) of the beacon
// module: the chain's stores around a location with their region and beacon settings, a store's
// beacon, and the notification for a user entering a store's region or coming near a beacon. The
// stores and their places are those of the store locator (stores.properties); the proximity
// settings and the notifications are read from data/proximity.properties.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

final class ProximityService implements HttpHandler {

    static final String ROOT = "/proximity/1.0/";

    private final StandInServer server;
    private final StoreService storeLocator;
    private final Properties data;

    ProximityService(StandInServer server) throws IOException {
        this.server = server;
        this.storeLocator = new StoreService(server);
        this.data = StandInServer.load("proximity.properties");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String resource = exchange.getRequestURI().getPath().substring(ROOT.length());
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (!server.authorized(exchange, "ProximityApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
        } else if ("stores".equals(resource)) {
            stores(exchange);
        } else if ("beacon".equals(resource)) {
            String[] beacon = setting(StandInServer.query(exchange, "storeId"), "beacon", "").split("/");
            if (beacon.length != 4) {
                StandInServer.fail(exchange, 404, "no beacon in that store");
            } else {
                StandInServer.send(exchange, 200, "application/json", "{\"uuid\":" + StandInServer.json(beacon[0])
                        + ",\"major\":" + beacon[1] + ",\"minor\":" + beacon[2] + ",\"proximity\":" + beacon[3] + "}");
            }
        } else if ("notification".equals(resource)) {
            notification(exchange);
        } else {
            StandInServer.fail(exchange, 404, "no such resource");
        }
    }

    /** stores?chainId=&latitude=&longitude=&radius= (km): the chain's stores within the radius, nearest first. */
    private void stores(HttpExchange exchange) throws IOException {
        final double latitude, longitude, radius;
        try {
            latitude = Double.parseDouble(StandInServer.query(exchange, "latitude"));
            longitude = Double.parseDouble(StandInServer.query(exchange, "longitude"));
            radius = Double.parseDouble(StandInServer.query(exchange, "radius"));
        } catch (RuntimeException e) {
            StandInServer.fail(exchange, 400, "bad latitude, longitude or radius");
            return;
        }
        String chainId = StandInServer.query(exchange, "chainId");
        List<StoreService.Store> near = new ArrayList<StoreService.Store>();
        for (StoreService.Store store : storeLocator.stores.values()) {
            if (store.chainId.equals(chainId) && distance(store, latitude, longitude) <= radius) {
                near.add(store);
            }
        }
        Collections.sort(near, new Comparator<StoreService.Store>() {
            @Override
            public int compare(StoreService.Store a, StoreService.Store b) {
                return Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude));
            }
        });
        StringBuilder out = new StringBuilder("{\"stores\":[");
        String separator = "";
        for (StoreService.Store store : near) {
            out.append(separator).append("{\"store\":{\"chainId\":").append(StandInServer.json(store.chainId))
                    .append(",\"storeId\":").append(StandInServer.json(store.storeId))
                    .append(",\"latitude\":").append(store.latitude).append(",\"longitude\":").append(store.longitude)
                    .append(",\"radius\":").append(setting(store.storeId, "radius", "100"))
                    .append(",\"geoEnabled\":").append(setting(store.storeId, "geo", "false"))
                    .append(",\"beaconEnabled\":").append(data.containsKey("store." + store.storeId + ".beacon")).append("}}");
            separator = ",";
        }
        StandInServer.send(exchange, 200, "application/json", out.append("]}").toString());
    }

    /**
     * notification?userId=&chainId=&storeId= (entering a store's region) or
     * notification?major=&minor=&uuid=&userId= (near a beacon): the user's own notification there,
     * else the one for everyone; 404 when there is none.
     */
    private void notification(HttpExchange exchange) throws IOException {
        String storeId = StandInServer.query(exchange, "storeId");
        String uuid = StandInServer.query(exchange, "uuid");
        String where = storeId != null ? "store" : "beacon";
        String place = storeId != null ? storeId
                : uuid + "/" + StandInServer.query(exchange, "major") + "/" + StandInServer.query(exchange, "minor");
        if (storeId == null && uuid == null) {
            StandInServer.fail(exchange, 400, "no store or beacon given");
            return;
        }
        StoreService.Store store = storeId == null ? null : storeLocator.stores.get(storeId);
        if (storeId != null && (store == null || !store.chainId.equals(StandInServer.query(exchange, "chainId")))) {
            StandInServer.fail(exchange, 404, "no store " + storeId + " in that chain");
            return;
        }
        String user = StandInServer.query(exchange, "userId");
        String found = null;
        for (String id : data.getProperty("notifications").split(",")) {
            String key = "notification." + id + ".";
            String forUser = data.getProperty(key + "user");
            if (place.equalsIgnoreCase(data.getProperty(key + where, ""))
                    && (forUser == null ? found == null : forUser.equals(user))) {
                found = id;
            }
        }
        if (found == null) {
            StandInServer.fail(exchange, 404, "no notification there");
            return;
        }
        String key = "notification." + found + ".";
        String[] circular = data.getProperty(key + "circular", "").split("/");
        StandInServer.send(exchange, 200, "application/json", "{\"notificationId\":" + StandInServer.json(found)
                + ",\"message\":" + StandInServer.json(data.getProperty(key + "message"))
                + ",\"notificationContent\":{\"type\":" + StandInServer.json(data.getProperty(key + "type"))
                + ",\"id\":" + StandInServer.json(data.getProperty(key + "id"))
                + (circular.length < 2 ? "" : ",\"circular\":{\"id\":" + StandInServer.json(circular[0])
                        + ",\"page\":" + StandInServer.json(circular[1]) + "}") + "}}");
    }

    private String setting(String storeId, String name, String otherwise) {
        return data.getProperty("store." + storeId + "." + name, otherwise);
    }

    private static double distance(StoreService.Store store, double latitude, double longitude) {
        return StoreService.distance(latitude, longitude, store.latitude, store.longitude, true);
    }
}
