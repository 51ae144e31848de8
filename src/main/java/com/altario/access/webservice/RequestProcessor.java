/*
 * Executes, on its own thread, the request at the head of WebServiceManager's queue, using the
 * shared client and the entry's WSHandler as the response handler. It never removes the entry:
 * ConnectionFinishedReceiver does that on the finished broadcast and then starts the next
 * processor. Debug-signed builds first log the method, URI, masked authorization, Accept,
 * Content-Type, body and user agent.
 */
package com.altario.access.webservice;

import android.util.Log;

import com.altario.util.DataUtils;

/**
 * This class execute a request to the server and pass along the server response
 * to the appropriate handler.
 * 
 */
class RequestProcessor implements Runnable {
	final WebServiceManager manager;
	RequestProcessor(WebServiceManager manager) {
		this.manager = manager;
	}

	public void run() {
		try {
			String authToken = null;
			if (manager.requestQueue.get(0).request
					.getHeaders("Authorization").length > 0) {
				// The authorization value is a secret and is not logged.
				authToken = "Authorization: ***";
			}
			String acceptType = null;
			if (manager.requestQueue.get(0).request
					.getHeaders("Accept").length > 0) {
				acceptType = manager.requestQueue.get(0).request
						.getHeaders("Accept")[0].toString();
			}
			String contentType = null;
			if (manager.requestQueue.get(0).request
					.getHeaders("Content-Type").length > 0) {
				contentType = manager.requestQueue.get(0).request
						.getHeaders("Content-Type")[0].toString();
			}

			if (DataUtils.isDebugSigned()) {
				Log.d("TAG",
						manager.requestQueue.get(0).request.getMethod() + ": "
								+ manager.requestQueue.get(0).request.getURI()
								+ "\n " + authToken + " " + acceptType + " "
								+ contentType + " Body: "
								+ manager.requestQueue.get(0).body
								+ " User-Agent: " + manager.userAgent);
			}

			manager.client.execute(manager.requestQueue.get(0).request,
					manager.requestQueue.get(0).handler);

		} catch (Exception e) {
			e.printStackTrace();
			// Finishing the head's handler sends the finished broadcast (unless its parser is an
			// ErrorEventHandler), so a failed request still lets the queue move on.
			if (!manager.requestQueue.isEmpty()) {
				manager.requestQueue.get(0).handler.finish();
			}
		}
	}
}
