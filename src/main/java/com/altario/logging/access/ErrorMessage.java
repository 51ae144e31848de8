package com.altario.logging.access;

import java.io.Serializable;

/**
 * Simple class to define properties of an error for client side processing.
 *
 */
public class ErrorMessage implements Serializable {

	public String message;
	private int errorCode;

	public ErrorMessage() {
		super();
	}

	public ErrorMessage(String jsonError) {
		super();
		// Marks errors built from a message rather than a status code.
		this.errorCode = -1;
		this.message = jsonError;
	}
}
