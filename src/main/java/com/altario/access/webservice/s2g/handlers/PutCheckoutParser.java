/*
 * Handles the HTTP response to a checkout request and reports every outcome to a CheckoutDelegate
 * through onCheckoutError. onResponse decides which status codes go on to parseResponse. For 200
 * and 409, parseResponse reads the JSON body and reduces its Messages list to one ErrorMessage,
 * preferring an error to a warning and a warning to info. The inherited statusCode and error
 * fields carry state between these calls, and a 403 produces no callback at all.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutCheckoutParser extends MainJSONParser {
	private CheckoutDelegate checkoutDelegate;

	public PutCheckoutParser(CheckoutDelegate checkoutDelegate) {
		super(checkoutDelegate);

		this.checkoutDelegate = checkoutDelegate;
	}

	@Override
	public final void onFinished() {
		// Called after a JSONException, so the delegate gets no error object, only the status code
		// already recorded.
		checkoutDelegate.onCheckoutError(null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {
		super.parseResponse(response);

		// Only 200 and 409 have their body read here; 400, 404 and 500 also arrive from onResponse
		// and fall to the last branch with the inherited error.
		if ((statusCode == 200) || (statusCode == 409)) {
			InputStream inputstream = response.getEntity().getContent();
			String jsondata = readStream(inputstream);
			JSONObject mjsonobject = new JSONObject(jsondata);
			String message = null;
			String rule = null;
			int errorCode = 0;
			int pc = 0;
			int wc = 0;
			String proceedMsg = null;

			if ((mjsonobject.has("Messages") && !mjsonobject
					.isNull("Messages"))) {

				JSONArray mjsonarray = mjsonobject.getJSONArray("Messages");
				for (int j = 0; j < mjsonarray.length(); j++) {
					JSONObject jsonObject = mjsonarray.getJSONObject(j);

					// Entries lacking Code or Text are skipped and leave the current error
					// untouched.
					if (!jsonObject.has("Code")
							|| !jsonObject.has("Text")) {
						continue;
					}

					// A fresh ErrorMessage is made for each usable entry, so only the last one
					// survives to be filled after the loop; an unrecognised Code still replaces it
					// but sets no flag.
					error = new ErrorMessage();

					// Code names the rule's kind, not a number; 409 marks which kinds were seen.
					if (jsonObject.getString("Code").equals(
							"ShoppingRuleError")) {
						errorCode = 409;
						message = jsonObject.getString("Text");
					} else if (jsonObject.getString("Code").equals(
							"ShoppingRuleWarning")) {
						wc = 409;
						rule = jsonObject.getString("Text");
					} else if (jsonObject.getString("Code").equals(
							"ShoppingRuleInfo")) {
						pc = 409;
						proceedMsg = jsonObject.getString("Text");
					}

				}

				// Errors take precedence over warnings, warnings over info
				if (errorCode != 0) {
					error.message = message;
					error.code = errorCode;
				} else if (wc != 0) {
					error.message = rule;
					error.code = wc;
				} else if (pc != 0) {
					error.message = proceedMsg;
					error.code = pc;
				}
			}

			// Return final error
			checkoutDelegate.onCheckoutError(error, statusCode);
		} else if (statusCode != 403) // 403 forbidden
		{
			// Reached for 400, 404 and 500 via onResponse; the error passed is whatever the
			// inherited field holds.
			checkoutDelegate.onCheckoutError(error, statusCode);
		}

	}

	@Override
	public final void onResponse(HttpResponse httpresponse) throws IOException {
		super.onResponse(httpresponse);

		// An IOException from reading the body is not caught in any branch and propagates to the
		// caller.
		if (statusCode == 200) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
			}
		} else if (statusCode == 409) {
			// For 409 a JSON failure is logged and the delegate gets a null error.
			try {
				parseResponse(httpresponse);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else if (statusCode == 400
				|| statusCode == 404
				|| statusCode == 500) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
			}
		} else if (statusCode != 403) // 403 forbidden
		{
			// Any other status except 403 is reported with a null error, and no body is read.
			checkoutDelegate.onCheckoutError(null, statusCode);
		}

	}
}
