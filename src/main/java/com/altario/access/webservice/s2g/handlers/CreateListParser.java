/*
 * Handles the reply to a list-creation request. A 201 body becomes a MyList with an id, a name and
 * a Rel-to-Uri link map, delivered through onCheckoutList of a CheckoutDelegate. onResponse runs
 * the base onResponse, sends 201, 400, 404 and 500 into parseResponse, ignores 403, and reports
 * any other status with a null list and a null error. A JSONException while parsing becomes an
 * onFinished callback with a null list and a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateListParser extends MainJSONParser {

    private CheckoutDelegate delegate;

    public CreateListParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }


    /**
     * Called when parseResponse throws JSONException; it reports no list and no error, only the
     * status.
     */
    @Override
    public final void onFinished() {

        delegate.onCheckoutList(null, null, statusCode);

    }

    @Override
    public final void parseResponse(HttpResponse response) throws JSONException {

        try {
            super.parseResponse(response);
            // Only 201 counts as success here; a 200 reply never reaches this branch, because
            // onResponse sends 200 to its default case.
            if (statusCode == 201) {
                HttpEntity entity = response.getEntity();
                InputStream content;
                // Read the server response and attempt to parse it as JSON
                content = entity.getContent();
                JSONObject jList = new JSONObject(readStream(content));

                MyList list = new MyList();
                if (jList.has("Id"))
                    list.listId = jList.getString("Id");
                if (jList.has("Name"))
                    list.name = jList.getString("Name");
                // If Links holds anything but an array, getJSONArray throws JSONException, which
                // onResponse turns into onFinished.
                if (jList.has("Links")){
                    JSONArray links = jList.getJSONArray("Links");

                    HashMap<String, String> uris = new HashMap<String, String>();

                    // Entries without both Rel and Uri are skipped, and a later entry with the
                    // same Rel replaces the earlier Uri in list.items.
                    for (int i = 0; i < links.length(); i++) {
                        JSONObject jLinks = links.getJSONObject(i);
                        if (jLinks.has("Rel") && jLinks.has("Uri")){
                            uris.put(jLinks.getString("Rel"), jLinks.getString("Uri"));
                        }
                    }
                    list.items = uris;
                }




                delegate.onCheckoutList(list, null, statusCode);
            }else if (statusCode == 403) {
            }else {
                // Reached for 400, 404 and 500: no list, only the base class's error value and the
                // status.
                delegate.onCheckoutList(null, error, statusCode);
            }
        } catch (IOException e) {
            // IOException is passed on undeclared; onResponse declares it, so it reaches the
            // caller as is.
            throw rethrow(e);
        }

    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);

        switch (statusCode) {
            case 201:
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
                // Every status not listed, 200 included, reports a null list and a null error.
                delegate.onCheckoutList(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the original exception unchanged; the return type only allows the
        // throw rethrow(e) form.
        throw (T) thrown;
    }
}
