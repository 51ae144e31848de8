package com.altario.access.webservice;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * This interface handles the responses of the web service requests sent to the WebServiceManager.
 * 
 */
public interface WSParser {
	/**
	 * Called on the worker thread that executed the request.
	 */
	public void onResponse(HttpResponse response) throws IOException;
	/**
	 * Called in place of onResponse when a request could not be sent.
	 */
	public void onFinished();
}
