/*
 * Callback with one method receiving a map of string pairs.
 */
package com.altario.access.webservice.s2g.callback;

import java.util.Map;

public interface AnonymousSessionTokenDelegate {
	public void onSessionToken(Map<String, String> returnMap);
}
