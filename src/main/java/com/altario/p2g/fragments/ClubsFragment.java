/*
 * Builds a scrolling form from the club list held by UserManager, with one block per club, one
 * sub-block per group and one row per group element, and writes each user edit straight into those
 * Club and ClubGroupElement objects. Element type 2 is a validated text field, type 3 is a date
 * field filled from a DatePickerFragment, and type 4 is a set of check boxes that act as
 * single-choice radio buttons. Saving first runs validateFields over enrolled clubs, then calls
 * UserManager.putClubs with this fragment as the ClubsPutDelegate, and the success or error
 * callback finishes or reports through completeActivity. The host is either ClubsActivity, which
 * gets the save button and the terms and policy links, or RegisterActivity. onAttach must store
 * the host before onCreateView, since every inflation and cast uses it.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.ClubGroup;
import com.altario.CircularData.p2g.data.ClubGroupElement;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.activities.ClubsActivity;
import com.altario.p2g.activities.RegisterActivity;
import com.altario.p2g.business.UserManager;
import com.altario.p2g.business.callbacks.ClubsPutDelegate;
import com.altario.p2g.fragments.dialogs.DatePickerFragment;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener for save, terms and policy, and as the callback target for the
 * clubs PUT request started in onClick.
 */
public class ClubsFragment extends Fragment implements View.OnClickListener, ClubsPutDelegate {
	/**
	 * Host activity stored in onAttach; it supplies the layout inflater for every club row and
	 * decides between the ClubsActivity and RegisterActivity branches.
	 */
	Activity activity;
	/**
	 * The same list object read from UserManager in onCreateView, so the state and value changes
	 * made here are what validateFields checks and what putClubs can send.
	 */
	private List<Club> clubs;
	// clubs save button
	private Button saveButton;
	private LinearLayout containerLayout;
	private ScrollView scrollView;
	/**
	 * Cleared at the start of each validateFields pass and given focus at its end if any field
	 * failed.
	 */
	private EditText firstInvalidField;

	/**
	 * Keeps only the first field passed in, so focus lands on the earliest failing field in club,
	 * group and element order.
	 */
	private void rememberFirstInvalidField(EditText editText) {
		if (this.firstInvalidField == null) {
			this.firstInvalidField = editText;
		}
	}

	/**
	 * Non-cancelable, so only the OK button dismisses the message.
	 */
	private void showErrorDialog(StringBuilder errorMessage) {
		final Class activityClass = null;
		final boolean finishOnClose = false;

		new AlertDialog.Builder(this.activity).setMessage(errorMessage).setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (activityClass != null) {
					ActivityUtil.startActivity(ClubsFragment.this.activity, activityClass, false, R.anim.slide_in_right, R.anim.slide_out_left);
				} else if (finishOnClose) {
					completeActivity(true);
				}
			}
		}).setCancelable(false).create().show();
	}

	public static ClubsFragment newInstance() {
		ClubsFragment clubsFragment = new ClubsFragment();
		return clubsFragment;
	}

	@Override
	public final android.view.View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstance) {
		// Inflated with attachToRoot false because the returned view is attached by the fragment
		// manager.
		this.scrollView = (ScrollView) inflater.inflate(R.layout.common_clubs_container, viewGroup, false);
		this.containerLayout = (LinearLayout) this.scrollView.findViewById(R.id.preferences_screen_clubs_container);
		LinearLayout saveLayout = (LinearLayout) this.scrollView.findViewById(R.id.preferences_screen_buttons_layout);
		View buttonsDelimiter = this.scrollView.findViewById(R.id.preferences_screen_buttons_delimiter);
		TextView termsButton = (TextView) this.scrollView.findViewById(R.id.register_mwgTerms_button);
		TextView policyButton = (TextView) this.scrollView.findViewById(R.id.register_mwgPolicy_button);

		// The save row and the link listeners are set up only under ClubsActivity; under
		// RegisterActivity saveButton stays null and these views get no click listener.
		if (this.activity instanceof ClubsActivity) {
			saveLayout.setVisibility(0);
			buttonsDelimiter.setVisibility(0);
			this.saveButton = (Button) this.scrollView.findViewById(R.id.preferences_screen_save);
			this.saveButton.setOnClickListener(this);
			termsButton.setOnClickListener(this);
			policyButton.setOnClickListener(this);
		}
		List<Club> clubs = UserManager.getInstance().clubs;
		this.scrollView.setVisibility(0);
		this.clubs = clubs;
		ActivityUtil.hideProgress(this.activity);

		// Each club gets its own inflated view, and the final locals let the listeners below write
		// back into that club's objects.
		for (final Club club : clubs) {
			View clubView = this.activity.getLayoutInflater().inflate(R.layout.common_club, null);
			final LinearLayout groupContainer = (LinearLayout) clubView.findViewById(R.id.club_group_container);
			final TextView cardNumberText = (TextView) clubView.findViewById(R.id.register_clubCardNumber_textView);
			TextView infoText = (TextView) clubView.findViewById(R.id.club_info);
			CheckBox checkBox = (CheckBox) clubView.findViewById(R.id.register_clubCardNumber_checkbox);

			infoText.setText(club.clubInfo);
			cardNumberText.setText(club.name);

			// 0 means not enrolled (unchecked box, groups hidden), 1 means enrolled and
			// changeable, and 2 means enrolled with the box hidden so it cannot be unchecked.
			switch (club.enrollmentState) {
				case 0:
					checkBox.setChecked(false);
					checkBox.setVisibility(0);
					groupContainer.setVisibility(View.GONE);
					break;
				case 1:
					checkBox.setChecked(true);
					checkBox.setVisibility(0);
					break;
				case 2:
					checkBox.setChecked(true);
					checkBox.setVisibility(View.GONE);
					// With the box gone, the name gets a left margin taken from the
					// register_layout_marginLeft dimension.
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardNumberText.getLayoutParams();
					layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.register_layout_marginLeft);
					cardNumberText.setLayoutParams(layoutParams);
					break;
			}

			// Attached after setChecked, so the initial state set above does not fire it; from
			// then on, each toggle sets enrollmentState to 1 or 0 and shows or hides the groups.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
					if (checked) {
						club.enrollmentState = 1;
						groupContainer.setVisibility(0);
					} else {
						club.enrollmentState = 0;
						groupContainer.setVisibility(View.GONE);
					}
				}
			});

			for (final ClubGroup group : club.groups) {
				View clubGroupLayout = this.activity.getLayoutInflater().inflate(R.layout.common_club_group, null);
				final LinearLayout elementsContainer = (LinearLayout) clubGroupLayout.findViewById(R.id.club_group_elements_container);
				TextView clubGroupName = (TextView) clubGroupLayout.findViewById(R.id.club_group_name);
				final LinearLayout radioButtonsContainer = (LinearLayout) clubGroupLayout.findViewById(R.id.club_radio_buttons_container);

				// A null or empty group name hides the header instead of showing a blank line.
				if (DataUtils.isNullOrEmpty(group.name)) {
					clubGroupName.setVisibility(View.GONE);
				} else {
					clubGroupName.setText(group.name);

					// Only the club with this exact fixed name gets the extra text from
					// clubs_group_name_extra_text appended to its group headers.
					if (club.name.equals("MyMixx Program")) {
						clubGroupName.setText(group.name + getString(R.string.clubs_group_name_extra_text));
					}
				}

				// A text layout and a separator are inflated for every element, but they are added
				// to the group only for types 2 and 3, which set addSeparatorAndEditText; type 4
				// uses the separator in the radio container.
				for (final ClubGroupElement element : group.elements) {
					View clubEditTextLayout = this.activity.getLayoutInflater().inflate(R.layout.common_club_edit_text, null);
					final EditText editText = (EditText) clubEditTextLayout.findViewById(R.id.register_clubCardNumber_editText);
					final View separatorView = this.activity.getLayoutInflater().inflate(R.layout.common_club_separator, null);
					boolean addSeparatorAndEditText = false;

					switch (element.type) {
						case 2:
							// The element itself is the tag, so validateFields can find this field
							// with findViewWithTag(element).
							editText.setTag(element);

							// A saved value is shown as text; otherwise the placeholder is shown
							// in bold as a hint.
							if (DataUtils.isNullOrEmpty(element.defaultValue)) {
								editText.setHint(Html.fromHtml("<b>" + element.placeholder + "</b>"));
							} else {
								editText.setText(element.defaultValue);
							}

							editText.addTextChangedListener(new TextWatcher() {
								@Override
								public void afterTextChanged(Editable editable) {
									// The regex check comes first, so an empty field whose text
									// fails a non-empty regex shows regExFailMessage rather than
									// the required-field message.
									if (!DataUtils.isNullOrEmpty(element.regEx) && !editable.toString().matches(element.regEx)) {
										editText.setError(element.regExFailMessage);
									} else if (element.required && DataUtils.isNullOrEmpty(editable.toString())) {
										editText.setError(getString(R.string.clubs_field_required_error));
									} else {
										editText.setError(null);
									}
								}

								@Override
								public void beforeTextChanged(CharSequence charSequence, int i,
															  int i1, int i2) {
								}

								@Override
								public void onTextChanged(CharSequence charSequence, int i, int i1,
														  int i2) {
									// Copies the text into the element on every change, so the
									// model always matches what is on screen when save is pressed.
									element.defaultValue = charSequence.toString();
								}
							});
							addSeparatorAndEditText = true;
							break;
						case 3:
							addSeparatorAndEditText = true;
							editText.setTag(element);
							editText.setHint(element.name);
							// One calendar per date field, shared by the focus and click paths, so
							// the picker reopens on the last chosen date.
							final GregorianCalendar calendar = new GregorianCalendar();
							// Opens the picker when the field gains focus; a tap on a field that
							// already has focus is handled by the click listener below.
							View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View view, boolean hasFocus) {
									if (hasFocus) {
										FragmentManager fragmentManager = ClubsFragment.this.getFragmentManager();
										DatePickerFragment datePickerFragment = new DatePickerFragment();
										Bundle arguments = new Bundle();
										// The element's ceiling and floor limits go to the picker
										// as arguments under the keys CeilingLimit and FloorLimit.
										arguments.putInt("CeilingLimit", element.ceilingLimit);
										arguments.putInt("FloorLimit", element.floorLimit);
										datePickerFragment.setArguments(arguments);
										datePickerFragment.calendar = calendar;
										datePickerFragment.dateSetListener = new DatePickerDialog.OnDateSetListener() {
											@Override
											public void onDateSet(DatePicker datePicker, int year, int month, int day) {
												// DatePicker months start at 0, as Calendar months
												// do, so the value can be passed on unchanged.
												calendar.set(year, month, day);
												SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
												// HH gives hours 0 to 23. The time fields come from
												// the calendar's creation time, because set(year,
												// month, day) leaves hours, minutes and seconds
												// unchanged.
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
												// The field shows only the date, while the element
												// keeps the full date-time form.
												editText.setText(format.format(calendar.getTime()));
												editText.setError(null);
												element.defaultValue = sdf.format(calendar.getTime());
											}
										};
										datePickerFragment.show(fragmentManager, "date_picker_fragment");
									}
								}
							};

							// The same calendar object as above, so both paths read and update one
							// shared date.
							final GregorianCalendar pickerCalendar = calendar;
							editText.setOnFocusChangeListener(onFocusChangeListener);
							editText.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									FragmentManager fragmentManager = ClubsFragment.this.getFragmentManager();
									DatePickerFragment datePickerFragment = new DatePickerFragment();
									Bundle arguments = new Bundle();
									arguments.putInt("CeilingLimit", element.ceilingLimit);
									arguments.putInt("FloorLimit", element.floorLimit);
									datePickerFragment.setArguments(arguments);
									datePickerFragment.calendar = pickerCalendar;
									datePickerFragment.dateSetListener = new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker datePicker, int year, int month, int day) {
											pickerCalendar.set(year, month, day);
											SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
											SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
											editText.setText(format.format(pickerCalendar.getTime()));
											editText.setError(null);
											element.defaultValue = sdf.format(pickerCalendar.getTime());
										}
									};
									datePickerFragment.show(fragmentManager, "date_picker_fragment");
								}
							});
							break;
						case 4:
							// The radio container starts hidden and is shown once the group has at
							// least one type 4 element.
							radioButtonsContainer.setVisibility(0);
							final CheckBox radioButton = (CheckBox) this.activity.getLayoutInflater().inflate(R.layout.common_custom_radio_button, null);
							radioButton.setText(element.name);
							radioButton.setTag(element);
							// Stores the clicked button's own state as the string True or False,
							// then unchecks every other button in the container and sets its
							// element to False, so at most one stays checked.
							radioButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (radioButton.isChecked()) {
										((ClubGroupElement) radioButton.getTag()).defaultValue = "True";
									} else {
										((ClubGroupElement) radioButton.getTag()).defaultValue = "False";
									}

									// children alternate separator / radio button, so the radio buttons sit at odd indices
									for (int i = 1; i < radioButtonsContainer.getChildCount(); i += 2) {
										// Compares views by identity to skip the button that was
										// just clicked.
										if (radioButtonsContainer.getChildAt(i) != view) {
											((CheckBox) radioButtonsContainer.getChildAt(i)).setChecked(false);
											((ClubGroupElement) radioButtonsContainer.getChildAt(i).getTag()).defaultValue = "False";
										}
									}
								}
							});
							// Adding the separator before each button keeps the buttons at the odd
							// indices the click loop walks.
							radioButtonsContainer.addView(separatorView);
							radioButtonsContainer.addView(radioButton);

							// element.defaultValue must be non-null here. Only "True", in any case,
							// pre-checks the button.
							if (element.defaultValue.equalsIgnoreCase("True")) {
								radioButton.setChecked(true);
							}

							// The element with this exact name also gets an information text added
							// below it in the elements container.
							if (element.name.equals("By Text Message (SMS)")) {
								View smsSeparator = this.activity.getLayoutInflater().inflate(R.layout.common_club_separator, elementsContainer, false);
								elementsContainer.addView(smsSeparator);
								String websiteString = getString(R.string.clubs_chainWebsite_text);
								SpannableString spannableString = new SpannableString(Html.fromHtml(getString(R.string.clubs_smsInformation, new Object[]{websiteString})));

								ClickableSpan websiteClickableSpan = new ClickableSpan() {
									@Override
									public void onClick(View view) {
										String chainWebSiteLink = ConfigurationManager.getInstance().getValue("ChainWebSiteLink");
										ActivityUtil.openLink((Context) ClubsFragment.this.activity, chainWebSiteLink);
									}
								};

								// The span covers exactly the website text placed into the
								// formatted message, and clicking it opens the ChainWebSiteLink
								// value from configuration.
								int idx = spannableString.toString().indexOf(websiteString);
								spannableString.setSpan(websiteClickableSpan, idx, idx + websiteString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

								TextView clubSmsInfo = (TextView) this.activity.getLayoutInflater().inflate(R.layout.common_club_sms_info, elementsContainer, false);
								clubSmsInfo.setText(spannableString);
								// LinkMovementMethod is what makes the ClickableSpan respond to
								// taps inside the TextView.
								clubSmsInfo.setMovementMethod(LinkMovementMethod.getInstance());
								elementsContainer.addView(clubSmsInfo);
							}
							break;
						default:
							break;
					}
					// The separator goes in first, so each text or date row is set apart from the
					// row before it.
					if (addSeparatorAndEditText) {
						elementsContainer.addView(separatorView);
						elementsContainer.addView(clubEditTextLayout);
					}
				}
				groupContainer.addView(clubGroupLayout);
			}
			this.containerLayout.addView(clubView);
		}
		ActivityUtil.hideProgress(this.activity);
		return this.scrollView;
	}

	/**
	 * Under ClubsActivity, the result is RESULT_OK and the activity finishes whatever the flag
	 * says; any other host is cast to RegisterActivity.
	 */
	private void completeActivity(boolean goToLoginScreen) {
		if (activity instanceof ClubsActivity) {
			ClubsActivity clubsActivity = (ClubsActivity) activity;
			clubsActivity.setResult(Activity.RESULT_OK);
			ActivityUtil.hideProgress(clubsActivity);
			clubsActivity.finish();
		} else {
			RegisterActivity registerActivity = (RegisterActivity) activity;

			if (goToLoginScreen) {
				// The register fragment is found by the tag equal to its simple class name, and
				// nothing happens if no fragment holds that tag.
				RegisterFragment registerFragment = (RegisterFragment) registerActivity.getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.getSimpleName());

				if (registerFragment != null) {
					registerFragment.onClubsSaved();
				}
			} else {
				// A failed save during registration shows clubs_put_register_error with the
				// activity's regDelegate as the dialog callback.
				DisplayUtils.showAlertDialog(registerActivity, R.string.clubs_put_register_error, registerActivity.regDelegate);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public final void handleClubsPutSuccess() {
		completeActivity(true);
	}

	@Override
	public final void handleClubsPutError(Object data, ErrorMessage errorMessage) {
		if (this.activity instanceof ClubsActivity) {
			if (errorMessage.code == 400) {
				if (data instanceof Throwable) {
					showErrorDialog(new StringBuilder(((Throwable) data).getMessage()));
				} else {
					validateFields();
				}
			} else {
				// Any code other than 400 shows the generic connection error text.
				showErrorDialog(new StringBuilder(getString(R.string.clubs_put_connection_error)));
			}
		} else {
			// Under RegisterActivity, every error goes to completeActivity(false), which shows the
			// registration error dialog.
			completeActivity(false);
		}
		// The progress shown in onClick is hidden whichever branch ran.
		ActivityUtil.hideProgress(this.activity);
	}

	@Override
	public void onClick(View view) {
		// The && stops at the first false test, so validation runs only for the save button, and a
		// failed validation falls through to the id checks, which do not match the save button.
		if (view == this.saveButton && validateFields()) {
			String clubsEnabled = ConfigurationManager.getInstance().getValue("ClubsEnabled");

			// The request is sent only when the ClubsEnabled setting equals true, ignoring case;
			// otherwise save does nothing visible.
			if (clubsEnabled.equalsIgnoreCase(Boolean.toString(true))) {
				ActivityUtil.showProgress(this.activity);
				UserManager.getInstance().putClubs(this);
			}
		} else if (view.getId() == R.id.register_mwgPolicy_button) {
			String privacyPolicyLink = ConfigurationManager.getInstance().getValue("PrivacyPolicyLink");
			ActivityUtil.openLink((Context) this.activity, privacyPolicyLink);
		} else if (view.getId() == R.id.register_mwgTerms_button) {
			String termsOfUseLink = ConfigurationManager.getInstance().getValue("MWGTermsOfUseLink");
			ActivityUtil.openLink((Context) this.activity, termsOfUseLink);
		}
	}

	/**
	 * Returns true only if every checked field in every enrolled club passes, and marks each
	 * failing field with an error instead of stopping at the first one.
	 */
	public final boolean validateFields() {
		this.firstInvalidField = null;
		boolean fieldsAreValid = true;

		for (Club club : this.clubs) {
			// Clubs in state 0 are skipped, so their fields never block a save.
			if (club.enrollmentState != 0) {
				Iterator iterator = club.groups.iterator();
				// Labels the group loop so that running out of elements can jump straight to the
				// next group.
				nextGroup:
				while (true) {
					if (!iterator.hasNext()) {
						break;
					}

					ClubGroup clubGroup = (ClubGroup) iterator.next();
					Iterator groupIterator = clubGroup.elements.iterator();
					while (true) {
						while (true) {
							// When a group's elements are used up, control continues with the next
							// group, and the outer break ends the club once its groups run out.
							if (!groupIterator.hasNext()) {
								continue nextGroup;
							}

							ClubGroupElement element = (ClubGroupElement) groupIterator.next();
							EditText invalidField;
							switch (element.type) {
								case 2:
									// Type 2 checks run in this order: regex mismatch, then
									// required-but-empty, then a stored server error, and only the
									// first that applies is shown.
									if (!DataUtils.isNullOrEmpty(element.regEx) && !element.defaultValue.matches(element.regEx)) {
										invalidField = (EditText) scrollView.findViewWithTag(element);
										invalidField.setError(element.regExFailMessage);
										rememberFirstInvalidField(invalidField);
										fieldsAreValid = false;
									} else if (element.required && DataUtils.isNullOrEmpty(element.defaultValue)) {
										invalidField = (EditText) scrollView.findViewWithTag(element);
										invalidField.setError(getString(R.string.clubs_field_required_error));
										rememberFirstInvalidField(invalidField);
										fieldsAreValid = false;
									} else if (!DataUtils.isNullOrEmpty(element.serverError)) {
										invalidField = (EditText) scrollView.findViewWithTag(element);
										invalidField.setError(element.serverError);
										// The server error is cleared once it is shown, so the
										// next validation pass does not report it again.
										element.serverError = null;
										rememberFirstInvalidField(invalidField);
										fieldsAreValid = false;
									}
									break;
								case 3:
									// Date fields only need a non-empty value. The value is set
									// only by the picker callback, in the sortable
									// "yyyy-MM-dd'T'HH:mm:ss" form.
									if (DataUtils.isNullOrEmpty(element.defaultValue)) {
										invalidField = (EditText) scrollView.findViewWithTag(element);
										invalidField.setError(element.regExFailMessage);
										rememberFirstInvalidField(invalidField);
										fieldsAreValid = false;
									}
							}
						}
					}
				}
			}
		}

		// requestFocus brings the first failing field into view within the scroll view.
		if (!fieldsAreValid) {
			this.firstInvalidField.requestFocus();
		}

		return fieldsAreValid;
	}
}
