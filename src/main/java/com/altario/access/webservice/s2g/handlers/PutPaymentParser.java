/*
 * Reads the response to a payment request and hands the payment link, an error or a bare status to
 * a PaymentDelegate. onResponse routes 200, 400, 404 and 500 through parseResponse. On 200,
 * parseResponse looks for a Links entry whose Rel is payment and puts its Uri into a PaymentLinks
 * object. Any other status except 403, and any JSON failure, ends in onPaymentStatus with just the
 * status code.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutPaymentParser extends MainJSONParser {
	private PaymentDelegate paymentDelegate;

	/**
	 * Key names looked up in the payment response body.
	 */
	private String linksKey = "Links";
	private String relKey = "Rel";
	private String uriKey = "Uri";

	public PutPaymentParser(PaymentDelegate delegate) {
		super(delegate);
		this.paymentDelegate = delegate;
	}

	@Override
	public final void onFinished() {

		paymentDelegate.onPaymentStatus(statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {
		super.parseResponse(response);

		// Compare different status code values
		if (statusCode == 200) {

			InputStream inputstream = response.getEntity().getContent();
			String jsondata = readStream(inputstream);
			JSONObject mjsonobject = new JSONObject(jsondata);
			// Only presence is checked, not isNull, so a JSON-null Links makes getJSONArray throw
			// JSONException, which onResponse turns into onFinished.
			if (mjsonobject.has(linksKey)) {
				JSONArray mjsonarray = mjsonobject.getJSONArray(linksKey);
				PaymentLinks links = null;
				// An empty array gives null links, while a non-empty array with no payment entry
				// gives a PaymentLinks whose url is left unset.
				if (mjsonarray.length() > 0) {
					links = new PaymentLinks();
				}
				for (int j = 0; j < mjsonarray.length(); j++) {
					JSONObject jsonObject = mjsonarray.getJSONObject(j);
					if (!jsonObject.has(relKey) || !jsonObject.has(uriKey)) {
						continue;
					} else {
						// Rel must equal payment exactly; if several entries match, the last Uri
						// wins.
						if (jsonObject.getString(relKey).equals("payment")) {
							if (links != null) {
								links.url = jsonObject.getString(uriKey);
							}

						}
					}
				}
				paymentDelegate.onPaymentLinks(links, null, statusCode);
			} else {
				paymentDelegate.onPaymentLinks(null, null, statusCode);
			}

		} else if (statusCode != 403) // 403 forbidden
		{
			// Reached for 400, 404 and 500, passing the inherited error.
			paymentDelegate.onPaymentLinks(null, error, statusCode);
		}
	}

	@Override
	public final void onResponse(HttpResponse httpresponse) throws IOException {
		super.onResponse(httpresponse);

		if (statusCode == 200) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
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
			// 409 is not parsed by this handler and lands here as a bare status.
			paymentDelegate.onPaymentStatus(statusCode);
		}
	}
}
