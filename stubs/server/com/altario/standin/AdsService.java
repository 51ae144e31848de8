// Stand-in for the ads service (AdsServiceURL): the products of an ad campaign in a store, as XML,
// for the ad key; and the user service's list of e-mail campaigns of a store group (UserServiceURL),
// for the user key. Campaigns and products are read from data/ads.properties.
package com.altario.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

final class AdsService {

    private final StandInServer server;
    private final Properties data;

    private AdsService(StandInServer server) throws IOException {
        this.server = server;
        data = StandInServer.load("ads.properties");
    }

    static void addTo(HttpServer http, StandInServer server) throws IOException {
        AdsService service = new AdsService(server);
        http.createContext("/ads/", service.new CampaignProducts());
        http.createContext("/users/emailcampaigns/", service.new EmailCampaigns());
    }

    /** GET /ads/products/storeid/{pseudo store id}/acid/{campaign}: none where the campaign does not run. */
    final class CampaignProducts implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] path = exchange.getRequestURI().getPath().substring("/ads/".length()).split("/");
            if (!"GET".equals(exchange.getRequestMethod())) {
                StandInServer.fail(exchange, 405, "method not allowed");
            } else if (!server.authorized(exchange, "AdApiKey")) {
                StandInServer.fail(exchange, 401, "wrong key");
            } else if (path.length != 5 || !"products".equals(path[0]) || !"storeid".equals(path[1]) || !"acid".equals(path[3])
                    || !Arrays.asList(data.getProperty("campaigns").split(",")).contains(path[4])) {
                StandInServer.fail(exchange, 404, "no such campaign");
            } else {
                String campaign = "campaign." + path[4] + ".";
                StringBuilder xml = new StringBuilder("<Products>");
                if (Arrays.asList(data.getProperty(campaign + "stores").split(",")).contains(path[2])) {
                    for (String id : data.getProperty(campaign + "products").split(",")) {
                        String[] product = data.getProperty("product." + id).split("\\|");
                        xml.append("<Product><Id>").append(id).append("</Id>");
                        String[] tags = {"Brand", "Name", "Description", "CategoryId", "SImage", "LImage"};
                        for (int i = 0; i < tags.length; i++) {
                            xml.append('<').append(tags[i]).append('>').append(StandInServer.escape(product[i]))
                                    .append("</").append(tags[i]).append('>');
                        }
                        xml.append("</Product>");
                    }
                }
                StandInServer.send(exchange, 200, "text/xml", xml.append("</Products>").toString());
            }
        }
    }

    /** GET /users/emailcampaigns/storeGroupId/{store group}: every campaign, with its display flags. */
    final class EmailCampaigns implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] path = exchange.getRequestURI().getPath().substring("/users/emailcampaigns/".length()).split("/");
            if (!"GET".equals(exchange.getRequestMethod())) {
                StandInServer.fail(exchange, 405, "method not allowed");
            } else if (!server.authorized(exchange, "UserApiKey")) {
                StandInServer.fail(exchange, 401, "wrong key");
            } else if (path.length != 2 || !"storeGroupId".equals(path[0]) || !path[1].equals(server.appConfig.get("StoreGroupID"))) {
                StandInServer.fail(exchange, 404, "no such store group");
            } else {
                List<String> tags = Arrays.asList("Name", "DisplayName", "Description", "DefaultOptIn", "RegistrationDisplay",
                        "EditDisplay", "FrontEndDisplay", "Sort");
                StringBuilder xml = new StringBuilder("<ArrayOfEmailCampaign xmlns:a=\"urn:emailcampaigns\">");
                for (String id : data.getProperty("emailcampaigns").split(",")) {
                    String[] campaign = data.getProperty("emailcampaign." + id).split("\\|");
                    xml.append("<a:EmailCampaign>");
                    for (int i = 0; i < tags.size(); i++) {
                        xml.append("<a:").append(tags.get(i)).append('>').append(StandInServer.escape(campaign[i]))
                                .append("</a:").append(tags.get(i)).append('>');
                    }
                    xml.append("</a:EmailCampaign>");
                }
                StandInServer.send(exchange, 200, "text/xml", xml.append("</ArrayOfEmailCampaign>").toString());
            }
        }
    }
}
