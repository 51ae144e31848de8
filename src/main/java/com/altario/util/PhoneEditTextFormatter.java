package com.altario.util;

/**
 * Helper class for phone edit text views.
 * 
 */
public class PhoneEditTextFormatter {
	
	/**
	 * Public mutable field with no formatting logic in this class.
	 */
	public String text;
	
	

}
