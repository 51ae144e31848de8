/*
 * Base callback reporting an ErrorMessage and status code; many delegates here extend it.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

public interface AuthenticationDelegate {

	public void onAuthenticationError(ErrorMessage error, int statusCode);
	
}
