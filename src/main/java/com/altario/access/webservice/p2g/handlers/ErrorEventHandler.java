package com.altario.access.webservice.p2g.handlers;

import android.content.Intent;

import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.access.webservice.WSParser;
import com.altario.util.DataUtils;

import org.apache.http.HttpResponse;

public class ErrorEventHandler implements WSParser {
	@Override
	public final void onFinished() {
		/* No connection was made so we broadcast an internal event notifying an error has occurred. */
		Intent event = new Intent(WSConstants.apiErrorEvent);
		event.putExtra("Error code", -1);
		event.putExtra("Error event handler", "No Internet connection");

		DataUtils.getAppContext().sendBroadcast(event);
	}

	@Override
	public final void onResponse(HttpResponse response) {
		/* A response was returned, so broadcast an event depending on its status code. */
		final int statusCode = response.getStatusLine().getStatusCode();
		switch (statusCode) {
			case 200:
			case 204:
			// 200, 201 and 204 all count as success, and no body is read.
			case 201:
				/* Call was made successfully. */
				Intent event = new Intent(WSConstants.apiSuccessEvent);
				DataUtils.getAppContext().sendBroadcast(event);
				break;

			case 400:
				/* Call was made, however the request was rejected as bad. */
				event = new Intent(WSConstants.apiErrorEvent);
				// Error broadcasts for a response carry only the message and no Error code extra.
				event.putExtra("Error event handler", String.format("%d Bad request", statusCode));
				DataUtils.getAppContext().sendBroadcast(event);
				break;

			default:
				/* Call was made, however an unexpected response code was received. */
				event = new Intent(WSConstants.apiErrorEvent);
				event.putExtra("Error event handler", String.format("%d Unexpected response code", statusCode));
				DataUtils.getAppContext().sendBroadcast(event);
		}
	}
}
