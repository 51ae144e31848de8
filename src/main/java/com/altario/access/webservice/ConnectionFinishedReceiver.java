package com.altario.access.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class removes the completed request from the request queue of the
 * WebServiceManager and proceed to the next.
 * 
 */
class ConnectionFinishedReceiver extends BroadcastReceiver {

	/**
	 * Broadcast by WSHandler after each response or failure.
	 */
	static final String CONNECTION_FINISHED_INTENT = "connection_finished";
	final WebServiceManager manager;

	ConnectionFinishedReceiver(WebServiceManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The head is the request that just finished; removing it makes the next one the head.
		if (!manager.requestQueue.isEmpty()) {
			manager.requestQueue.remove(0);
		}
		// Starts the next request, or nothing if the queue is empty.
		manager.processQueue();
	}

}
