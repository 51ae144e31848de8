/*
 * Runs the registration form. onCreateView builds the fields in a fixed order through
 * RegisterEditTextBuilder bound to one User, and on a first start loads the clubs and email
 * campaigns behind a progress dialog. Submitting validates every field and the activity's
 * ClubsFragment, checks the terms box, then sends the user through UserManager.registerUser with
 * this fragment as the callback. Success stores the user and saves the clubs, reaching
 * onClubsSaved; failure dismisses the dialog and shows the most specific message available. The
 * store button, the store locator and onResume keep the chosen store on screen.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.EmailCampaign;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.CircularData.p2g.data.UserError;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.BaseActivity;
import com.altario.common.activities.NavigationActivity;
import com.altario.p2g.activities.RegisterActivity;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.EmailCampaignsDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.fragments.dialogs.RegisterStoreDialogFragment;
import com.altario.p2g.gui.misc.ClubsHelper;
import com.altario.p2g.gui.misc.EmailCampaignView;
import com.altario.p2g.gui.misc.RegisterEditText;
import com.altario.s2g.activities.StoreLocator;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.RegisterEditTextBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The registration form, hosted by RegisterActivity. The fields are built by
 * RegisterEditTextBuilder, whose validators store the accepted values on the new user. Once the
 * user is registered, the clubs shown by the activity are saved, then onClubsSaved ends the
 * registration with result 1825 for the sign-in screen.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, UserAuthenticationDelegate,
		EmailCampaignsDelegate, EmailCampaignView.EmailCampaignDelegate {

	/**
	 * One User for the fragment's life; the field validators fill it, and it becomes UserManager's
	 * user once registered.
	 */
	private final User user = new User();
	/**
	 * The fields register() checks, in the order they were added.
	 */
	private final List<RegisterEditText> fields = new ArrayList<RegisterEditText>();
	private RegisterEditText passwordField;
	private RegisterEditText cardNumberField;
	private Button storeButton;
	private Button registerButton;
	private CheckBox termsCheckBox;
	private LinearLayout emailCampaignsList;

	public static RegisterFragment newInstance() {
		return new RegisterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, container, false);
		LinearLayout fieldsContainer = (LinearLayout) view.findViewById(R.id.register_fields_container);

		RegisterEditTextBuilder builder = new RegisterEditTextBuilder(fieldsContainer, user);
		// Emptied first so a recreated view does not keep the old fields next to the new ones.
		fields.clear();
		fields.add(builder.addFirstNameField());
		fields.add(builder.addLastNameField());
		RegisterEditText emailField = builder.addEmailField();
		fields.add(emailField);
		// The confirm field gets the email field as its primary field, which register() compares
		// against.
		fields.add(builder.addConfirmEmailField(emailField));
		passwordField = builder.addPasswordField();
		fields.add(passwordField);
		fields.add(builder.addConfirmPasswordField(passwordField));
		fields.add(builder.addAddressField());
		fields.add(builder.addCityField());
		fields.add(builder.addStateField(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View field, boolean hasFocus) {
				// Entries read "code - name"; the field keeps the code.
				final List<CharSequence> states = UserManager.getStates();
				new AlertDialog.Builder(getActivity())
						.setItems(states.toArray(new CharSequence[states.size()]), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((RegisterEditText) field).setText(DataUtils.substringBefore(states.get(which).toString(), " - "));
							}
						})
						.create()
						.show();
			}
		}));
		fields.add(builder.addZipCodeField());
		fields.add(builder.addPhoneField(getResources().getColorStateList(R.color.checkmark_statelist)));
		fields.add(builder.addBirthDateField());
		cardNumberField = builder.addCardNumberField();
		fields.add(cardNumberField);
		// The scan button sits in the fields container, so it is looked up there.
		fieldsContainer.findViewById(R.id.registration_scan_button).setOnClickListener(this);

		storeButton = (Button) view.findViewById(R.id.register_store_button);
		storeButton.setOnClickListener(this);
		termsCheckBox = (CheckBox) view.findViewById(R.id.register_terms_checkbox);
		// Set once the view knows which retailer links are configured, so they are appended.
		((TextView) view.findViewById(R.id.register_retailer_terms)).setText(R.string.register_retailerTerms_text);
		registerButton = (Button) view.findViewById(R.id.register_submit_button);
		registerButton.setOnClickListener(this);
		emailCampaignsList = (LinearLayout) view.findViewById(R.id.register_email_campaigns);

		// The clubs the user can join are loaded once; RegisterActivity shows them when they arrive.
		if (savedInstanceState == null) {
			ActivityUtil.showProgressDialog(getActivity());
			ClubsHelper.openClubs((BaseActivity) getActivity());
			// Campaigns come back to handleEmailCampaignsSuccess or handleEmailCampaignsError.
			UserManager.getInstance().getEmailCampaigns(this);
		}
		return view;
	}

	/**
	 * The campaigns offered at registration get an opt-in box each.
	 */
	@Override
	public void handleEmailCampaignsSuccess(List<EmailCampaign> campaigns) {
		List<EmailCampaign> offered = new ArrayList<EmailCampaign>();
		for (EmailCampaign campaign : campaigns) {
			// Only campaigns flagged for registration are offered; the others are dropped.
			if (campaign.registrationDisplay) {
				offered.add(campaign);
			}
		}
		// One box per offered campaign is added to the list; their callbacks come back to this
		// fragment.
		ClubsHelper.addEmailCampaigns(getActivity(), this, emailCampaignsList, offered);
	}

	/**
	 * Without the campaigns the form is shown without opt-in boxes.
	 */
	@Override
	public void handleEmailCampaignsError() {
	}

	/**
	 * The box keeps the choice; the user XML the service takes has no field for it.
	 */
	@Override
	public void onCampaignChecked(EmailCampaign campaign, boolean isChecked) {
	}

	@Override
	public void onCampaignDetailsClicked(EmailCampaignView view, EmailCampaign campaign) {
		// Shows the campaign's display name and description in a dialog with a single OK button.
		new AlertDialog.Builder(getActivity()).setTitle(campaign.displayName).setMessage(campaign.description)
				.setPositiveButton(R.string.alert_ok, null).create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from the store locator shows the store chosen there.
		onStoreSelected();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanned card number, passed on by NavigationActivity.
		if (requestCode == NavigationActivity.SCAN_FSN && resultCode == Activity.RESULT_OK) {
			cardNumberField.setText(data.getStringExtra("barcode"));
		}
	}

	@Override
	public void onClick(View view) {
		if (view == registerButton) {
			register();
		} else if (view == storeButton) {
			// With a store selected, the dialog offers to keep it or change it.
			if (StoreManager.getInstance().selectedStore == null) {
				changeStore();
			} else {
				new RegisterStoreDialogFragment().show(getFragmentManager(), RegisterStoreDialogFragment.class.getSimpleName());
			}
		} else if (view.getId() == R.id.registration_scan_button) {
			((NavigationActivity) getActivity()).onScanRequested(NavigationActivity.SCAN_FSN);
		}
	}

	/**
	 * Opens the store locator; choosing a store there returns to RegisterActivity.
	 */
	public void changeStore() {
		// Tells the store locator which activity to go back to once a store is chosen.
		StoreManager.getInstance().serviceClass = RegisterActivity.class;
		startActivity(new Intent(getActivity(), StoreLocator.class));
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Shows the selected store on the store button.
	 */
	public void onStoreSelected() {
		Store store = StoreManager.getInstance().selectedStore;
		if (store != null) {
			// Name and address are joined with a space, for example "Main Street 12 Main St".
			storeButton.setText(store.name + " " + store.address);
		} else {
			storeButton.setText(R.string.register_chooseStore);
		}
	}

	/**
	 * Every field is validated, so each shows its own error and each accepted value reaches the
	 * user; confirmation fields must also match their field. The clubs shown must be valid too.
	 */
	private void register() {
		// The loop does not stop at the first failure, so every field gets its own check.
		boolean valid = true;
		for (RegisterEditText field : fields) {
			if (!field.validation.validate(field)) {
				valid = false;
			} else if (field.validation.primaryField != null
					&& !field.validation.primaryField.getTextTrim().equals(field.getTextTrim())) {
				field.setError(field.validation.errorMessage);
				valid = false;
			}
		}
		ClubsFragment clubsFragment = ((RegisterActivity) getActivity()).clubsFragment;
		// The clubs are checked even when a field failed, so their errors show at the same time.
		if (clubsFragment != null && !clubsFragment.validateFields()) {
			valid = false;
		}
		if (!valid) {
			return;
		}
		// Checked only once everything else is valid, so the terms alert appears for an otherwise
		// complete form.
		if (!termsCheckBox.isChecked()) {
			new AlertDialog.Builder(getActivity())
					.setMessage(R.string.register_acceptTerms_error)
					.setPositiveButton(R.string.alert_ok, null)
					.create()
					.show();
			return;
		}
		// The password comes from the field's trimmed text.
		user.password = passwordField.getTextTrim();
		user.acceptTerms = Boolean.TRUE;
		ActivityUtil.showProgressDialog(getActivity());
		// The answer comes to handleUserAuthenticationSuccess or handleUserAuthenticationError.
		UserManager.getInstance().registerUser(user, this);
	}

	@Override
	public void handleUserAuthenticationSuccess() {
		// The new user's ids are stored already; the form's details are kept for the app.
		UserManager.getInstance().user = user;
		// Cached as well as set on the manager.
		UserManager.getInstance().cacheUserDetails(user);
		ClubsFragment clubsFragment = ((RegisterActivity) getActivity()).clubsFragment;
		if (clubsFragment != null) {
			// ClubsFragment calls onClubsSaved once the clubs are saved.
			UserManager.getInstance().putClubs(clubsFragment);
		} else {
			// Without a ClubsFragment there is nothing to save, so the registration ends at once.
			onClubsSaved();
		}
	}

	@Override
	public void handleUserAuthenticationError(UserError userError, ErrorMessage error) {
		// Closes the progress dialog opened in register().
		ActivityUtil.dismissDialogForActivity(getActivity());
		String message;
		// Order of messages: the service's own text, then 409 for an email in use, then -1 for a
		// connection failure, else the generic error; a blank service text with code 409 gives the
		// email in use message.
		if (userError != null && !DataUtils.isBlank(userError.message)) {
			message = userError.message;
		} else if (error != null && error.code == 409) {
			message = getString(R.string.register_emailInUse_error);
		} else if (error != null && error.code == -1) {
			message = getString(R.string.message_connectionError);
		} else {
			message = getString(R.string.register_error);
		}
		new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(R.string.alert_ok, null)
				.create()
				.show();
	}

	/**
	 * Ends the registration: result 1825 tells the sign-in screen that the user is signed in. When
	 * sign-in asked for the store locator and no store is selected, the locator opens next.
	 */
	public void onClubsSaved() {
		// Closes the progress dialog left open through registration and club saving.
		ActivityUtil.dismissDialogForActivity(getActivity());
		new AlertDialog.Builder(getActivity())
				.setMessage(R.string.register_success_message)
				.setCancelable(false)
				.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = getActivity();
						if (activity.getIntent().getBooleanExtra("StoreLocator", false) && StoreManager.getInstance().selectedStore == null) {
							// The locator is started before finish, so it opens over the screen
							// that started registration.
							activity.startActivity(new Intent(activity, StoreLocator.class));
						}
						// The result is set before finish so it reaches the caller.
						activity.setResult(1825);
						activity.finish();
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				})
				.create()
				.show();
	}
}
