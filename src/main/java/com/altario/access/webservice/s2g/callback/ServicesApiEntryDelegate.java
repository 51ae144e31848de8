/*
 * Callback receiving a string map of entries with an ErrorMessage and status, plus the inherited
 * authentication error.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.HashMap;

public interface ServicesApiEntryDelegate extends AuthenticationDelegate{
		
	public void onServicesApiEntry(HashMap<String, String> entries, ErrorMessage errorMessage, int statusCode);
	
}
