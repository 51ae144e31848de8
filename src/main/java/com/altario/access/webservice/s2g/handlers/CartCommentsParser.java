package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * updating and getting cart comments.
 * 
 */
public class CartCommentsParser extends MainJSONParser {
	/**
	 * Receives both fetched and updated comments through onCartItemKey.
	 */
	private CartDelegate cartDelegate;

	/**
	 * Constructor to initialize member variables for use by the superclasses
	 * 
	 * @param cartDelegate
	 *            CartDelegate to notify of events
	 */
	public CartCommentsParser(CartDelegate cartDelegate) {
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
	}

	/**
	 * This method merely calls the onCartItemKey method of the assigned
	 * CartDelegate. When an exception has occurred, it should be assumed that
	 * it was not possible to get the shopping cart comments.
	 * 
	 */
	@Override
    public final void onFinished() {
		cartDelegate.onCartItemKey((String) null, (ErrorMessage) null,
				statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse) {
		try {

			// This sets statusCode and error before they are read below.
			super.parseResponse(httpResponse);

			if (statusCode == 200) {
				String jsonString = readStream(httpResponse.getEntity().getContent());
				JSONObject Response = new JSONObject(jsonString);
				
				// A missing "Comments" key becomes an empty string, so a 200 never reports null
				// comments. An explicit JSON null is read as a string instead.
				String comments;
				if (Response.has("Comments"))
					comments = Response.getString("Comments");
				else
					comments ="";
				
				// error is passed as the superclass left it, even on success.
				cartDelegate.onCartItemKey(comments, error, statusCode);
				

			} else if (statusCode != 403)
				// A 403 is not reported here.
				cartDelegate.onCartItemKey((String) null, error, statusCode);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {
			// A malformed 200 body throws JSONException here, and the delegate then gets
			// onFinished instead.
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
			cartDelegate.onCartItemKey((String) null, (ErrorMessage) null,
					statusCode);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
