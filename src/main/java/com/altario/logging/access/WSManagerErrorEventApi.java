package com.altario.logging.access;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.net.HttpURLConnection;

/**
 * Class defines the entry points for the Error Event API and logic needed to invoke base requirements for http operations.
 */
public class WSManagerErrorEventApi {

	//********************************************************************************************************************************
	// Properties
	// ------------------------------

	// Singleton instance.
	private static WSManagerErrorEventApi instance;

	public String baseUrl = "https://service.example/utilities/v1/logging/";

	//********************************************************************************************************************************
	private WSManagerErrorEventApi() {
		super();
	}

	public static WSManagerErrorEventApi getInstance() {

		if (instance == null) {
			instance = new WSManagerErrorEventApi();
		}

		return instance;
	}

	/**
	 * Reports a failed request to the completion handler.
	 */
	private static void handleErrorResponse(VolleyError error, WSCompletionHandler completionHander) {

		// Without a network response the failure is reported as no connection, covering timeouts
		// and other errors too.
		if (error != null && error.networkResponse != null) {
			int statusCode = error.networkResponse.statusCode;
			ErrorMessage errorMessage = new ErrorMessage();
			switch (statusCode) {
			case HttpURLConnection.HTTP_BAD_REQUEST:
				errorMessage.message = String.format("%d Bad request", statusCode);
				break;

			default:
				errorMessage.message = String.format("%d Unexpected response code", statusCode);
				break;
			}

			// Only 400 has its own message; every other status is reported as unexpected.
			completionHander.onComplete(errorMessage);
		}
		else {
			completionHander.onComplete(new ErrorMessage("No Internet connection"));
		}
	}

	public final void sendLogTypeInfo(String body, int logTypeId, String authorization,
			WSCompletionHandler completionHander)
	{
		// Log type id is sent as a query parameter, so id 3 gives "logType/info?id=3".
		String resourceUrl = this.baseUrl + "logType/info?id=" + String.valueOf(logTypeId);
		this.send(resourceUrl, body, authorization, completionHander);
	}

	/**
	 * Convenience method for launching a POST request with the given body.
	 */
	public final void send(String resourceUrl, String body, String authorization, final WSCompletionHandler completionHander) {

		// Both success and failure end in exactly one onComplete call.
		VolleyStringRequest getRequest = new VolleyStringRequest(resourceUrl, body, VolleyWebServiceManager.buildHeaders(authorization),
				new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	completionHander.onComplete(null);
		    }
		},
		new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	handleErrorResponse(error, completionHander);
		    }
		});

		// Encode the body in UTF-8.
		getRequest.encoding = "UTF-8";

		// Send the body as XML.
		getRequest.contentType = "text/xml";

		// 30 second timeout, no retries.
		VolleyWebServiceManager manager = VolleyWebServiceManager.getInstance();
		// Timeout is in milliseconds; zero retries and zero backoff mean one attempt only.
		getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));

		// Launch the request.
		manager.requestQueue.add(getRequest);

	}

}
