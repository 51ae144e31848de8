package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * getting the cart substitutions.
 * 
 */
public class CartSubstitutionsParser extends MainJSONParser {
	/**
	 * Receives the substitution settings through onSubstitutions.
	 */
	private CartDelegate cartDelegate;

	public CartSubstitutionsParser(CartDelegate cartDelegate) {
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
	}

	/**
	 * This method merely calls the onSubstitutions method of the assigned
	 * CartDelegate. When an exception has occurred, it should be assumed that
	 * it was not possible to get the cart substitutions.
	 * 
	 */
	@Override
    public final void onFinished() {
		cartDelegate.onSubstitutions((CartSubstitutions) null,
				(ErrorMessage) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse) {
		try {

			// This sets statusCode and error before they are read below.
			super.parseResponse(httpResponse);

			if (statusCode == 200) {
				String jsonString = readStream(httpResponse.getEntity().getContent());
				JSONObject Response = new JSONObject(jsonString);
				CartSubstitutions cartSubstitutions = new CartSubstitutions();
				// getBoolean accepts true/false or the strings "true"/"false" and throws
				// JSONException for anything else.
				if (Response.has("AllowsSubstitutions"))
					cartSubstitutions.allowSubstitutions = Response
							.getBoolean("AllowsSubstitutions");
				// Missing keys leave the CartSubstitutions defaults in place.
				if (Response.has("SubstitutionsPolicy"))
					cartSubstitutions.message = Response
							.getString("SubstitutionsPolicy");
				// Parse substitution links
				if (Response.has("WorkflowLinks")
						&& !Response.isNull("WorkflowLinks")) {
					// Workflow entries without both "Rel" and "Uri" are skipped. A repeated Rel
					// keeps the last Uri.
					JSONArray linkArray = Response.getJSONArray("WorkflowLinks");
					HashMap<String, String> substitutions = new HashMap<String, String>();
					for (int i = 0; i < linkArray.length(); i++) {
						JSONObject linkObject = linkArray.getJSONObject(i);
						if (linkObject.has("Rel") && linkObject.has("Uri"))
							substitutions.put(linkObject.getString("Rel"),
									linkObject.getString("Uri"));
					}
					// Add links to the substitutions
					cartSubstitutions.substitutions = substitutions;
				}

				// On success the error argument is always null, regardless of what the superclass
				// parsed.
				cartDelegate.onSubstitutions(cartSubstitutions, null, statusCode);
			} else if (statusCode != 403)
			// A 403 is not reported here.
				cartDelegate.onSubstitutions((CartSubstitutions) null, error, statusCode);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {
			// A malformed 200 body makes parseResponse throw JSONException. onFinished then
			// reports a null result.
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
			cartDelegate.onSubstitutions((CartSubstitutions) null,
					(ErrorMessage) null, statusCode);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
