/*
 * Reads the available fulfillment dates from a 200 reply and passes them to a CheckoutDelegate
 * through onFulfillmentDates. Each AvailableDates entry becomes a FulfillmentDate: Date is parsed
 * through DateFormatUtils, and TimesAvailableUri is stored in dateLabel. The dates list is created
 * once in the constructor and only appended to, so the same list object reaches the delegate on
 * both the success and the error path. onResponse routes 200, 400, 404 and 500 to parseResponse,
 * stays silent for 403 and reports null for other statuses.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentDatesParser extends MainJSONParser {
    private CheckoutDelegate delegate;
    /**
     * Filled by parseResponse and handed to the delegate by reference; nothing clears it, so a
     * second reply on the same instance appends to the same list.
     */
    private ArrayList<FulfillmentDate> dates;

    public FulfillmentDatesParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
        dates = new ArrayList<FulfillmentDate>();
    }


    @Override
    public final void onFinished() {

        delegate.onFulfillmentDates(null, null, statusCode);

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


                // A missing or JSON-null AvailableDates still gives a success callback, with the
                // list as it stands, which is empty on a fresh parser.
                if (jObj.has("AvailableDates") && !jObj.isNull("AvailableDates")) {
                    JSONArray jsonArray = jObj.getJSONArray("AvailableDates");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        FulfillmentDate fulfillmentDate = new FulfillmentDate();

                        // The pattern expects the date and time joined by a literal T, with
                        // seconds and no zone part.
                        if (jsonObject.has("Date"))
                            fulfillmentDate.date = DateFormatUtils.parseDate(jsonObject.getString("Date"), "yyyy-MM-dd'T'HH:mm:ss");

                        if (jsonObject.has("TimesAvailableUri"))
                            fulfillmentDate.dateLabel = jsonObject.getString("TimesAvailableUri");

                        // Every entry is appended even if it has neither key, so list positions
                        // match AvailableDates positions.
                        dates.add(fulfillmentDate);
                    }
                }


                delegate.onFulfillmentDates(dates, null, statusCode);

            }else if (statusCode == 403) {
            }else {
                // Error statuses pass the same dates list, empty unless an earlier reply filled
                // it, together with the base class's error.
                delegate.onFulfillmentDates(dates, error, statusCode);
            }
        } catch (IOException e) {
            // IOException leaves undeclared; onResponse declares it, so it reaches the caller
            // unchanged.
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
                // Unlike the error branch in parseResponse, this passes null instead of the dates
                // list.
                delegate.onFulfillmentDates(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
