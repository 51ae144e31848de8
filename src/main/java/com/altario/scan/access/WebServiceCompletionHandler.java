package com.altario.scan.access;

/**
 * Interface to handle web service callbacks.
 */
public interface WebServiceCompletionHandler {
    /**
     * To be called when the web service request is completed, successfully or not
     * @param result object result from the web service call
     * @param error an error
     */
    void onCompleted(Object result, WebServiceError error);
}
