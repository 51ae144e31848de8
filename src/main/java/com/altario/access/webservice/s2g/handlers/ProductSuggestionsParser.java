/*
 * Pulls the list of product id strings out of a suggestions JSON response and delivers it through
 * onProductIds. Routing matches the other JSON handlers: 200 and 400, 404 and 500 go through
 * parseResponse, and 403 gets no callback. Other codes and JSONExceptions report a null list with
 * the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSuggestionsParser extends MainJSONParser{

	private ProductDelegate delegate;

	public ProductSuggestionsParser(ProductDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
	}

	@Override
	public final void onFinished() {
		delegate.onProductIds((List) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode == 200)
		{
			try {

				// The list is created before parsing, so a missing or null Suggestions array still
				// delivers an empty list on success, never null.
				ArrayList<String> productIds = new ArrayList<String>();

				InputStream i = response.getEntity().getContent();
				String jsonString = readStream(i);
				JSONObject json = new JSONObject(jsonString);

				if (json.has("Suggestions") && !json.isNull("Suggestions")) {

					JSONArray array = json.getJSONArray("Suggestions");

					for (int k = 0 ; k < array.length(); k++) {
						productIds.add(array.getString(k));
					}
				}

				delegate.onProductIds(productIds, statusCode);

			} catch (Throwable t) {
				// The rethrow is unchanged, so a JSONException reaches the catch in onResponse,
				// which prints it and then calls onFinished.
				throw rethrow(t);
			}
		} else {

			// onProductIds has no error parameter, so 400, 404 and 500 arrive as a null list with
			// only their status.
			if (statusCode != 403)
				delegate.onProductIds((List) null, statusCode);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {

			try {

				parseResponse(response);
			} catch (JSONException e) {

				e.printStackTrace();
				onFinished();
			}

		} else {

			if (statusCode == 400 || statusCode == 404 || statusCode == 500) {

				try {

					parseResponse(response);
				} catch (JSONException e) {
					onFinished();
					e.printStackTrace();
				}

			} else {

				if (statusCode != 403)
					delegate.onProductIds((List) null, statusCode);
			}
			
		}
	}

	// throws the given exception unchanged, whether checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
