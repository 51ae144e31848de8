/*
 * Hosts registration. On a fresh start it puts a RegisterFragment in the main container, and when
 * clubs load it adds a ClubsFragment to the clubs container. A clubs load failure closes the
 * progress dialog and shows an alert whose OK finishes the activity. A sign-in request simply goes
 * back.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.fragments.ClubsFragment;
import com.altario.p2g.fragments.RegisterFragment;
import com.altario.util.ActivityUtil;

public class RegisterActivity extends P2GSlideMainActivity {

	public ClubsFragment clubsFragment;

	// Shown with the clubs save error after registration: OK opens the clubs screen.
	public DialogInterface.OnClickListener regDelegate = new RegisterActivity$2(this);

	@Override
	public final int getLayoutResourceId() {
		return R.layout.activity_register_refactor;
	}

	@Override
	public void handleGetClubsError(ErrorMessage errorMessage) {
		ActivityUtil.dismissDialogForActivity(RegisterActivity.this);
		// The alert can only be left through OK, so a clubs failure always ends this registration
		// screen.
		new AlertDialog.Builder(RegisterActivity.this)
				.setMessage(
						getString(R.string.clubs_get_register_connection_error))
				.setPositiveButton(R.string.alert_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setCancelable(false).create().show();
	}

	@Override
	public void handleGetClubsSuccess() {
		// Each success creates and adds a new ClubsFragment under the tag "register", and the
		// field keeps the latest one.
		clubsFragment = ClubsFragment.newInstance();

		openFragment(R.id.registration_clubs_fragment_container,
				clubsFragment, false, "register");
	}

	@Override
	public void launchSignIn(Bundle bundle) {
		// The bundle is ignored; sign-in is reached by going back.
		onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView heading = (TextView) findViewById(R.id.title_bar_title_text);
		heading.setText(getResources().getString(R.string.register_title_text));

		// This runs only on a fresh start, because after recreation the fragment manager restores
		// the existing RegisterFragment and adding again would stack a second copy.
		if (savedInstanceState == null) {
			openFragment(R.id.register_main_container,
					RegisterFragment.newInstance(), false,
					RegisterFragment.class.getSimpleName());
		}
	}
}
