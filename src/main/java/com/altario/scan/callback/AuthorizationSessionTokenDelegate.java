/*
 * Callback telling a listener that its session has expired.
 */
package com.altario.scan.callback;

public interface AuthorizationSessionTokenDelegate {

    void onSessionExpired();
}
