/*
 * Session sign-in screen: it reuses SignInActivity's layout, title and flag handling, and changes
 * only the hosted fragment by overriding newSignInFragment.
 */
package com.altario.p2g.activities;

import com.altario.p2g.fragments.SessionSignInFragment;
import com.altario.p2g.fragments.SignInFragment;

/**
 * Hosts the session sign-in fragment, which asks for the password again when the session has
 * expired. It is a SignInActivity because the fragment's base class is attached to one.
 */
public class SessionSignInActivity extends SignInActivity {

	@Override
	protected SignInFragment newSignInFragment() {
		return SessionSignInFragment.navigateAfterSignIn();
	}
}
