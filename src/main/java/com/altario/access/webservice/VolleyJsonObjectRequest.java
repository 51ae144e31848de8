package com.altario.access.webservice;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altario.util.DataUtils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * JSON object request with the caller's headers, a body taken from a JSONObject and an optional
 * content type. It logs each response and error through VolleyWebServiceManager.logDebug, and its
 * onFinish override keeps the listeners after the request is done.
 */
public class VolleyJsonObjectRequest extends JsonObjectRequest {

	private Map<String, String> headers;
	private String requestBody;
	private String encoding;
	
	/**
	 * Read by getBodyContentType when the request is sent, so it must be set before the request is
	 * queued. When blank, the request reports a null content type.
	 */
	public String bodyContentType;

	public VolleyJsonObjectRequest(int method, String url, Map<String, String> headers, JSONObject body,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, body, listener, errorListener);
		this.headers = headers;
		
		// A GET request keeps no body, so getBody returns null for it. For any other method, body
		// must not be null because toString is called on it.
		if (method != Method.GET)
			this.requestBody = body.toString();
	}
	
	@Override
	public final Map<String, String> getHeaders() {
		return headers;
	}
	
	/**
	 * Keeps the listeners once the request is done (the library drops them then): a request
	 * answered with 401 is sent again with the renewed token (TokenRefreshHandler).
	 */
	@Override
	protected void onFinish() {
	}

	@Override
	final protected void deliverResponse(JSONObject response) {
		VolleyWebServiceManager.logDebug("RESPONSE: " + response.toString());
		super.deliverResponse(response);
	}
	
	@Override
	final public void deliverError(VolleyError error) {
		if (error.networkResponse != null)
		{
			// networkResponse exists only when the server replied, so the status code is logged
			// just in that case.
			VolleyWebServiceManager.logDebug("RESPONSE CODE: " + error.networkResponse.statusCode);
			VolleyWebServiceManager.logDebug("NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		VolleyWebServiceManager.logDebug("MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}

	@Override
	final public String getBodyContentType()
	{
		if (DataUtils.isBlank(bodyContentType))
		{
			super.getBodyContentType();
			return null;
		}
		else
			return bodyContentType;
	}
	
	@Override
	final public byte[] getBody() {
		// A blank body, which includes every GET, means null is returned and no body is written.
		if (DataUtils.isBlank(requestBody))
		{
			super.getBody();
			return null;
		}
		else
		{
			if (DataUtils.isBlank(encoding))
				return EncodingUtils.getBytes(requestBody, getBodyContentType());
			else
				return EncodingUtils.getBytes(requestBody, encoding);
		}
	}
}
