/*
 * Builds a Volley POST request whose headers, body text, content type and charset are supplied by
 * the caller. The header map and body are fixed at construction, while contentType and encoding
 * are plain fields that must be set before the request is queued, because getBody and
 * getBodyContentType read them only when Volley asks for the body.
 */
package com.altario.logging.access;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altario.logging.utlis.Utils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

class VolleyStringRequest extends StringRequest {

	private Map<String, String> params;
	private String body;
	String contentType;
	String encoding;

	public VolleyStringRequest(String url, String body, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// The method is always POST, whatever the caller intends.
		super(Method.POST, url, listener, errorListener);

		this.params = params;
		this.body = body;
	}

	/**
	 * Override the headers with our custom ones.
	 */
	@Override
	public final Map<String, String> getHeaders() {

		// The given map replaces every default header.
		return params;
	}

	@Override
	protected final void deliverResponse(String response) {

		super.deliverResponse(response);
	}

	@Override
	public final void deliverError(VolleyError error) {

		super.deliverError(error);
	}

	/**
	 * Override the body content type.
	 */
	@Override
	public final String getBodyContentType() {

		if (Utils.isBlankOrNull(contentType)) {
			super.getBodyContentType();
			return null;
		}
		return contentType;
	}

	/**
	 * Override string body.
	 */
	@Override
	public final byte[] getBody() throws AuthFailureError {

		if (Utils.isBlankOrNull(body)) {
			super.getBody();
			return null;
		}
		// When encoding is blank, the content type string is passed as the charset name instead.
		return Utils.isBlankOrNull(encoding) ? EncodingUtils.getBytes(body, getBodyContentType()) : EncodingUtils.getBytes(body, encoding);
	}

}
