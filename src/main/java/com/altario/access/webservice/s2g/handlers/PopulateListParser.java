/*
 * Handles the response to a list-populating request and reports only through
 * CheckoutDelegate.onSubmitError. A 204 reports a null error. For 400, 404 and 500 the base class
 * parses the body into the shared error field, which is then passed on. 403 goes only to the
 * authentication delegate, and any other status reports a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON data for populating lists<br>
 * <br>
 * 
 */
public class PopulateListParser extends MainJSONParser {

	/** Delegate for checkout.*/
	private CheckoutDelegate delegate;

	/** 
	 * Constructor
	 * @param authDelegate delegate notified of the result
	 */
	public PopulateListParser(CheckoutDelegate authDelegate) {
		super(authDelegate);
		this.delegate = authDelegate;
	}

	@Override
	public final void onFinished() {
		// Called when an error body cannot be parsed, so the delegate gets the status without an
		// error.
		delegate.onSubmitError(null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode == 204) {
			String jsonString;
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			jsonString = readStream(responseBody);
			JSONObject jObject = new JSONObject(jsonString);

			if (jObject.has("Code")) {
				error.code = jObject.getInt("Code");
			}

			if (jObject.has("Text")) {
				error.message = jObject.getString("Text");
			}

			delegate.onSubmitError(error, statusCode);
		} else if (!(statusCode == 403)) {
			// Reached for 400, 404 and 500, where error is null if the body had no Text value.
			delegate.onSubmitError(error, statusCode);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 204) {
			delegate.onSubmitError(null, statusCode);
		} else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else {
			// 403 is skipped because the base onResponse has already reported it to the
			// authentication delegate.
			if (!(statusCode == 403)) {
				delegate.onSubmitError(null, statusCode);
			}
		}
	}
}
