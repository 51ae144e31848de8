package com.altario.access.webservice;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.altario.util.DataUtils;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * String request that carries the caller's headers and, for methods other than GET, a raw string
 * body. Its content type and charset are set through public fields. It logs each response and
 * error through VolleyWebServiceManager.logDebug, and its onFinish override keeps the listeners
 * after the request is done.
 */
public class VolleyStringRequest extends StringRequest
{

	private Map<String, String> headers;
	private String requestBody;
	
	/**
	 * Both fields are read when the request is sent, so they must be set before queueing. A blank
	 * bodyContentType makes the request report a null content type.
	 */
	public String bodyContentType;
	public String charset;
	
	public VolleyStringRequest(int method, String url, String body, Map<String, String> headers, Listener<String> listener,
			ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.headers = headers;
		
		// A GET request keeps no body whatever was passed in, so getBody returns null for it.
		if (method != Method.GET)
			this.requestBody = body;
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
	final public void deliverError(VolleyError error) {
		if (error.networkResponse != null)
		{
			// networkResponse is null when no HTTP reply arrived, so only replies that did arrive
			// have their status code and contents logged.
			VolleyWebServiceManager.logDebug("RESPONSE CODE: " + error.networkResponse.statusCode);
			VolleyWebServiceManager.logDebug("NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		VolleyWebServiceManager.logDebug("MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}
	
	@Override
	final protected void deliverResponse(String response) {
		// Unlike the JSON requests, the raw response text is logged without a prefix.
		VolleyWebServiceManager.logDebug(response);
		super.deliverResponse(response);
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
	final public byte[] getBody() throws AuthFailureError {
		// A blank body, as for any GET, means null is returned and no body is written.
		if (DataUtils.isBlank(requestBody))
		{
			super.getBody();
			return null;
		}
		else
		{
			if (DataUtils.isBlank(charset))
				return EncodingUtils.getBytes(requestBody, getBodyContentType());
			else
				return EncodingUtils.getBytes(requestBody, charset);
		}
	}
}
