/*
 * Sign-in screen: onCreate sets the title, reads the StoreLocator flag from the intent and, on a
 * fresh start, adds the fragment from newSignInFragment under SignInFragment's simple name.
 */
package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.SignInFragment;

/**
 * Hosts the sign-in fragment. The "StoreLocator" extra asks for the store locator after sign-in
 * when no store is selected yet.
 */
public class SignInActivity extends P2GSlideMainActivity {

	/**
	 * False unless the starting intent set "StoreLocator" to true. It is read again on every
	 * onCreate, restored or not.
	 */
	public boolean storeLocatorFlag;

	@Override
	public int getLayoutResourceId() {
		return R.layout.p2g_activity_container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleBar(getString(R.string.signIn_title_text));
		storeLocatorFlag = getIntent().getBooleanExtra("StoreLocator", false);

		// After recreation the restored fragment is already present.
		if (savedInstanceState == null) {
			// The base class name is the tag for the session variant too.
			openFragment(R.id.fragment_container, newSignInFragment(), false,
					SignInFragment.class.getSimpleName());
		}
	}

	/**
	 * The fragment this screen hosts; SessionSignInActivity hosts the session variant.
	 */
	protected SignInFragment newSignInFragment() {
		return SignInFragment.newInstance();
	}
}
