package com.altario.access.webservice;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * This class contains the data for an entire WebService interaction between the
 * WebService and the WebServiceManager.
 * 
 */
public class WebServiceRequest {

	HttpRequestBase request;
	/**
	 * Kept only for the debug log; null for GET and DELETE.
	 */
	String body;
	WSHandler handler;

	public WebServiceRequest(HttpRequestBase request, WSHandler handler,
			String body) {
		this.request = request;
		this.body = body;
		this.handler = handler;
	}

}
