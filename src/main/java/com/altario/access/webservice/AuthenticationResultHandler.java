/*
 * Finishes an authentication call: on success it moves the manager's pending request, if any, onto
 * authRequestQueue and tells the delegate; on failure it reports an ErrorMessage parsed from the
 * error's message text.
 */
package com.altario.access.webservice;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.access.webservice.s2g.handlers.MainJSONParser;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * This class resends the pending request after a successful authentication and reports the result to the delegate.
 *
 */
public class AuthenticationResultHandler implements WSCompletionHandler {

	final VolleyWebServiceManager manager;
	final AuthorizationTokenPOSTDelegate delegate;

	public AuthenticationResultHandler(VolleyWebServiceManager manager, AuthorizationTokenPOSTDelegate delegate){
		this.manager = manager;
		this.delegate = delegate;
	}
	
	@Override
	final public void onCompletion(Object result, ErrorMessage error){
		if(error == null){
			if(manager.pendingRequest != null){
				manager.authRequestQueue.add(manager.pendingRequest);
				// Cleared after queueing so that a later success does not send the same request
				// again.
				manager.pendingRequest = null;
			}
			delegate.onTokenPosted();
		}else{

			try {
				// Falls back to the unparsed error when the message is not valid JSON.
				delegate.onTokenPostError(MainJSONParser.parseError(new JSONTokener(error.message)));
			} catch (JSONException e) {
				e.printStackTrace();
				delegate.onTokenPostError(error);
			}
		}
	}
}
