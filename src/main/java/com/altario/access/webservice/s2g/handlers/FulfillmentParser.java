/*
 * Builds a Fulfillment from a 200 reply: a message turned from HTML into plain text, plus a list
 * of DistrictOption entries from Options, each starting unselected. The result, or the base
 * class's error, goes to a CheckoutDelegate through onFulfillment. onResponse routes 200, 400, 404
 * and 500 through parseResponse, skips 403, and reports null for any other status. A JSONException
 * during parsing ends in onFinished with a null fulfillment and a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentParser extends MainJSONParser {
    private CheckoutDelegate delegate;

    public FulfillmentParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Fallback after a JSONException: no fulfillment, no error, only the status.
     */
    @Override
    public final void onFinished() {
        delegate.onFulfillment(null, null, statusCode);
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

                Fulfillment fulfillment = new Fulfillment();
                // Both message keys write fulfillment.type, and the HTML key is read second, so
                // when both are present FulfillmentMessageHtml wins. Html.fromHtml parses the
                // markup and toString keeps only the text, so tags are dropped and entities such
                // as &amp; become characters.
                if (jObj.has("FulfillmentMessage"))
                    fulfillment.type = Html.fromHtml(jObj.getString("FulfillmentMessage")).toString();
                if (jObj.has("FulfillmentMessageHtml"))
                    fulfillment.type = Html.fromHtml(jObj.getString("FulfillmentMessageHtml")).toString();


                if (jObj.has("Options") && !jObj.isNull("Options")) {
                    JSONArray jsonArray = jObj.getJSONArray("Options");
                    ArrayList<DistrictOption> districtOptions = new ArrayList<DistrictOption>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is expected to be a JSON object and is cast directly.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                        DistrictOption options = new DistrictOption();

                        if (jsonObject.has("Name"))
                            options.name = jsonObject.getString("Name");
                        // districtId receives the DatesAvailableUri string as given.
                        if (jsonObject.has("DatesAvailableUri"))
                            options.districtId = jsonObject.getString("DatesAvailableUri");
                        // Every option starts unselected, and nothing in this class changes that.
                        options.selected = false;

                        districtOptions.add(options);
                    }

                    // districts is assigned only when Options is present and not JSON null;
                    // otherwise Fulfillment keeps its own default.
                    fulfillment.districts = districtOptions;
                }

                delegate.onFulfillment(fulfillment, null, statusCode);
            }else if (statusCode == 403) {
            }else {
                // 400, 404 and 500 end here with the base class's error and no fulfillment.
                delegate.onFulfillment(null, error, statusCode);
            }
        } catch (IOException e) {
            // IOException is passed on undeclared; onResponse declares it.
            throw rethrow(e);
        }

    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);

        // Success and error codes share one path, and parseResponse itself separates 200 from the
        // rest.
        switch (statusCode) {
            case 200:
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

                // Statuses not listed report a null fulfillment and a null error.
                delegate.onFulfillment(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
