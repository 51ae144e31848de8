package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.OrderDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * cancelling an order.
 */
public class CancelOrderParser extends MainJSONParser {
	/**
	 * Receives the cancellation outcome through onOrderId.
	 */
	private OrderDelegate orderDelegate;
	// Text taken from the cancellation response.
	private String errorText;

	public CancelOrderParser(OrderDelegate orderDelegate) {
		super(orderDelegate);
		this.orderDelegate = orderDelegate;
	}

	/**
	 * This method merely calls the onOrderId method of the assigned
	 * OrderDelegate. When an exception has occurred, it should be assumed that
	 * it was not possible to cancel the order.
	 */
	@Override
	public final void onFinished() {
		orderDelegate.onOrderId((String) null, (ErrorMessage) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse){
		try {
			// This sets statusCode and error before they are read below.
			super.parseResponse(httpResponse);

			if ((statusCode == 204) || (statusCode == 409)) {

					// On 204 the body is often empty. new JSONArray("") then throws JSONException,
					// and onResponse turns that into onFinished.
					String contentString = readStream(httpResponse.getEntity()
							.getContent());
					// The body must be a JSON array. An object or other text throws JSONException.
					JSONArray Response = new JSONArray(contentString);

					// The last entry with a 'Text' wins.
					for (int i = 0; i < Response.length(); i++) {

						JSONObject tempObject = Response.getJSONObject(i);
						if (tempObject.has("Text"))
							errorText = tempObject.getString("Text");
						}
					orderDelegate.onOrderId(errorText, error, statusCode);
				}
			else if (statusCode != 403) // A 403 is not reported here.
				orderDelegate.onOrderId(errorText, error, statusCode);
	
		} catch (Throwable thrown) {
			// Rethrows the original exception unchanged, so onResponse can catch JSONException.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 204 || statusCode == 409) {
			// A parse failure falls back to onFinished, so the delegate still gets one callback
			// with null values.
			try {
				// Lets the catch below compile; parseResponse throws JSONException undeclared.
				if (false) {
					throw (JSONException) null;
				}
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		}
		// 400, 404 and 500 are parsed as well.
		else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			try {
				if (false) {
					throw (JSONException) null;
				}
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		}
		// If you get a status code that we didn't plan for, make sure there's
		// at least a response.
		else if (statusCode != 403)
			orderDelegate.onOrderId(errorText, null, statusCode);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
