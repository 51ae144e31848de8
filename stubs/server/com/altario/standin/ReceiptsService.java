// Stand-in for the receipts service (ReceiptsServiceURL): a signed-in user's receipts with take, skip,
// a filter by days and a sort; a receipt's lines and tenders; e-mailing a receipt; the user's total
// savings. Calls carry the session token of the authorization service (AccountService) made for that
// user. Receipts are seeded from data/receipts.properties and kept in memory.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReceiptsService implements HttpHandler {

    public static final String ROOT = "/receipts/";

    /** One line of a receipt; amounts in cents. */
    static final class Line {
        String name, category;
        long categoryId;
        int quantity;
        long regular, purchased;
    }

    static final class Receipt {
        String id, userId, store;
        Date date;
        final List<Line> lines = new ArrayList<Line>();
        /** method -> paid amount in cents */
        final Map<String, Long> tenders = new TreeMap<String, Long>();
        /** "from|to" of each e-mail sent */
        final List<String> emails = new CopyOnWriteArrayList<String>();

        long subtotal() {
            long sum = 0;
            for (Line line : lines) {
                sum += line.quantity * line.purchased;
            }
            return sum;
        }

        long tax() {
            return Math.round(subtotal() * 0.07);
        }

        long total() {
            return subtotal() + tax();
        }

        long savings() {
            long sum = 0;
            for (Line line : lines) {
                sum += line.quantity * (line.regular - line.purchased);
            }
            return sum;
        }

        int itemCount() {
            int count = 0;
            for (Line line : lines) {
                count += line.quantity;
            }
            return count;
        }
    }

    private final StandInServer server;
    private final Map<String, Receipt> receipts = new TreeMap<String, Receipt>();

    ReceiptsService(StandInServer server) throws IOException {
        this.server = server;
        Properties data = StandInServer.load("receipts.properties");
        for (Object key : new TreeMap<Object, Object>(data).keySet()) {
            String[] name = ((String) key).split("\\.");
            String[] f = data.getProperty((String) key).split("\\|");
            if (name[0].equals("receipt")) {
                Receipt receipt = new Receipt();
                receipt.id = name[1];
                receipt.userId = f[0];
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(f[1]));
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(f[2]));
                day.set(Calendar.MINUTE, 15);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                receipt.date = day.getTime();
                receipt.store = f[3];
                receipts.put(receipt.id, receipt);
            }
        }
        for (Object key : new TreeMap<Object, Object>(data).keySet()) {
            String[] name = ((String) key).split("\\.");
            String[] f = data.getProperty((String) key).split("\\|");
            if (name[0].equals("item")) {
                Line line = new Line();
                line.name = f[0];
                line.category = f[1];
                line.categoryId = Long.parseLong(f[2]);
                line.quantity = Integer.parseInt(f[3]);
                line.regular = cents(f[4]);
                line.purchased = cents(f[5]);
                receipts.get(name[1]).lines.add(line);
            } else if (name[0].equals("tender")) {
                receipts.get(name[1]).tenders.put(f[0], cents(f[1]));
            }
        }
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount) * 100);
    }

    private static String money(long cents) {
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    private static String amount(long cents) {
        return String.format(Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    /** The user the token in the Authorization header was made for, or null. */
    private String userOfToken(HttpExchange exchange) {
        AccountService accounts = AccountService.OF_SERVER.get(server);
        String value = exchange.getRequestHeaders().getFirst("Authorization");
        AccountService.Token token = accounts == null || value == null ? null : accounts.tokens.get(value);
        return token == null ? null : token.userId;
    }

    /** chain/{c}/userId/{guid}/receipts[/{id}[/email]] */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().substring(ROOT.length()).split("/");
        String method = exchange.getRequestMethod();
        if (p.length < 5 || p.length > 7 || !p[0].equals("chain") || !p[2].equals("userId") || !p[4].equals("receipts")
                || !p[1].equals(server.appConfig.get("ChainID"))) {
            StandInServer.fail(exchange, 404, "no such resource");
        } else if (!p[3].equals(userOfToken(exchange))) {
            StandInServer.fail(exchange, 401, "no session of this user");
        } else if (p.length == 5 && method.equals("GET")) {
            list(exchange, p[3]);
        } else {
            Receipt receipt = p.length > 5 ? receipts.get(p[5]) : null;
            if (receipt == null || !receipt.userId.equals(p[3])) {
                StandInServer.fail(exchange, 404, "no such receipt");
            } else if (p.length == 6 && method.equals("GET")) {
                StandInServer.send(exchange, 200, "application/vnd.altario.receipt+json", details(receipt));
            } else if (p.length == 7 && p[6].equals("email") && method.equals("POST")) {
                email(exchange, receipt);
            } else if (p.length == 7 && p[6].equals("email") && method.equals("GET")) {
                StringBuilder out = new StringBuilder("{\"Emails\":[");
                for (String sent : receipt.emails) {
                    String[] fromTo = sent.split("\\|", -1);
                    out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"EmailAddressFrom\":")
                            .append(StandInServer.json(fromTo[0])).append(",\"EmailAddressTo\":").append(StandInServer.json(fromTo[1])).append('}');
                }
                StandInServer.send(exchange, 200, "application/json", out.append("]}").toString());
            } else {
                StandInServer.fail(exchange, 405, "method not allowed");
            }
        }
    }

    /** The user's receipts, filtered by days and sorted, one page of take after skip; or their total savings. */
    private void list(HttpExchange exchange, String userId) throws IOException {
        String filter = StandInServer.query(exchange, "filter");
        String sort = StandInServer.query(exchange, "sort");
        String take = StandInServer.query(exchange, "take");
        String skip = StandInServer.query(exchange, "skip");
        Comparator<Receipt> order = null;
        if ("date_desc".equals(sort) || "date_asc".equals(sort)) {
            order = new Comparator<Receipt>() {
                public int compare(Receipt a, Receipt b) {
                    return a.date.compareTo(b.date);
                }
            };
        } else if ("total_desc".equals(sort) || "total_asc".equals(sort)) {
            order = new Comparator<Receipt>() {
                public int compare(Receipt a, Receipt b) {
                    return Long.compare(a.total(), b.total());
                }
            };
        }
        if (order == null || filter == null || !filter.matches("days_(all|\\d+)") || take == null || !take.matches("\\d+")
                || skip == null || !skip.matches("\\d+")) {
            StandInServer.fail(exchange, 400, "take, skip, filter (days_all, days_N) and sort (date_, total_ asc or desc) are needed");
            return;
        }
        Calendar since = Calendar.getInstance();
        if (!filter.equals("days_all")) {
            since.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(filter.substring("days_".length())));
        }
        List<Receipt> found = new ArrayList<Receipt>();
        for (Receipt receipt : receipts.values()) {
            if (receipt.userId.equals(userId) && (filter.equals("days_all") || receipt.date.after(since.getTime()))) {
                found.add(receipt);
            }
        }
        Collections.sort(found, sort.endsWith("_desc") ? Collections.reverseOrder(order) : order);
        String accept = exchange.getRequestHeaders().getFirst("Accept");
        if (accept != null && accept.contains("receipts-summary")) {
            long savings = 0;
            for (Receipt receipt : found) {
                savings += receipt.savings();
            }
            StandInServer.send(exchange, 200, accept, "{\"Savings\":" + amount(savings) + ",\"SavingsFormatted\":"
                    + StandInServer.json(money(savings)) + ",\"Count\":" + found.size() + "}");
            return;
        }
        int from = Math.min(Integer.parseInt(skip), found.size());
        int to = (int) Math.min((long) from + Long.parseLong(take), found.size());
        String base = server.baseUrl() + ROOT.substring(1) + "chain/" + server.appConfig.get("ChainID") + "/userId/" + userId + "/receipts/";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZ", Locale.US);
        StringBuilder out = new StringBuilder("{\"Total\":").append(found.size()).append(",\"Receipts\":[");
        for (int i = from; i < to; i++) {
            Receipt receipt = found.get(i);
            out.append(i == from ? "" : ",").append("{\"Id\":").append(StandInServer.json(receipt.id))
                    .append(",\"StoreName\":").append(StandInServer.json(receipt.store))
                    .append(",\"PurchaseDate\":").append(StandInServer.json(format.format(receipt.date)))
                    .append(",\"ItemCount\":\"").append(receipt.itemCount())
                    .append("\",\"TotalAmount\":").append(amount(receipt.total()))
                    .append(",\"TotalAmountFormatted\":").append(StandInServer.json(money(receipt.total())))
                    .append(",\"TotalSavingsAmount\":").append(amount(receipt.savings()))
                    .append(",\"TotalSavingsAmountFormatted\":").append(StandInServer.json(money(receipt.savings())))
                    .append(",\"Links\":[{\"Rel\":\"receipt\",\"Uri\":").append(StandInServer.json(base + receipt.id))
                    .append("},{\"Rel\":\"receipt.email.request\",\"Uri\":").append(StandInServer.json(base + receipt.id + "/email"))
                    .append("}]}");
        }
        StandInServer.send(exchange, 200, "application/vnd.altario.receipts+json", out.append("]}").toString());
    }

    /** The receipt with its lines (by category) and tenders, as WSManagerReceiptsApi$3 reads it. */
    private String details(Receipt receipt) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        StringBuilder out = new StringBuilder("{\"Id\":").append(StandInServer.json(receipt.id))
                .append(",\"StoreName\":").append(StandInServer.json(receipt.store))
                .append(",\"PurchaseDate\":").append(StandInServer.json(format.format(receipt.date)))
                .append(",\"ItemCount\":\"").append(receipt.itemCount())
                .append("\",\"SubtotalFormatted\":").append(StandInServer.json(money(receipt.subtotal())))
                .append(",\"TotalTaxFormatted\":").append(StandInServer.json(money(receipt.tax())))
                .append(",\"TotalAmountFormatted\":").append(StandInServer.json(money(receipt.total())))
                .append(",\"TotalSavingsAmountFormatted\":").append(StandInServer.json(money(receipt.savings())))
                .append(",\"Tenders\":[");
        String separator = "";
        for (Map.Entry<String, Long> tender : receipt.tenders.entrySet()) {
            out.append(separator).append("{\"Method\":").append(StandInServer.json(tender.getKey()))
                    .append(",\"PaidAmount\":").append(amount(tender.getValue()))
                    .append(",\"PaidAmountFormatted\":").append(StandInServer.json(money(tender.getValue()))).append('}');
            separator = ",";
        }
        out.append("],\"Items\":[");
        separator = "";
        for (Line line : receipt.lines) {
            long saved = line.quantity * (line.regular - line.purchased);
            out.append(separator).append("{\"Name\":").append(StandInServer.json(line.name))
                    .append(",\"Description\":").append(StandInServer.json(line.name))
                    .append(",\"Quantity\":").append(line.quantity)
                    .append(",\"RegularPrice\":").append(amount(line.regular))
                    .append(",\"RegularPriceFormatted\":").append(StandInServer.json(money(line.regular)))
                    .append(",\"PurchasedPrice\":").append(amount(line.purchased))
                    .append(",\"PurchasedPriceFormatted\":").append(StandInServer.json(money(line.purchased)))
                    .append(",\"AmountSaved\":").append(amount(saved))
                    .append(",\"AmountSavedFormatted\":").append(StandInServer.json(money(saved)))
                    .append(",\"CategoryName\":").append(StandInServer.json(line.category))
                    .append(",\"CategoryId\":").append(line.categoryId).append('}');
            separator = ",";
        }
        return out.append("]}").toString();
    }

    /** POST {"EmailAddressFrom","EmailAddressTo"}: sends the receipt to the address (kept as sent). */
    private void email(HttpExchange exchange, Receipt receipt) throws IOException {
        String body = StandInServer.body(exchange);
        String from = AccountService.jsonField(body, "EmailAddressFrom");
        String to = AccountService.jsonField(body, "EmailAddressTo");
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            StandInServer.fail(exchange, 400, "EmailAddressTo is not an e-mail address");
        } else {
            receipt.emails.add((from == null ? "" : from) + "|" + to);
            StandInServer.send(exchange, 202, "application/json", "{\"Status\":\"Sent\"}");
        }
    }
}
