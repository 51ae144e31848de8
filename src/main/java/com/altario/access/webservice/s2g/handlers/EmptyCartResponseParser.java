/*
 * Reports the result of emptying a cart to a CartDelegate through onCartUpdated, which carries
 * only the status code. Codes 400, 404 and 500 go through parseResponse so the base class sees the
 * reply first, 403 is ignored, and every other status reports at once. No body is read, and no
 * error object reaches the delegate.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class EmptyCartResponseParser extends MainJSONParser {
    private CartDelegate delegate;

    public EmptyCartResponseParser(CartDelegate delegate) {
        super(delegate);
        this.delegate = delegate;

    }

    @Override
    public final void onFinished() {
        delegate.onCartUpdated(statusCode);
    }

    @Override
    public final void parseResponse(HttpResponse response) throws IOException, JSONException {
        super.parseResponse(response);
        // Apart from 403, all statuses end in the same onCartUpdated(statusCode) call, so the
        // delegate must judge success from the code alone.
        if (statusCode == 403){

        }else {
            delegate.onCartUpdated(statusCode);
        }
    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);

        switch (statusCode) {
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
                // Success statuses arrive here without going through parseResponse.
                delegate.onCartUpdated(statusCode);
                break;

        }

    }
}
