/*
 * Collects the fulfillment option links from a 200 reply into a Rel-to-Uri map and gives it to a
 * CheckoutDelegate through onCheckoutDetails. onResponse calls the base onResponse, then routes
 * 200, 400, 404 and 500 to parseResponse, does nothing for 403, and reports null details for other
 * statuses. Error statuses reach onCheckoutDetails with a null map and the error held by the base
 * class. A JSONException while parsing leads to onFinished, which reports null for both.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentOptionsParser extends MainJSONParser {
    private CheckoutDelegate delegate;

    public FulfillmentOptionsParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }


    /**
     * Called after a JSONException in parseResponse: null map, null error, current status.
     */
    @Override
    public final void onFinished() {

        delegate.onCheckoutDetails(null, null, statusCode);

    }

    @Override
    public final void parseResponse(HttpResponse response) throws JSONException {

        try {
            super.parseResponse(response);
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content;
                // Read the server response and attempt to parse it as JSON
                content = entity.getContent();
                JSONObject jObj = new JSONObject(readStream(content));

                // The callback sits inside this check, so a 200 reply whose Links is missing or
                // JSON null produces no onCheckoutDetails call.
                if (jObj.has("Links") && !jObj.isNull("Links")) {
                    JSONArray jsonArray = jObj.getJSONArray("Links");

                    HashMap<String, String> optionsLinks = new HashMap<String, String>();

                    // Entries lacking Rel or Uri are skipped, and for a duplicate Rel the last Uri
                    // wins: Rel "delivery" listed twice keeps the second Uri.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jLinks = (JSONObject) jsonArray.getJSONObject(i);
                        if (jLinks.has("Rel") && jLinks.has("Uri")) {
                            optionsLinks.put(jLinks.getString("Rel"), jLinks.getString("Uri"));
                        }
                    }

                    // Passes the base class's error field even on success, where the other
                    // branches of this parser pass null or error explicitly.
                    delegate.onCheckoutDetails(optionsLinks, error, statusCode);
                }

            }else if (statusCode == 403) {
            }else {
                // 400, 404 and 500 arrive here, with no body read.
                delegate.onCheckoutDetails(null, error, statusCode);
            }
        } catch (IOException e) {
            // IOException is passed on undeclared, to be declared by onResponse.
            throw rethrow(e);
        }

    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);

        switch (statusCode) {
            case 200:
                try {
                    parseResponse(response);
                } catch (JSONException e) {
                    onFinished();
                    e.printStackTrace();
                }
                break;

            case 400:
            case 404:
            case 500:
                try {
                    parseResponse(response);
                } catch (JSONException e) {
                    onFinished();
                    e.printStackTrace();
                }
                break;
            case 403:

                break;
            default:
                // Statuses not listed report null details and a null error.
                delegate.onCheckoutDetails(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
