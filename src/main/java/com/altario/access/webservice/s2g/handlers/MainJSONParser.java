/*
 * Base response handler for the service's JSON calls. onResponse stores the HTTP status in the
 * inherited statusCode and, for 403, parses the body's error and passes it to the authentication
 * delegate. Subclasses call super.onResponse first and then branch on the same statusCode, so 403
 * is handled here and they handle the other statuses. parseResponse reads the error bodies of 403,
 * 400, 404 and 500 into the shared error field, which the subclasses' parseResponse overrides
 * later pass to their own delegates. parseError and parseInvoices are static and instance helpers
 * that turn JSON into data objects.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthenticationDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Main parser<br><br>
 *
 */
public class MainJSONParser extends JSONParser {

	/** Error message.*/
	protected ErrorMessage error;

	/**
	 * Delegate notified of authentication errors.
	 */
	protected AuthenticationDelegate authDelegate;

	/**
	 * Constructor
	 * 
	 * @param authDelegate delegate notified of authentication errors
	 */
	public MainJSONParser(AuthenticationDelegate authDelegate) {
		this.authDelegate = authDelegate;
	}

	/**
	 * Parse out an error
	 * 
	 * @param jTokener tokener over the response body
	 * @return the error, or null if the body holds no error text
	 * @throws JSONException
	 */
	public static ErrorMessage parseError(JSONTokener jTokener) throws JSONException {
		// Stays null unless an error object with a non-null Text value is found, so callers must
		// allow for a null result.
		ErrorMessage m = null;

		ErrorMessage tempError = null;

		// The body may be one error object or an array of them, and for an array only the first
		// entry is read: [{"Text":"a"},{"Text":"b"}] gives the message a. Any other top-level
		// value leaves error null, so null is returned.
		Object object = jTokener.nextValue();
		JSONObject error = null;
		if (object instanceof JSONArray) {
			JSONArray errors = (JSONArray) object;
			if (errors.length() > 0) {
				error = errors.getJSONObject(0);
			}
		} else if (object instanceof JSONObject) {
			error = (JSONObject) object;
		}
		if (error != null && error.has("Text") && !error.isNull("Text")) {
			tempError = new ErrorMessage();
			tempError.message = error.getString("Text");
			m = tempError;
		}
		return m;
	}

	/**
	 * Build an array list of invoices that recursively have their children.
	 * 
	 * @param jInvoices invoices as JSON
	 * @return the parsed invoices
	 * @throws JSONException
	 */
	public final ArrayList<Invoice> parseInvoices(JSONArray jInvoices) throws JSONException {
		// Each JSON object becomes an Invoice, and a non-empty Items array is parsed by recursion,
		// so the nesting depth follows the JSON. An empty Items array leaves children unset rather
		// than an empty list, and an element that is not an object makes getJSONObject throw
		// JSONException.
		ArrayList<Invoice> invoices = new ArrayList<Invoice>();
		for (int i = 0; i < jInvoices.length(); i++) {
			JSONObject jInvoice = jInvoices.getJSONObject(i);
			Invoice invoice = new Invoice();

			if (jInvoice.has("Name")) {
				invoice.invoiceId = jInvoice.getString("Name");
			}

			if (jInvoice.has("Items")) {
				JSONArray jItems = jInvoice.getJSONArray("Items");
				if (jItems.length() != 0) {
					invoice.children = parseInvoices(jItems);
				}
			}

			if (jInvoice.has("Value")) {
				invoice.status = jInvoice.getString("Value");
			}

			invoices.add(invoice);
		}
		return invoices;
	}

	@Override
	public void onFinished() {
		// Sets statusCode to -1, a value that no status branch in these parsers matches.
		statusCode = -1;
	}

	@Override
	protected void parseResponse(HttpResponse response) throws IOException, JSONException {
		// 403 bodies are parsed here and reported only through authDelegate. The subclasses check
		// for 403 so that no second callback is made.
		if (statusCode == 403) {
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			JSONTokener jTokener = new JSONTokener(readStream(responseBody));
			error = parseError(jTokener);
			authDelegate.onAuthenticationError(error, statusCode);
		} else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			JSONTokener jTokener = new JSONTokener(readStream(responseBody));
			error = parseError(jTokener);
		}
	}

	@Override
	public void onResponse(HttpResponse response) throws IOException {
		// Set before any branch, and read by subclasses after their call to super.onResponse.
		statusCode = response.getStatusLine().getStatusCode();

		if (statusCode == 403) {
			try {
				// parseResponse is overridden in subclasses, so this runs the subclass version,
				// which first calls back into this class's version.
				parseResponse(response);
			} catch (JSONException e) {
				// Since onFinished is overridden, a malformed 403 body ends in the subclass's
				// null-result callback rather than the authentication callback.
				onFinished();
				e.printStackTrace();
			}
		}
	}
}
