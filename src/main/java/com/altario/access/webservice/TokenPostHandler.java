/*
 * Completes the credentials POST. An error goes straight to the delegate. On success the result,
 * cast to a string map, is saved as token and secret, and its authorization_token is put under
 * Authorization in the pending request's header map. That request then moves to authRequestQueue,
 * the field is cleared, and the delegate is told.
 */
package com.altario.access.webservice;

import com.android.volley.AuthFailureError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;

import java.util.Map;

/**
 * This class listens to the server response after posting user's credential and updating the session token.
 *
 */
class TokenPostHandler implements WSCompletionHandler {
	
	final VolleyWebServiceManager manager;
	final AuthorizationTokenPOSTDelegate delegate;
	final boolean flag;
	
	TokenPostHandler(VolleyWebServiceManager manager, AuthorizationTokenPOSTDelegate delegate, boolean isNetworkingNeeded){
		this.manager = manager;
		this.delegate = delegate;
		flag = isNetworkingNeeded;
	}
	
	@Override
	final public void onCompletion(Object result, ErrorMessage error){
		if(error != null){
			delegate.onTokenPostError(error);
		}else{
			VolleyWebServiceManager.saveAuthorizationToken((Map<String, String>) result);
			if(manager.pendingRequest != null){
				try {
					manager.pendingRequest.getHeaders().put("Authorization", ((Map<String, String>)result).get("authorization_token"));
				} catch (AuthFailureError e) {
					// The pending request is still queued when its headers cannot be read.
					e.printStackTrace();
				}
				manager.authRequestQueue.add(manager.pendingRequest);
				manager.pendingRequest = null;
			}
			delegate.onTokenPosted();
		}
	}

}
