/*
 * Reports a response only through the delegate's onCartRefreshError. 400, 404 and 500 pass through
 * parseResponse, which hands over the inherited error, and 403 gets no callback. Every other
 * status, 200 included, arrives with a null error and only its status code. A JSONException ends
 * in onFinished, which reports null with the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class PutCartCommentsParser extends MainJSONParser {

	private CartDelegate delegate;

	public PutCartCommentsParser(CartDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
	}

	@Override
	public final void onFinished() {

		delegate.onCartRefreshError(null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode != 403)
			delegate.onCartRefreshError(error, statusCode);
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 400 || statusCode == 404 || statusCode == 500) {

			try {

				parseResponse(response);
			} catch (JSONException e) {

				onFinished();
				e.printStackTrace();
			}

		} else {

			if (statusCode != 403)
				delegate.onCartRefreshError(null, statusCode);
		}
	}
}
