/*
 * Adds an authorization error callback and a result callback carrying a token map, three expiry
 * flags, an error and status.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.Map;

public interface AuthorizationDelegate extends AuthenticationDelegate {
	public void onAuthorizationError(ErrorMessage error, int statusCode);
	public void onAuthorized(Map<String,String> tokens, boolean sessionExpired, boolean settingsExpired, boolean usersExpired, ErrorMessage error, int statusCode);
}
