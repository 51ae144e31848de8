package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;

import java.util.HashMap;

/**
 * Screen where the shopper picks pickup or delivery. The choice is kept in CheckoutManager.slotKey
 * as "pickup" or "delivery" and both paths open FulfillmentInformation.
 */
public class CheckoutFulfillmentOptions extends S2GSlideMainActivity {

	// Member variables
	Button pickupButton;
	Button deliveryButton;
	
	/**
	 * Gets the layout resource id.
	 */
	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}

	/**
	 * We do not setup the slider here.
	 */
	@Override
	public final void setupSlider() {

	}

	/**
	 * There are no receivers to unregister.
	 */
	@Override
	protected final void unregisterReceivers() {

	}
	
	/**
	 * Handles the click events.
	 */
	@Override
	public void onClick(View v) {
		// Handle the drawer navigation clicks.
		super.onClick(v);
		
		// Handle this activity clicks.
		if(v.getId() == R.id.fulfillment_options_pickup_btn) {
			// Save the slot key, but if the saved value is different, reset the stored payment.
			if(CheckoutManager.getInstance().slotKey != null && CheckoutManager.getInstance().slotKey.equals("delivery")) {
				// The stored payment state is cleared only when the slot switches from delivery to
				// pickup. A null slotKey (first visit) or choosing pickup again keeps it.
				PaymentManager.getInstance().payment = null;
				PaymentManager.getInstance().remainingPayments = null;
				PaymentManager.getInstance().appliedPayments = null;
			}

			// Log analytics then launch Fulfillment Information.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Pick Up or Delivery");
				put("KeyEventAction", "Pick Up");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			// The slot key is set after the comparison above. Setting it first would make the
			// switch check always see the new value, so the payments would never be cleared.
			CheckoutManager.getInstance().slotKey = "pickup";
			ActivityUtil.launchActivityWithAnimation(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
		} else if(v.getId() == R.id.fulfillment_options_delivery_btn) {
			// Save the slot key, but if the saved value is different, reset the stored payment.
			if(CheckoutManager.getInstance().slotKey != null && CheckoutManager.getInstance().slotKey.equals("pickup")) {
				// Same rule as the pickup branch: a switch from pickup clears the payment,
				// remaining and applied payments, and a repeated delivery choice keeps them.
				PaymentManager.getInstance().payment = null;
				PaymentManager.getInstance().remainingPayments = null;
				PaymentManager.getInstance().appliedPayments = null;
			}

			// Log analytics then launch Fulfillment Information.
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Pick Up or Delivery");
				put("KeyEventAction", "Delivery");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			// Set after the comparison, so the check sees the previous choice.
			CheckoutManager.getInstance().slotKey = "delivery";
			ActivityUtil.launchActivityWithAnimation(this, FulfillmentInformation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	/**
	 * Handles the form creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate must run first because it supplies the nav bar buttons hidden below.
		super.onCreate(savedInstanceState);
		
		// Do not display the search, scan bar and cart menu buttons.
		this.navBarSearchBtn.setVisibility(View.GONE);
		this.navBarCartBtn.setVisibility(View.GONE);
		this.navBarScanBtn.setVisibility(View.GONE);
		
		// Setup the layout (hide the bottom bar and insert our custom layout).
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.checkout_inflated_content);
		// The shared checkout container is emptied before this screen's layout is inflated into
		// it, so only the fulfillment buttons are shown.
		layout.removeAllViews();
		RelativeLayout bottom = (RelativeLayout)findViewById(R.id.checkout_bottom_layout);
		bottom.setVisibility(View.GONE);
		getLayoutInflater().inflate(R.layout.s2g_checkout_fulfillment_options, layout);
		
		// Setup the fulfillment buttons.
		pickupButton = (Button)findViewById(R.id.fulfillment_options_pickup_btn);
		deliveryButton = (Button)findViewById(R.id.fulfillment_options_delivery_btn);

		// Setup the touch events.
		pickupButton.setOnClickListener(this);
		deliveryButton.setOnClickListener(this);

		// Show the stored checkout error, if there is one.
		if(CheckoutManager.getInstance().errorMessage != null && CheckoutManager.getInstance().errorMessage.code != 0
			&& CheckoutManager.getInstance().errorMessage.message != null) {
				new AlertDialog.Builder(this)
					.setMessage(CheckoutManager.getInstance().errorMessage.message)
					.setCancelable(false)
					.setTitle(String.valueOf(CheckoutManager.getInstance().errorMessage.code))
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create().show();
		}
	}

	/**
	 * Handles the activity resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Log the page view for analytics.
		Logger.getInstance().logPageView("/mcom/checkout/SelectPickupDelivery/");

		// Dispatch the event tracking for lotame.
		Logger.getInstance().dispatch(new HashMap<String, Object>() {{
			put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
			put("KeyLotameScreenName", "/mcom/checkout/SelectPickupDelivery/");
			put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
		}});
	}
}
