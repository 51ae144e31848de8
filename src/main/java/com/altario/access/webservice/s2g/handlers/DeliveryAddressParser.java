/*
 * Turns the reply to a delivery-address request into a single onDateError callback on a
 * CheckoutDelegate; it carries an error only when the status is not 200. The body is never read
 * here, and only the status and the error held by the base class after super.parseResponse matter.
 * Codes 200, 400, 404 and 500 pass through parseResponse, 403 gives no callback, and other
 * statuses report a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DeliveryAddressParser extends MainJSONParser {

    private CheckoutDelegate delegate;

    public DeliveryAddressParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }

    /**
     * Used when parseResponse throws JSONException; it reports a null error with the status.
     */
    @Override
    public final void onFinished() {
        delegate.onDateError(null, statusCode);
    }

    @Override
    public final void parseResponse(HttpResponse response) throws IOException, JSONException {
        super.parseResponse(response);

         if (statusCode == 403){

        }else {

             // Success goes through the same onDateError callback with a null error. For example,
             // status 200 gives onDateError(null, 200), while 400 gives onDateError(error, 400).
             if (statusCode == 200) {
                 delegate.onDateError(null, statusCode);
             }else{
                 delegate.onDateError(error, statusCode);
             }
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
                // Statuses not listed report a null error, just as a 200 does, so the delegate
                // must tell them apart by the code.
                delegate.onDateError(null, statusCode);
                break;

        }
    }
}
