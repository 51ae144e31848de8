/*
 * Collects a new delivery or billing address in a form placed inside the shared checkout layout,
 * checks the required fields and sends it to UserManager behind a progress dialog. Two receivers,
 * registered by setupSlider on each resume, wait for the outcome: the added broadcast stores the
 * address as chosen and returns to the matching checkout screen, and the error broadcast shows an
 * alert. addressType, read in onCreate, picks the title and where onAddressAdded goes. address is
 * set on Save and read again when the reply arrives.
 */
package com.altario.s2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Address;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

/**
 * Form for a new address, opened with an "AddressType" extra of "delivery" or "billing". The
 * address is added to the user's address book as the default of that type, chosen for this
 * checkout the way AddressBook chooses an existing one, and the screen of that step is opened
 * again.
 */
public class AddressActivity extends S2GSlideMainActivity {
	/**
	 * Set once in onCreate from the "AddressType" extra; any value other than "delivery" or
	 * "billing" gives the delivery title and makes onAddressAdded do nothing.
	 */
	String addressType;
	/**
	 * Built on each valid Save and kept until the added broadcast arrives, when onAddressAdded
	 * stores it; a second Save before then replaces it.
	 */
	Address address;

	private EditText firstNameInput;
	private EditText lastNameInput;
	private EditText street1Input;
	private EditText street2Input;
	private EditText cityInput;
	private EditText regionInput;
	private EditText postalCodeInput;
	private EditText phoneInput;
	private Button saveButton;

	/**
	 * Created on the first setupSlider call and reused on every later resume.
	 */
	private IntentFilter addressAddedFilter;
	private IntentFilter addressErrorFilter;

	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}

	@Override
	public final void setupSlider() {
		// navReceiver and userReceiver are inherited fields; each is created only once, so every
		// resume registers the same objects again.
		if (navReceiver == null) {
			navReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The progress dialog is closed only if this activity owns it, then the
					// address is stored and the next screen opened.
					ActivityUtil.dismissDialogForActivity(AddressActivity.this);
					onAddressAdded();
				}
			};
		}
		if (userReceiver == null) {
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.dismissDialogForActivity(AddressActivity.this);
					showAlert(getString(R.string.message_addAddressError), null);
				}
			};
		}
		if (addressAddedFilter == null) {
			addressAddedFilter = new IntentFilter(BusinessConstants.umAddAddressReady);
		}
		if (addressErrorFilter == null) {
			addressErrorFilter = new IntentFilter(BusinessConstants.umAddAddressError);
		}
		// Success and failure arrive as separate broadcast actions, so each receiver is registered
		// with its own filter.
		registerReceiver(navReceiver, addressAddedFilter);
		registerReceiver(userReceiver, addressErrorFilter);
	}

	/**
	 * The new address now carries the id the server gave it, so it is stored as the chosen one.
	 */
	final void onAddressAdded() {
		// Delivery and billing store the address under different keys and return to different
		// steps; clearTop with finish set closes this form and any screens above the target.
		if (addressType.equals("delivery")) {
			DataUtils.saveUserPreference("", "deliveryInstructions");
			UserManager.saveAddress(address, "AddressShippingID");
			ActivityUtil.launchActivityWithAnimationAndFlags(this, FulfillmentInformation.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		} else if (addressType.equals("billing")) {
			UserManager.saveAddress(address, "AddressBillingID");
			ActivityUtil.launchActivityWithAnimationAndFlags(this, CheckoutPayment.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view == saveButton) {
			// Every field but the second street line is needed.
			if (isBlank(firstNameInput) || isBlank(lastNameInput) || isBlank(street1Input) || isBlank(cityInput)
					|| isBlank(regionInput) || isBlank(postalCodeInput) || isBlank(phoneInput)) {
				showAlert(getString(R.string.mcAddress_allFieldsRequired_text), null);
				return;
			}
			// A fresh Address on each attempt, so nothing from an earlier one carries over;
			// street3 and phone2 are always blank and the phone is always marked mobile.
			address = new Address();
			address.firstName = text(firstNameInput);
			address.lastName = text(lastNameInput);
			address.street1 = text(street1Input);
			address.street2 = text(street2Input);
			address.street3 = "";
			address.city = text(cityInput);
			address.region = text(regionInput);
			address.postalCode = text(postalCodeInput);
			// The country comes from the app configuration, not from the form.
			address.countryCode = ConfigurationManager.getInstance().getIdValue("CountryCode");
			address.phone1 = text(phoneInput);
			address.phone1IsMobile = true;
			address.phone2 = "";

			// Not cancelable; it stays until one of the two receivers dismisses it.
			ActivityUtil.showProgressDialog(this);
			UserManager.getInstance().addAddress(address, addressType);
		}
	}

	private static String text(EditText input) {
		// Trimmed, so a field of only spaces counts as blank and no leading or trailing spaces are
		// sent.
		return input.getText().toString().trim();
	}

	private static boolean isBlank(EditText input) {
		return DataUtils.isBlank(text(input));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		RelativeLayout inflateRoot = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		// The shared checkout layout's content area is emptied before the address form is inflated
		// into it.
		inflateRoot.removeAllViews();
		getLayoutInflater().inflate(R.layout.s2g_address, inflateRoot);

		// getExtras() returns null when no extras were passed, so this screen has to be started
		// with the "AddressType" extra.
		addressType = getIntent().getExtras().getString("AddressType");

		TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
		titleText.setText(getString(addressType.equals("billing") ? R.string.mcAddress_billing_title : R.string.mcAddress_delivery_title));

		firstNameInput = (EditText) findViewById(R.id.address_first_name_et);
		lastNameInput = (EditText) findViewById(R.id.address_last_name_et);
		street1Input = (EditText) findViewById(R.id.address_street1_et);
		street2Input = (EditText) findViewById(R.id.address_street2_et);
		cityInput = (EditText) findViewById(R.id.address_city_et);
		regionInput = (EditText) findViewById(R.id.address_region_et);
		postalCodeInput = (EditText) findViewById(R.id.address_postal_code_et);
		phoneInput = (EditText) findViewById(R.id.address_phone_et);

		// The layout's continue button serves as Save; onClick tells it apart by identity.
		saveButton = (Button) findViewById(R.id.checkout_continue_btn);
		saveButton.setText(getString(R.string.mcAddress_saveButton_title));
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers the receivers on every resume, reusing the receivers and filters made the
		// first time.
		setupSlider();
	}
}
