/*
 * Callback pair for a token post: bare success, or failure with an ErrorMessage.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

public interface AuthorizationTokenPOSTDelegate{
	
	public void onTokenPosted();
	public void onTokenPostError(ErrorMessage error);
	
}
