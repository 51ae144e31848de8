/*
 * Handles the reply to setting a fulfillment time and reduces any shopping-rule messages in it to
 * one ErrorMessage for a CheckoutDelegate, delivered through onFulfillmentError. The body of both
 * 200 and 409 replies is read. Among the Messages entries, an error outranks a warning, which
 * outranks an info note, and the chosen text is stored with code 409. Codes 400, 404 and 500 skip
 * the body and forward the base class's error. 403 sends nothing, any other status reports a null
 * error, and a JSONException ends in onFinished.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FulfillmentPutTimeParser extends MainJSONParser {
    private CheckoutDelegate delegate;

    public FulfillmentPutTimeParser(CheckoutDelegate delegate) {

        super(delegate);
        this.delegate = delegate;
    }


    /**
     * Used after a JSONException: reports a null message with the status.
     */
    @Override
    public final void onFinished() {

        delegate.onFulfillmentError(null, statusCode);

    }

    @Override
    public final void parseResponse(HttpResponse response) throws JSONException {

        try {
            super.parseResponse(response);

            // 409 is read like 200 because its body carries the same Messages list.
            if (statusCode == 200 || statusCode == 409) {
                HttpEntity entity = response.getEntity();
                InputStream content;
                // Read the server response and attempt to parse it as JSON
                content = entity.getContent();
                JSONObject jMessage = new JSONObject(readStream(content));

                if (jMessage.has("Messages") && !jMessage.isNull("Messages")) {
                    JSONArray jsonArray = jMessage.getJSONArray("Messages");

                    // One slot per message kind, where a code of 0 means that kind was not seen.
                    // If a kind appears more than once, its last text is kept.
                    String errorText = null;
                    int errorCode = 0;

                    String warningMessage = null;
                    int warningCode = 0;

                    String infoMessage = null;
                    int infoCode = 0;


                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);

                        if (jsonObject.has("Code") && jsonObject.has("Text")){
                            // A fresh ErrorMessage replaces the inherited error field for each
                            // entry that has both Code and Text, so only the last one survives,
                            // and it is filled in after the loop.
                            error = new ErrorMessage();
                            // Codes other than these three kinds are ignored, apart from still
                            // causing the new ErrorMessage above.
                            if (jsonObject.getString("Code").equals("ShoppingRuleError")) {
                                errorText = jsonObject.getString("Text");
                                errorCode = 409;
                            }else if (jsonObject.getString("Code").equals("ShoppingRuleWarning")) {
                                warningMessage = jsonObject.getString("Text");
                                warningCode = 409;
                            }
                            else if (jsonObject.getString("Code").equals("ShoppingRuleInfo")) {
                                infoMessage = jsonObject.getString("Text");
                                infoCode = 409;
                            }
                        }
                    }
                    // Priority is error, then warning, then info. For example, Messages holding a
                    // ShoppingRuleWarning and a ShoppingRuleError yields the error text with code
                    // 409, in either order.
                    if (errorCode != 0) {
                        error.message = errorText;
                        error.code = errorCode;
                    } else if (warningCode != 0) {
                        error.message = warningMessage;
                        error.code = warningCode;
                    } else if (infoCode != 0) {
                        error.message = infoMessage;
                        error.code = infoCode;
                    }
                }

                // error is the ErrorMessage built above, or, when Messages was absent or had no
                // entry with Code and Text, whatever the base class left in it.
                delegate.onFulfillmentError(error, statusCode);
            } else if (statusCode == 403) {
            }else {
                // 400, 404 and 500 reach here without the body being read.
                delegate.onFulfillmentError(error, statusCode);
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
            // Handled exactly like 200; the distinction is made only by the status passed to the
            // delegate.
            case 409:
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

                // Statuses not listed report a null message.
                delegate.onFulfillmentError(null, statusCode);
                break;

        }

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
