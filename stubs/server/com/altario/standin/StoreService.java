// Stand-in for the chain's store locator service (StoreLocatorServiceURL): store searches by
// region and city, by latitude and longitude, and by zip code, store details, and the store a user
// shops at. The stores are read from data/stores.properties; distances are great-circle distances
// in the unit asked for, and the radius and the queried service (mwgservice) filter the results.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class StoreService implements HttpHandler {

    /** One store of the data file. */
    static final class Store {
        String chainId, storeId, pseudoId, name, address, city, state, zip, phone, hours;
        double latitude, longitude;
        List<String> services = new ArrayList<String>();
        /** Service name to the pseudo id it names (the store's own one, or its sister store's). */
        Map<String, String> mwgServices = new LinkedHashMap<String, String>();
    }

    private final StandInServer server;
    final Map<String, Store> stores = new LinkedHashMap<String, Store>();
    /** User guid to the store id the user shops at. */
    final Map<String, String> userStores = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    StoreService(StandInServer server) throws IOException {
        this.server = server;
        Properties data = StandInServer.load("stores.properties");
        for (String id : data.getProperty("stores").split(",")) {
            String key = "store." + id.trim() + ".";
            Store store = new Store();
            store.storeId = id.trim();
            store.chainId = data.getProperty(key + "chain");
            store.pseudoId = data.getProperty(key + "pseudo");
            store.name = data.getProperty(key + "name");
            store.address = data.getProperty(key + "address");
            store.city = data.getProperty(key + "city");
            store.state = data.getProperty(key + "state");
            store.zip = data.getProperty(key + "zip");
            store.phone = data.getProperty(key + "phone");
            store.hours = data.getProperty(key + "hours");
            store.latitude = Double.parseDouble(data.getProperty(key + "lat"));
            store.longitude = Double.parseDouble(data.getProperty(key + "lng"));
            store.services.addAll(Arrays.asList(data.getProperty(key + "services").split(",")));
            for (String service : data.getProperty(key + "mwg").split(",")) {
                String[] nameAndId = service.split(":");
                store.mwgServices.put(nameAndId[0], nameAndId.length > 1 ? nameAndId[1] : store.pseudoId);
            }
            stores.put(store.storeId, store);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // stores/chain/{chain}/{kind}/{value}/... ; the path comes decoded
        String[] path = exchange.getRequestURI().getPath().substring("/stores/".length()).split("/");
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (!server.authorized(exchange, "StoreApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
        } else if (path.length < 4 || !"chain".equals(path[0])) {
            StandInServer.fail(exchange, 404, "no such resource");
        } else if ("store".equals(path[2])) {
            Store store = stores.get(path[3]);
            if (store == null || !store.chainId.equals(path[1])) {
                StandInServer.fail(exchange, 404, "no store " + path[3]);
            } else if (path.length == 6 && "user".equals(path[4])) {
                userStores.put(path[5], store.storeId);
                StandInServer.send(exchange, 200, "application/json", "{\"StoreId\":" + StandInServer.json(store.storeId)
                        + ",\"UserId\":" + StandInServer.json(path[5]) + "}");
            } else if (path.length == 4) {
                StandInServer.send(exchange, 200, "application/json", details(store));
            } else {
                StandInServer.fail(exchange, 404, "no such resource");
            }
        } else {
            search(exchange, path);
        }
    }

    /** region/{r}/city/{c}, latlong/{lat},{lng} or zip/{zip}, then radius/{r}/unit/{u}/page/{p}/size/{s}. */
    private void search(HttpExchange exchange, String[] path) throws IOException {
        Map<String, String> parts = new LinkedHashMap<String, String>();
        for (int i = 2; i + 1 < path.length; i += 2) {
            parts.put(path[i], path[i + 1]);
        }
        String service = StandInServer.query(exchange, "mwgservice");
        List<Store> candidates = new ArrayList<Store>();
        for (Store store : stores.values()) {
            if (store.chainId.equals(path[1]) && (service == null || service.isEmpty() || store.mwgServices.containsKey(service))) {
                candidates.add(store);
            }
        }
        double[] center;
        try {
            if (parts.containsKey("latlong")) {
                String[] latLng = parts.get("latlong").split(",");
                center = new double[] {Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
            } else if (parts.containsKey("region") && parts.containsKey("city")) {
                // a city search: the stores of that city, around the middle of all its stores
                List<Store> inCity = new ArrayList<Store>();
                for (Store store : stores.values()) {
                    if (store.city.equalsIgnoreCase(parts.get("city")) && store.state.equalsIgnoreCase(parts.get("region"))) {
                        inCity.add(store);
                    }
                }
                candidates.retainAll(inCity);
                center = middle(inCity);
            } else if (parts.containsKey("zip")) {
                List<Store> inZip = new ArrayList<Store>();
                for (Store store : stores.values()) {
                    if (store.zip.equals(parts.get("zip"))) {
                        inZip.add(store);
                    }
                }
                center = middle(inZip);
            } else {
                StandInServer.fail(exchange, 400, "no search given");
                return;
            }
        } catch (RuntimeException e) {
            StandInServer.fail(exchange, 400, "bad search " + e.getMessage());
            return;
        }
        double radius;
        int page, size;
        try {
            radius = Double.parseDouble(parts.get("radius"));
            page = Integer.parseInt(parts.get("page"));
            size = Integer.parseInt(parts.get("size"));
        } catch (RuntimeException e) {
            StandInServer.fail(exchange, 400, "bad radius, page or size");
            return;
        }
        boolean kilometres = "km".equalsIgnoreCase(parts.get("unit"));
        final Map<Store, Double> found = new LinkedHashMap<Store, Double>();
        if (center != null) {
            for (Store store : candidates) {
                double distance = distance(center[0], center[1], store.latitude, store.longitude, kilometres);
                if (distance <= radius) {
                    found.put(store, distance);
                }
            }
        }
        List<Store> sorted = new ArrayList<Store>(found.keySet());
        Collections.sort(sorted, new Comparator<Store>() {
            @Override
            public int compare(Store a, Store b) {
                return Double.compare(found.get(a), found.get(b));
            }
        });
        int from = Math.min(sorted.size(), Math.max(0, (page - 1) * size));
        List<Store> onPage = sorted.subList(from, Math.min(sorted.size(), from + size));
        if (onPage.isEmpty()) {
            StandInServer.fail(exchange, 404, "no stores found");
            return;
        }
        StringBuilder out = new StringBuilder("{\"Stores\":[");
        String separator = "";
        for (Store store : onPage) {
            out.append(separator).append("{\"ChainId\":").append(StandInServer.json(store.chainId))
                    .append(",\"StoreId\":").append(StandInServer.json(store.storeId))
                    .append(",\"PseudoStoreId\":").append(StandInServer.json(store.pseudoId))
                    .append(",\"Name\":").append(StandInServer.json(store.name))
                    .append(",\"MwgServices\":").append(mwgServices(store))
                    .append(",\"Schedule\":").append(StandInServer.json(store.hours))
                    .append(",\"Address\":").append(address(store))
                    .append(",\"Phone\":").append(StandInServer.json(store.phone))
                    .append(",\"Distance\":").append(Math.round(found.get(store) * 100) / 100.0)
                    .append(",\"Latitude\":").append(store.latitude)
                    .append(",\"Longitude\":").append(store.longitude).append('}');
            separator = ",";
        }
        StandInServer.send(exchange, 200, "application/json", out.append("]}").toString());
    }

    /** The details of one store, as StoreDetailsParser reads them: the store itself is a section. */
    private String details(Store store) {
        StringBuilder services = new StringBuilder("[");
        String separator = "";
        for (String service : store.services) {
            services.append(separator).append("{\"Name\":").append(StandInServer.json(service)).append('}');
            separator = ",";
        }
        return "{\"ChainId\":" + StandInServer.json(store.chainId)
                + ",\"StoreId\":" + StandInServer.json(store.storeId)
                + ",\"PseudoStoreId\":" + StandInServer.json(store.pseudoId)
                + ",\"Services\":" + services.append(']')
                + ",\"MwgServices\":" + mwgServices(store)
                + ",\"Sections\":[{\"TypeIdentifier\":\"Store\",\"Name\":" + StandInServer.json(store.name)
                + ",\"Schedule\":" + StandInServer.json(store.hours)
                + ",\"Phone\":" + StandInServer.json(store.phone)
                + ",\"Address\":" + address(store)
                + ",\"Latitude\":" + store.latitude + ",\"Longitude\":" + store.longitude + "}]}";
    }

    /** Each service with the address of the store it names; the pseudo id goes in "strid". */
    private String mwgServices(Store store) {
        StringBuilder out = new StringBuilder("[");
        String separator = "";
        for (Map.Entry<String, String> service : store.mwgServices.entrySet()) {
            out.append(separator).append("{\"ServiceName\":").append(StandInServer.json(service.getKey()))
                    .append(",\"Uri\":").append(StandInServer.json(server.baseUrl() + "stores/?strid=" + service.getValue())).append('}');
            separator = ",";
        }
        return out.append(']').toString();
    }

    private static String address(Store store) {
        return "{\"Address1\":" + StandInServer.json(store.address) + ",\"City\":" + StandInServer.json(store.city)
                + ",\"State\":" + StandInServer.json(store.state) + ",\"PostalCode\":" + StandInServer.json(store.zip) + "}";
    }

    private static double[] middle(List<Store> stores) {
        if (stores.isEmpty()) {
            return null;
        }
        double latitude = 0, longitude = 0;
        for (Store store : stores) {
            latitude += store.latitude;
            longitude += store.longitude;
        }
        return new double[] {latitude / stores.size(), longitude / stores.size()};
    }

    /** Great-circle distance in miles, or in kilometres. */
    static double distance(double lat1, double lng1, double lat2, double lng2, boolean kilometres) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (kilometres ? 6371.0 : 3958.8) * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
