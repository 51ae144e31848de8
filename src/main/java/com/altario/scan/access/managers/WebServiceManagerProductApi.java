/*
 * Looks up one product by store ID and UPC. It builds the search URL from configuration and sends
 * a GET with a JSON Accept header and the token as Authorization. It logs the request with the
 * token masked and queues it on WebServiceManager's shared queue, which must already exist. The
 * reply must be a JSON array; its first element is mapped to a Product with Gson and passed to the
 * handler, while parse failures and Volley errors reach the handler as a WebServiceError.
 */
package com.altario.scan.access.managers;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.GsonBuilder;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.scan.Utils;
import com.altario.scan.access.VolleyStringRequest;
import com.altario.scan.access.WebServiceCompletionHandler;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.access.WebServiceManager;
import com.altario.scan.model.Product;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

public enum WebServiceManagerProductApi {

    INSTANCE;

    public void fetchProduct(String accessToken, String remoteSID, String upc, final WebServiceCompletionHandler handler) {
        // The store ID and UPC are inserted into the path as given, so a null shows up as the text
        // "null".
        // The service address is a setting; the product API's own address where none is set.
        String url = String.format("%s/store/%s/sku/%s", ConfigurationManager.getInstance().getValue("ProductSearchServiceURL",
                "https://productapi.example/api/productsearch/v1"), remoteSID, upc);

        Request<String> request = new VolleyStringRequest(url, WebServiceManager.buildHeaders(accessToken, "application/json"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // Only index 0 is read, so extra products are ignored; an empty array
                            // makes getJSONObject throw JSONException, which lands in the catch
                            // below.
                            Product product = new GsonBuilder().create().fromJson(array.getJSONObject(0).toString(), Product.class);
                            if (product != null) {
                                handler.onCompleted(product, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not an array of objects is reported as status 204
                            // with an empty message, not as a Volley error.
                            handler.onCompleted(null, new WebServiceError(204, ""));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.onCompleted(null, WebServiceManager.fromVolleyError(error));
                    }
                });

        WebServiceManager manager = WebServiceManager.INSTANCE;

        // Log the request method, URL and headers before queuing it
        switch (request.getMethod()) {
            case Request.Method.GET:
                Utils.log("TAG", "GET " + request.getUrl());
                break;
            default:
                break;
        }
        try {
            Map<String, String> headers = request.getHeaders();
            for (String key : headers.keySet()) {
                // The Authorization value is masked as *** so the token never reaches the log;
                // every other header prints in full.
                String value = "Authorization".equals(key) ? "***" : headers.get(key);
                Utils.log("TAG", key + " :" + value);
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
        manager.requestQueue.add(request);
    }
}
