package com.altario.logging.access;

/**
 * Callback for Error Event API requests; null means success.
 */
public interface WSCompletionHandler {

	/**
     * Called when a request finishes.
     * @param errorMessage - null on success, otherwise the error
     */
	void onComplete(ErrorMessage errorMessage);
}
