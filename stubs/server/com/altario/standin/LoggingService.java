// Stand-in for the logging API (ErrorEventApiURL) that the logging module's WSManagerErrorEventApi
// posts to: POST logType/info?id={number of events} with a batch of events, and POST logType/error
// with error events, as text/xml. A body that is not XML, or a batch whose number of events is not
// its id, gets 400. It keeps each log it takes, in order, for tests to read back.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

public final class LoggingService implements HttpHandler {

    public static final String ROOT = "/logging/";

    /** A log as it came: its type (info or error), its id, its headers and its body. */
    public static final class Log {
        public final String type;
        public final String id;
        public final String authorization;
        public final String userAgent;
        public final String body;
        public final int events;

        Log(String type, String id, String authorization, String userAgent, String body, int events) {
            this.type = type;
            this.id = id;
            this.authorization = authorization;
            this.userAgent = userAgent;
            this.body = body;
            this.events = events;
        }
    }

    private static LoggingService latest;

    private final List<Log> received = Collections.synchronizedList(new ArrayList<Log>());

    LoggingService() {
        latest = this;
    }

    /** The service of the server started last, for tests that look at what it took. */
    public static LoggingService latest() {
        return latest;
    }

    /** The logs taken so far, in the order they came. */
    public List<Log> received() {
        synchronized (received) {
            return new ArrayList<Log>(received);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring(ROOT.length());
        String query = exchange.getRequestURI().getQuery();
        String id = query != null && query.startsWith("id=") ? query.substring(3) : null;
        String body = StandInServer.body(exchange);
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.fail(exchange, 405, "method not allowed");
        } else if (!type.equals("logType/info") && !type.equals("logType/error")) {
            StandInServer.fail(exchange, 404, "no log type " + type);
        } else {
            int events = events(body);
            if (events <= 0) {
                StandInServer.fail(exchange, 400, "no events in the log");
            } else if (type.equals("logType/info") && !String.valueOf(events).equals(id)) {
                StandInServer.fail(exchange, 400, "the batch holds " + events + " events, not " + id);
            } else {
                received.add(new Log(type.substring("logType/".length()), id,
                        exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("User-agent"), body, events));
                StandInServer.send(exchange, 200, null, null);
            }
        }
    }

    /** The number of Event elements in the body (a batch, or error entries one after another); -1 if it is not XML. */
    private static int events(String body) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<Log>" + body + "</Log>")))
                    .getElementsByTagName("Event").getLength();
        } catch (Exception e) {
            return -1;
        }
    }
}
