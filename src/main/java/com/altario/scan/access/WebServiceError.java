/*
 * Carries a failed call's status code and optional message to the scan delegate; the scanner
 * itself builds one with 403 when a lookup is refused.
 */
package com.altario.scan.access;

/**
 * Error of a web service call: the HTTP status code, or -1 when no response arrived.
 */
public class WebServiceError {

    public int statusCode;
    public String message;

    public WebServiceError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
