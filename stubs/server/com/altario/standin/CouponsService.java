// Stand-in for the chain's digital coupons web service (CouponsServiceURL): the chain's coupons and
// the coupons loaded on each loyalty card, held in memory and seeded from data/coupons.properties,
// in the XML that the app's CouponsListParser reads and DigitalCouponManager writes.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CouponsService implements HttpHandler {

    static final String ROOT = "/coupons/";

    private static final Pattern COUPON_ID = Pattern.compile("<CouponId>\\s*([^<]*?)\\s*</CouponId>");

    private static CouponsService latest;

    private final StandInServer server;
    /** chain id, then coupon id, then brand|name|summary|value|expiration|category|target. */
    private final Map<String, Map<String, String[]>> coupons = new LinkedHashMap<String, Map<String, String[]>>();
    private final Map<String, Set<String>> cards = new LinkedHashMap<String, Set<String>>();

    CouponsService(StandInServer server) throws IOException {
        this.server = server;
        Properties data = StandInServer.load("coupons.properties");
        for (String key : new TreeSet<String>(data.stringPropertyNames())) {
            String[] k = key.split("\\.");
            if (k[0].equals("coupon")) {
                chain(k[1]).put(k[2], data.getProperty(key).split("\\|", -1));
            } else if (k[0].equals("card")) {
                for (String id : data.getProperty(key).split(",")) {
                    card(k[1]).add(id.trim());
                }
            }
        }
        latest = this;
    }

    /** The service of the server started last, for tests that look at what it holds. */
    public static CouponsService latest() {
        return latest;
    }

    /** The ids of the coupons loaded on the card. */
    public synchronized Set<String> card(String fsn) {
        Set<String> card = cards.get(fsn);
        if (card == null) {
            card = new LinkedHashSet<String>();
            cards.put(fsn, card);
        }
        return card;
    }

    private Map<String, String[]> chain(String chainId) {
        Map<String, String[]> chain = coupons.get(chainId);
        if (chain == null) {
            chain = new LinkedHashMap<String, String[]>();
            coupons.put(chainId, chain);
        }
        return chain;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            route(exchange);
        }
    }

    // {chain}[/fsn/{fsn}]?filterBy=all|available, {chain}/fsn/{fsn}/value?filterBy=oncard, PUT {chain}/{fsn}
    private void route(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/", -1);
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Map<String, String[]> chain = coupons.get(p[0]);
        boolean perCard = p.length >= 3 && p[1].equals("fsn") && !p[2].isEmpty();
        if (!server.authorized(exchange, "CouponsApiKey")) {
            StandInServer.fail(exchange, 401, "wrong key");
        } else if (chain == null) {
            StandInServer.fail(exchange, 404, "no coupons for chain " + p[0]);
        } else if ("PUT".equals(exchange.getRequestMethod()) && p.length == 2) {
            clip(exchange, chain, p[1]);
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (p.length == 1 || (perCard && p.length == 3)) {
            Set<String> card = perCard ? card(p[2]) : new LinkedHashSet<String>();
            boolean availableOnly = query.contains("filterBy=available");
            StringBuilder out = new StringBuilder("<CouponsList><Coupons>");
            for (Map.Entry<String, String[]> coupon : chain.entrySet()) {
                boolean taken = card.contains(coupon.getKey());
                if (!(availableOnly && taken)) {
                    out.append(couponXml(coupon.getKey(), coupon.getValue(), taken));
                }
            }
            StandInServer.xml(exchange, 200, out.append("</Coupons></CouponsList>").toString());
        } else if (perCard && p.length == 4 && p[3].equals("value") && query.contains("filterBy=oncard")) {
            double value = 0;
            for (String id : card(p[2])) {
                value += chain.containsKey(id) ? Double.parseDouble(chain.get(id)[3]) : 0;
            }
            StandInServer.xml(exchange, 200, String.format(Locale.US, "<CouponsValue><Value>%.2f</Value><ValueFormatted>$%.2f</ValueFormatted></CouponsValue>", value, value));
        } else {
            StandInServer.fail(exchange, 404, "no such resource");
        }
    }

    /** Loads the coupons the body names onto the card; an unknown coupon loads none of them. */
    private void clip(HttpExchange exchange, Map<String, String[]> chain, String fsn) throws IOException {
        Set<String> ids = new LinkedHashSet<String>();
        for (Matcher m = COUPON_ID.matcher(StandInServer.body(exchange)); m.find(); ) {
            ids.add(m.group(1));
        }
        if (fsn.isEmpty() || ids.isEmpty()) {
            StandInServer.fail(exchange, 400, "a card and a coupon are needed");
        } else if (!chain.keySet().containsAll(ids)) {
            StandInServer.fail(exchange, 404, "no such coupon");
        } else {
            card(fsn).addAll(ids);
            StandInServer.xml(exchange, 200, "<Coupons>" + ids.size() + "</Coupons>");
        }
    }

    /** The coupons on the card, as the shopping-list service lists them ("" for no card). */
    synchronized String onCardXml(String chainId, String fsn) {
        if (fsn.isEmpty() || !coupons.containsKey(chainId)) {
            return "";
        }
        StringBuilder out = new StringBuilder("<Coupons>");
        for (String id : card(fsn)) {
            out.append(couponXml(id, coupons.get(chainId).get(id), true).replace("Category>", "CouponCategory>"));
        }
        return out.append("</Coupons>").toString();
    }

    private static String couponXml(String id, String[] f, boolean taken) {
        return "<Coupon><Id>" + id + "</Id><Brand>" + StandInServer.escape(f[0]) + "</Brand><Description>" + StandInServer.escape(f[2])
                + "</Description><Disclaimer>One per customer</Disclaimer><Image></Image><IsRemovable>false</IsRemovable><Name>"
                + StandInServer.escape(f[1]) + "</Name><State>" + (taken ? "Taken" : "Available") + "</State><Summary>" + StandInServer.escape(f[2])
                + "</Summary><Target>" + StandInServer.escape(f[6]) + "</Target><Value>" + f[3] + "</Value><Vendor>" + StandInServer.escape(f[0])
                + "</Vendor><ExpirationDate>" + f[4] + "T23:59:00</ExpirationDate><Category><Id>" + f[5] + "</Id></Category></Coupon>";
    }
}
