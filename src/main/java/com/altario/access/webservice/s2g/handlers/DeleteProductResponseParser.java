/*
 * Reports the outcome of a product-deletion request to a CartDelegate, and each callback names the
 * Product given at construction. No response body is read. For 400, 404 and 500, parseResponse
 * forwards the error held by the base class; for 403, nothing is sent. Every other status, success
 * codes included, triggers onProductUpdated with a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DeleteProductResponseParser extends MainJSONParser {

    private CartDelegate delegate;
    /**
     * Passed back in every callback so the delegate can tell which item the reply concerns; this
     * class never reads or changes it.
     */
    private Product product;

    public DeleteProductResponseParser(CartDelegate delegate, Product product) {

        super(delegate);
        this.delegate = delegate;
        this.product = product;
    }


    @Override
    public final void onFinished() {

        delegate.onProductUpdated(product, null, statusCode);

    }

    @Override
    public final void parseResponse(HttpResponse response) throws IOException, JSONException {
        super.parseResponse(response);

        // 403 sends no callback in either method.
        if (statusCode == 403){

        }else {
            delegate.onProductUpdated(product, error, statusCode);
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
                // Success codes such as 200 or 204 land here, because only error codes are routed
                // to parseResponse.
                delegate.onProductUpdated(product, null, statusCode);
                break;

        }

    }
}
