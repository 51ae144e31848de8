/*
 * Runs sign-in for the shared sign-in/register layout. It checks the email and password fields,
 * then moves through a chain of asynchronous steps in which each delegate callback starts the next
 * one: authenticate, retrieve the user, optionally load the user's store, create a shopping list,
 * optionally request an authorization token, optionally update the user and show clubs, and
 * finally navigateAfterSignIn picks the next screen. Store, shopping-list and token failures
 * continue down the same path as success. The host activity is set on attach and cleared on
 * detach, and callbacks that need it return early while it is null.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.Optional;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.ClubsActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.RegisterActivity;
import com.altario.p2g.activities.SignInActivity;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.s2g.activities.ResetPassword;
import com.altario.s2g.activities.StoreLocator;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

/**
 * The fragment implements every delegate it needs, so it passes itself as the callback to each
 * manager and web-service call.
 */
public class SignInFragment extends Fragment implements AuthorizationTokenPOSTDelegate, ClubsGetDelegate, ShoppingListDelegate, StoreDetailsDelegate, UserAuthenticationDelegate, UserRetrieveDelegate, UserUpdateDelegate {
	
	@InjectView( R.id.signin_email_editText) @Optional protected EditText emailEditText;
	@InjectView( R.id.signin_password_editText) @Optional protected EditText passwordEditText;
	@InjectView( R.id.signin_forgotPassword_button) @Optional protected TextView forgotPasswordButton;

	/**
	 * Set in onAttach and cleared in onDetach, so asynchronous callbacks must check it for null
	 * before use.
	 */
	SignInActivity activity;
	/**
	 * Becomes true once the clubs screen returns RESULT_OK, so later passes through
	 * checkClubsThenProceed navigate instead of loading clubs again.
	 */
	private boolean clubsReturned;

	/**
	 * Runs after the token request finishes, whether it succeeded or failed. A user needing an
	 * update or a blank MyMixx position goes straight to navigation. Otherwise updateUser starts,
	 * and its result arrives separately in the onUserUpdated callbacks without holding back
	 * navigation.
	 */
	private void checkClubsThenProceed() {
		if (UserManager.getInstance().user.requiresUpdate || DataUtils.isBlank(ConfigurationManager.getInstance().getString("P2G_MyMixxPosition"))) {
			this.navigateAfterSignIn();
		}
		else {
			UserManager.getInstance().updateUser(this);
			if (ConfigurationManager.getInstance().isEnabled("ClubsEnabled") && !this.clubsReturned) {
				// The clubs screen shows the loaded clubs, so they are loaded first; see
				// handleGetClubsSuccess.
				UserManager.getInstance().getClubs(this);
			}
			else {
				this.navigateAfterSignIn();
			}
		}
	}

	/**
	 * Checks the branches in order and takes the first that matches. For example, with
	 * storeLocatorFlag false and requiresSignIn true, HomeActivity opens even when a menuClass is
	 * pending.
	 */
	private void navigateAfterSignIn() {
		if (activity == null) {
			return;
		}
		ActivityUtil.dismissDialogForActivity(activity);
		// Uses the sign-in menu item as the default when no earlier screen set a menu.
		if (SignInManager.getInstance().menu == null) {
			SignInManager.getInstance().menu = MenuEnum.SIGN_IN_ITEM;
		}
		if (activity.storeLocatorFlag && (StoreManager.getInstance().selectedStore == null)) {
			// No store selected yet: send the user on to the store locator.
			new AlertDialog.Builder(activity)
				.setMessage(R.string.message_signInSuccessful)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setClass(activity, StoreLocator.class);
						// The condition is checked again when OK is pressed, so the ShoppingList
						// extra is added only if a store is still unselected at that moment.
						if (activity.storeLocatorFlag && (StoreManager.getInstance().selectedStore == null)) {
							intent.putExtra("ShoppingList", true);
						}
						activity.startActivity(intent);
						// Reports success to the screen that started sign-in before this activity
						// closes.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				})
				.setCancelable(false)
				.create()
				.show();
		}
		else if (SignInManager.getInstance().requiresSignIn) {
			ActivityUtil.launchActivityWithAnimationAndFlags(activity, HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
		}
		else if ((StoreManager.getInstance().selectedStore != null) && StoreManager.getInstance().serviceClass != null) {
			ActivityUtil.launchActivityWithAnimationAndFlags(activity, StoreManager.getInstance().serviceClass, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
			// Cleared after launch so a later sign-in does not reopen the same service screen.
			StoreManager.getInstance().serviceClass = null;
		}
		else if (SignInManager.getInstance().menuClass != null) {
			// When arguments are pending, the clear-top launch is used so they can be passed
			// along.
			if (SignInManager.getInstance().menuArgs != null) {
				ActivityUtil.launchActivityClearTop(activity, SignInManager.getInstance().menuClass, true, SignInManager.getInstance().menuArgs, R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else {
				ActivityUtil.launchActivityWithAnimationAndFlags(activity, SignInManager.getInstance().menuClass, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
			}
			// The pending menu target is used once and then cleared, like serviceClass above.
			SignInManager.getInstance().menuClass = null;
		}
		else {
			// With nothing pending, sign-in simply closes and returns to the previous screen.
			activity.finish();
			activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
		}
	}

	public static SignInFragment newInstance() {
	    return new SignInFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.common_sign_in_or_register, container, false);
		ButterKnife.inject(this, contentView);
	    // The flag hides the forgot-password link. This assumes the layout has that view, since
	    // the field is @Optional.
	    if (ConfigurationManager.getInstance().isFlagSet("FeatureForgotPasswordDisabled")) {
	    	forgotPasswordButton.setVisibility(View.GONE);
	    }
		return contentView;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1825 is the request code used by onRegisterClicked. When registration returns the same
		// value as its result, sign-in closes as well.
		if ((requestCode == 1825) && (resultCode == 1825)) {
			activity.finish();
		}
		else if (requestCode == 1200 && resultCode == Activity.RESULT_OK) {
			this.clubsReturned = true;
			this.navigateAfterSignIn();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SignInActivity, because any other activity makes this cast throw
		// ClassCastException.
		this.activity = (SignInActivity)activity;
	}

	@Override
	public final void handleStoreDetailsSuccess(Store store) {
		// A store result moves on to shopping-list creation. handleStoreDetailsError does the
		// same, so a store lookup failure does not stop sign-in.
		ShoppingListManager.getInstance().createShoppingList(this);
	}

	@Override
	public final void handleUserAuthenticationError(UserError error, ErrorMessage warning) {
		if (activity == null) {
			return;
		}
		ActivityUtil.dismissDialogForActivity(activity);
		int warningMessage;
		// A code of -1 shows the connection-error message. Any other code, such as 401, is
		// reported as account not found.
		if (warning.code == -1) {
			warningMessage = R.string.message_connectionError;
		}
		else {
			warningMessage = R.string.message_accountNotFound;
		}
		new AlertDialog.Builder(activity)
			.setMessage(warningMessage)
			.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Only the password is cleared, so the email stays filled in for another try.
					passwordEditText.setText("");
				}
			})
			.create()
			.show();
	}

	@Override
	public final void handleGetClubsSuccess() {
		if (activity == null) {
			return;
		}
		// Started from the fragment, so the result comes back to this fragment's onActivityResult
		// under request code 1200.
		this.startActivityForResult(new Intent(this.getActivity(), ClubsActivity.class), 1200);
	}

	@Override
	public final void handleGetClubsError(ErrorMessage errorMessage) {
		if (activity != null) {
			activity.handleGetClubsError(errorMessage);
		}
	}

	@Override
	public void onTokenPostError(ErrorMessage errorMessage) {
		// A token failure continues exactly like onTokenPosted, so the token step never blocks
		// navigation.
		this.checkClubsThenProceed();
	}

	@Override
	public void onTokenPosted() {
		this.checkClubsThenProceed();
	}

	@OnClick(R.id.signin_forgotPassword_button) @Optional
	void forgotPasswordClicked() {
		ActivityUtil.launchActivityWithAnimation(activity, ResetPassword.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach, the callbacks that guard on activity return without touching the UI.
		activity = null;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Sets the injected view fields back to null once the view hierarchy is destroyed.
		ButterKnife.reset(this);
	}

	@Override
	public final void handleShoppingListSuccess() {
		// Both shopping-list outcomes continue to the token step.
		this.proceedOrAuthenticate();
	}

	@Override
	public final void handleUserAuthenticationSuccess() {
		// Retrieving the user starts the chain that ends in onUserRetrievedWithSuccess or
		// onUserRetrievedWithError.
		UserManager.getInstance().retrieveUser(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Notifications stay off while this screen is visible, and onPause turns them back on.
		DataUtils.setNotificationEnabled(false);
		Logger.getInstance().logPageView("/general/sign in/");
		Logger.getInstance().dispatch(
			new HashMap<String,Object>() {{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/general/sign in/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
			}}
		);
	}

	@Override
	public final void handleStoreDetailsError() {
		ShoppingListManager.getInstance().createShoppingList(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		DataUtils.setNotificationEnabled(true);
	}

	@OnFocusChange(R.id.signin_email_editText) @Optional
	void onEmailEditTextFocusChanged(boolean hasFocus) {
		// Validation runs only when focus leaves the field. The null check covers layouts that
		// lack this view.
		if (!hasFocus && emailEditText != null && !DisplayUtils.isValidEmail(emailEditText.getText().toString())) {
			emailEditText.setError(getString(R.string.message_emailInvalid));
			Logger.getInstance().logAnalytics(
				new HashMap<String,Object>() {{
					put("KeyEventCategory", "Sign In");
					put("KeyEventAction", "Email");
					put("KeyEventLabel", "");
					// Every analytics event in this fragment sends an empty label and a value of
					// -1.
					put("KeyEventValue", -1);
				}}
			);
		}
	}

	@OnFocusChange(R.id.signin_password_editText) @Optional
	void onPasswordEditTextFocusChanged(boolean hasFocus) {
		if (!hasFocus && passwordEditText != null && !DisplayUtils.isValidPassword(passwordEditText.getText().toString())) {
			passwordEditText.setError(getString(R.string.message_passwordInvalid));
			Logger.getInstance().logAnalytics(
				new HashMap<String,Object>() {{
					put("KeyEventCategory", "Sign In");
					put("KeyEventAction", "Password");
					put("KeyEventLabel", "");
					put("KeyEventValue", -1);
				}}
			);
		}
	}

	@OnClick(R.id.signin_register_button) @Optional
	void onRegisterClicked() {
		Logger.getInstance().logAnalytics(
			new HashMap<String,Object>() {{
				put("KeyEventCategory", "Sign In");
				put("KeyEventAction", "Register");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}}
		);
		Intent intent = new Intent(activity, RegisterActivity.class);
		// The StoreLocator extra is added under the same condition navigateAfterSignIn uses to
		// prompt for a store.
		if (activity.storeLocatorFlag && (StoreManager.getInstance().selectedStore == null)) {
			intent.putExtra("StoreLocator", true);
		}
		// Request code 1825 links this call to the matching check in onActivityResult.
		this.startActivityForResult(intent, 1825);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@OnClick(R.id.signin_submitSignIn_button) @Optional
	void onSignInClicked() {
		Logger.getInstance().logAnalytics(
			new HashMap<String, Object>() {{
				put("KeyEventCategory", "Sign In");
				put("KeyEventAction", "Sign In");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}}
		);
		// The email is checked before the password, so at most one field shows an error per tap.
		if (!DisplayUtils.isValidEmail(emailEditText.getText().toString())) {
			emailEditText.setError(getString(R.string.message_emailInvalid));
		}
		else if (!DisplayUtils.isValidPassword(passwordEditText.getText().toString())) {
			passwordEditText.setError(getString(R.string.message_passwordInvalid));
		}
		else if (SignInManager.getInstance().isSignedIn()) {
			this.proceedOrAuthenticate();
		}
		else {
			ActivityUtil.showProgressDialog(activity);
			// Drop any previously stored authorization token before signing in.
			SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("authorization.token.preferences", 0);
			SharedPreferences.Editor editor = preferences.edit();
			// Putting null removes the key from SharedPreferences, and apply writes the change
			// asynchronously.
			editor.putString("authorization.token", null);
			editor.apply();
			User user = new User();
			user.setEmail(emailEditText.getText().toString());
			user.password = passwordEditText.getText().toString();
			// The result arrives in handleUserAuthenticationSuccess or
			// handleUserAuthenticationError.
			UserManager.getInstance().authenticateUser(user, this);
		}
	}

	@Override
	public void onUserRetrievedWithError() {
		if (activity == null) {
			return;
		}
		ActivityUtil.dismissDialogForActivity(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(this.getString(R.string.message_connectionError)).setPositiveButton(this.getString(R.string.alert_ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					UserManager.getInstance().resetSession();
				}
			}
		);
		builder.create().show();
	}

	@Override
	public void onUserRetrievedWithSuccess(User user) {
		// The store is fetched only when none is selected and the user has a store id. A blank
		// storeId, for example, goes directly to shopping-list creation.
		if ((StoreManager.getInstance().selectedStore == null) && !DataUtils.isBlank(user.storeId)) {
			StoreManager.getInstance().fetchStoreDetails(user.storeId, this);
		}
		else {
			ShoppingListManager.getInstance().createShoppingList(this);
		}
	}

	@Override
	public void onUserUpdatedWithError(String alertMessage) {
		if (DataUtils.isBlank(alertMessage)) {
			// A blank message from the update is replaced by the app's default update alert.
			alertMessage = this.getString(R.string.signInAlert_updateUser);
		}
		// The session reset and the SignInAlertShown flag are applied before the activity check,
		// so they happen even after detach.
		UserManager.getInstance().resetSession();
		DataUtils.getAppPreferences().edit().putBoolean("SignInAlertShown", true).apply();
		if (activity == null) {
			return;
		}
		ActivityUtil.dismissDialogForActivity(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		// A null listener means OK only dismisses the dialog.
		builder.setMessage(alertMessage).setPositiveButton(R.string.alert_ok, null);
		builder.create().show();
	}

	@Override
	public void onUserUpdatedWithSuccess() {
		// The user is refreshed with no delegate, so this fragment receives no callback from that
		// retrieval.
		UserManager.getInstance().retrieveUser(null);
	}

	@Override
	public final void handleShoppingListError() {
		this.proceedOrAuthenticate();
	}

	protected void authenticate() {
		// Credentials are read from the fields again at this point. The reply comes back in
		// onTokenPosted or onTokenPostError.
		VolleyWebServiceManager.getInstance().requestAuthorizationToken(this, emailEditText.getText().toString(), passwordEditText.getText().toString(), true);
	}

	private void proceedOrAuthenticate() {
		// The token request is skipped when no authenticated token URL is configured, and
		// navigation happens directly.
		if (DataUtils.isBlank(ConfigurationManager.getInstance().getValue("AuthenticatedAuthorizationTokenURL"))) {
			this.navigateAfterSignIn();
		}
		else {
			this.authenticate();
		}
	}
}
