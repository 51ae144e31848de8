package com.altario.access.webservice;

import com.altario.CircularData.s2g.data.ErrorMessage;

/**
 * This is the interface that receives the result or the error of a web service call.
 *
 */
public interface WSCompletionHandler {
	/**
	 * Exactly one of result and error is non-null.
	 */
	public void onCompletion(Object result, ErrorMessage error);
}
