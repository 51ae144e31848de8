/*
 * JSON array request, sent as GET through the three-argument library constructor. It sends the
 * caller's headers and logs each response and error through VolleyWebServiceManager.logDebug
 * before the listeners receive them.
 */
package com.altario.access.webservice;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

public class VolleyJsonArrayRequest extends JsonArrayRequest
{
	private Map<String, String> headers;

	public VolleyJsonArrayRequest(String url, Map<String, String> headers, Listener<JSONArray> listener,
			ErrorListener errorListener)
	{
		super(url, listener, errorListener);
		this.headers = headers;
	}

	@Override
	public final Map<String, String> getHeaders()
	{
		// The map passed to the constructor is returned as it is, so any later change the caller
		// makes to it also goes out with the request.
		return headers;
	}
	
	@Override
	final protected void deliverResponse(JSONArray response) {
		VolleyWebServiceManager.logDebug("RESPONSE: " + response.toString());
		super.deliverResponse(response);
	}
	
	@Override
	final public void deliverError(VolleyError error) {
		// networkResponse is null when no HTTP reply arrived, as with a timeout, so the status
		// code and reply are logged only when one exists.
		if (error.networkResponse != null)
		{
			VolleyWebServiceManager.logDebug("RESPONSE CODE: " + error.networkResponse.statusCode);
			VolleyWebServiceManager.logDebug("NETWORK RESPONSE: " + error.networkResponse.toString());
		}
		VolleyWebServiceManager.logDebug("MESSAGE RESPONSE: " + error.getMessage());
		super.deliverError(error);
	}
}
