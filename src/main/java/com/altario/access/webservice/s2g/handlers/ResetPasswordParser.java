/*
 * Reports the response to a password reset to a UserDelegate by status code alone, calling
 * onUserError on every path, whether the request succeeded or not.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.UserDelegate;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class ResetPasswordParser extends JSONParser {
	private UserDelegate userDelegate;

	public ResetPasswordParser(UserDelegate delegate) {
		this.userDelegate = delegate;
	}

	@Override
	public final void onFinished() {
		userDelegate.onUserError(statusCode);
	}

	@Override
	protected final void parseResponse(HttpResponse response) throws JSONException {

		// The body is never read; the status code alone tells the delegate the outcome.
		userDelegate.onUserError(statusCode);
	}

	@Override
	public final void onResponse(HttpResponse httpresponse) {
		// statusCode must be set here before parseResponse reads it, and every status, 403
		// included, reaches the delegate.
		statusCode = httpresponse.getStatusLine().getStatusCode();
		try {
			parseResponse(httpresponse);
		} catch (JSONException je) {
			onFinished();
			je.printStackTrace();
		}
	}

}
