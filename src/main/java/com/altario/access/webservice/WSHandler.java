/*
 * Adapts a WSParser to Apache's ResponseHandler. handleResponse gives the response to the parser,
 * and finish calls onFinished on the failure path. Both then broadcast connection_finished so that
 * WebServiceManager drops the head request and starts the next, except for ErrorEventHandler
 * parsers.
 */
package com.altario.access.webservice;

import android.content.Intent;
import android.util.Log;

import com.altario.access.webservice.p2g.handlers.ErrorEventHandler;
import com.altario.util.DataUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * The WSHandler passes the server's response to its parser and fires a notification to the WebServiceManager
 * indicating the current WebService call is completed.
 * 
 */
public class WSHandler implements ResponseHandler<String> {
	private WSParser parser;

	public WSHandler(WSParser parser) {
		this.parser = parser;
	}

	@Override
	public String handleResponse(HttpResponse response) throws IOException {
		if (DataUtils.isDebugSigned()) {
			Log.d("TAG",
					"RESPONSE WITH CODE: "
							+ response.getStatusLine().getStatusCode());
		}
		// If onResponse throws, no broadcast is sent here; the IOException reaches
		// RequestProcessor, whose catch calls finish, which sends it.
		parser.onResponse(response);
		if (!(parser instanceof ErrorEventHandler)) {
			Intent messageIntent = new Intent(
					ConnectionFinishedReceiver.CONNECTION_FINISHED_INTENT);
			DataUtils.getAppContext().sendBroadcast(messageIntent);
		}
		return null;
	}

	final public void finish() {
		parser.onFinished();
		if (!(parser instanceof ErrorEventHandler)) {
			Intent messageIntent = new Intent(
					ConnectionFinishedReceiver.CONNECTION_FINISHED_INTENT);
			DataUtils.getAppContext().sendBroadcast(messageIntent);
		}

	}
}
