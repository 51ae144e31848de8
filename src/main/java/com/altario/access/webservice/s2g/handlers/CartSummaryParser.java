package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * getting the cart summary details.
 * 
 */
public class CartSummaryParser extends MainJSONParser {
	private CartDelegate cartDelegate;
	/**
	 * Passed back unchanged on every onCartSummary call, so the delegate knows which request this
	 * was.
	 */
	private boolean includeTotals;

	/**
	 * Auto-unboxing throws NullPointerException if a null Boolean is passed.
	 */
	public CartSummaryParser(CartDelegate cartDelegate, Boolean includeTotals) {
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
		this.includeTotals = includeTotals;
	}

	/**
	 * This method merely calls the onCartSummary method of the assigned
	 * CartDelegate. When an exception has occurred, it should be assumed that
	 * it was not possible to get the cart summary.
	 * 
	 */
	@Override
    public final void onFinished() {
		cartDelegate.onCartSummary((CartSummary) null,
				(ErrorMessage) null, statusCode, includeTotals);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse) {
		try {

			// This sets statusCode and error before they are read below.
			super.parseResponse(httpResponse);

			if (statusCode == 200) {
				String jsonString = readStream(httpResponse.getEntity().getContent());
				JSONObject Response = new JSONObject(jsonString);
				// A new summary is built per response, so results from separate calls never share
				// state.
				CartSummary cartSummary = new CartSummary();
				// Both totals stay as strings. A missing key leaves that field at its default.
				if (Response.has("TotalPrice"))
					cartSummary.subtotal = Response.getString("TotalPrice");
				if (Response.has("TotalQuantity"))
					cartSummary.total = Response.getString("TotalQuantity");
				// On success the error argument is always null.
				cartDelegate.onCartSummary(cartSummary, null, statusCode, includeTotals);
			} else if (statusCode != 403)
			// A 403 is not reported here.
				cartDelegate.onCartSummary((CartSummary) null, error, statusCode, includeTotals);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {
			// A malformed 200 body throws JSONException here. The delegate then gets onFinished
			// with a null summary.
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
			cartDelegate.onCartSummary((CartSummary) null,
					(ErrorMessage) null, statusCode, includeTotals);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
