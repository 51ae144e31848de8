/*
 * Reads the available fulfillment time slots from a 200 reply into FulfillmentTime objects and
 * gives the list to a CheckoutDelegate through onFulfillmentTimes. Each AvailableTimes entry
 * supplies three timestamps parsed through DateFormatUtils, a TimeslotId parsed as a long and a
 * FulfillmentType string. The times list is created in the constructor and only appended to, so
 * the same list object reaches the delegate on both the success and the error path. onResponse
 * routes 200, 400, 404 and 500 through parseResponse, ignores 403, and reports null for any other
 * status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.FulfillmentTime;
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

public class FulfillmentTimesParser extends MainJSONParser {
    private CheckoutDelegate delegate;
    /**
     * Shared across calls and never cleared, so a reused parser appends a second reply's slots
     * after the first.
     */
    private ArrayList<FulfillmentTime> times;
    public FulfillmentTimesParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
        times = new ArrayList<FulfillmentTime>();
    }

    /**
     * Fallback after a JSONException: null list, null error, current status.
     */
    @Override
    public final void onFinished() {

        delegate.onFulfillmentTimes(null, null, statusCode);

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
                JSONObject jTime = new JSONObject(readStream(content));

                // A missing or JSON-null AvailableTimes still gives a success callback with the
                // list as it stands.
                if (jTime.has("AvailableTimes") && !jTime.isNull("AvailableTimes")) {
                    JSONArray jsonArray = jTime.getJSONArray("AvailableTimes");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        FulfillmentTime time = new FulfillmentTime();
                        JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);

                        // These patterns use kk for the hour, where FulfillmentDatesParser uses
                        // HH.
                        if (jsonObject.has("StartTime"))
                            time.startTime = DateFormatUtils.parseDate(jsonObject.getString("StartTime"), "yyyy-MM-dd'T'kk:mm:ss");
                        if (jsonObject.has("EndTime"))
                            time.endTime = DateFormatUtils.parseDate(jsonObject.getString("EndTime"), "yyyy-MM-dd'T'kk:mm:ss");
                        // displayTime receives ExpiresTime, parsed with the same pattern.
                        if (jsonObject.has("ExpiresTime"))
                            time.displayTime = DateFormatUtils.parseDate(jsonObject.getString("ExpiresTime"), "yyyy-MM-dd'T'kk:mm:ss");
                        // The value is read with getString and converted with Long.parseLong. A
                        // non-numeric text throws NumberFormatException, which the JSONException
                        // handlers in onResponse do not catch.
                        if (jsonObject.has("TimeslotId"))
                            time.durationMillis = Long.parseLong(jsonObject.getString("TimeslotId"));
                        if (jsonObject.has("FulfillmentType"))
                            time.description = jsonObject.getString("FulfillmentType");
                        // Every entry is appended, even one with none of these keys, so list order
                        // follows AvailableTimes.
                        times.add(time);
                    }
                }

                delegate.onFulfillmentTimes(times, null, statusCode);
            }else if (statusCode == 403) {
            }else {
                // Error statuses pass the same times list, empty unless an earlier reply filled
                // it, along with the base class's error.
                delegate.onFulfillmentTimes(times, error, statusCode);
            }
        } catch (IOException e) {
            // IOException is passed on undeclared; onResponse declares it.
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

                // Unlike the error branch in parseResponse, this passes null rather than the times
                // list.
                delegate.onFulfillmentTimes(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
