/*
 * Turns the reply to a checkout request into a Checkout object, or a failure, for a
 * CheckoutDelegate. onResponse lets the base class see the reply first, then routes by status
 * code. Codes 200, 400, 404 and 500 go through parseResponse, 403 sends no callback, and any other
 * code reports a null checkout. parseResponse calls the base parseResponse before it reads
 * statusCode and error, and only the 200 branch reads the body. A JSONException there is caught in
 * onResponse and becomes an onFinished callback.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutParser  extends MainJSONParser{

    /**
     * The same object passed to super, kept here typed as CheckoutDelegate so that onCheckout can
     * be called on it.
     */
    private CheckoutDelegate delegate;

    public CheckoutParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }


    /**
     * Fallback used when the body cannot be parsed as JSON: it reports no checkout and no error,
     * only the status code.
     */
    @Override
    public final void onFinished() {

        delegate.onCheckout(null, null, statusCode);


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
                // The whole body must be one JSON object, or the JSONObject constructor throws
                // JSONException, which reaches onResponse.
                JSONObject jObj = new JSONObject(readStream(content));

                Checkout checkout = new Checkout();

                // A key that is present but holds JSON null is skipped, so checkout.invoices is
                // left unset.
                if (jObj.has("Invoice") && !jObj.isNull("Invoice")) {
                    JSONArray jInvoiceArray = jObj.getJSONArray("Invoice");
                    checkout.invoices = parseInvoices(jInvoiceArray);
                }
                if (jObj.has("WorkflowLinks") && !jObj.isNull("WorkflowLinks")) {

                    JSONArray jFormApi = jObj.getJSONArray("WorkflowLinks");
                    // Each WorkflowLinks entry maps its Rel to its Uri, and entries missing either
                    // key are dropped. A repeated Rel keeps the last Uri: two entries with Rel
                    // "pay" leave only the second Uri.
                    HashMap<String, String> metadata = new HashMap<String, String>();
                    for (int i = 0; i < jFormApi.length(); i++) {
                        JSONObject jacc = (JSONObject) jFormApi.getJSONObject(i);
                        if (jacc.has("Rel")&&jacc.has("Uri")){
                            metadata.put(jacc.getString("Rel"), jacc.getString("Uri"));
                        }
                    }
                    checkout.metadata = metadata;
                }

                if (jObj.has("Value"))
                    checkout.checkoutId = jObj.getString("Value");


                delegate.onCheckout(checkout, null, statusCode);
            }else if (statusCode == 403) {
            }else {
                // Reached for 400, 404 and 500 from onResponse; the error held by the base class
                // is passed on with no checkout.
                delegate.onCheckout(null, error, statusCode);
            }
        } catch (IOException e) {
            // parseResponse declares only JSONException, so an IOException from getContent or
            // readStream leaves through rethrow. onResponse declares IOException, so the exception
            // reaches its caller unchanged.
            throw rethrow(e);
        }

    }

    @Override
    public final void onResponse(HttpResponse response) throws IOException {
        super.onResponse(response);

        // 403 is handled in both methods by doing nothing, so the delegate gets no callback for
        // it.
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
                // Any status not listed, including other 2xx codes, reports a null checkout and a
                // null error with the raw status.
                delegate.onCheckout(null, null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception object is thrown. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

}
