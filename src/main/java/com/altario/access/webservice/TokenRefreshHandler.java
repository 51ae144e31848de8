/*
 * Completes a token refresh for one held request: on success it saves the token and secret, puts
 * the new token under Authorization in the request's header map and re-adds the request to
 * authRequestQueue; on failure it delivers an empty VolleyError to that request's own error path.
 */
package com.altario.access.webservice;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.Map;

/**
 * This class resend request after fetching a new session token.
 * 
 */
class TokenRefreshHandler implements WSCompletionHandler {
	
	final Request request;
	final VolleyWebServiceManager manager;
	
	TokenRefreshHandler(VolleyWebServiceManager manager, Request request){
		this.manager = manager;
		this.request = request;
	}
	
	@Override
	final public void onCompletion(Object result, ErrorMessage error){
		if(error == null){
			VolleyWebServiceManager.saveAuthorizationToken((Map<String, String>) result);
			
			try {
				request.getHeaders().put("Authorization", ((Map<String, String>)result).get("authorization_token"));
				manager.authRequestQueue.add(request);
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
		}else{
			request.deliverError(new VolleyError());
		}
	}

}
