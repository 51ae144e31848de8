/*
 * Shows the final checkout summary and places the order. onCreate disables Place Order, registers
 * the receivers and asks CheckoutManager for the checkout; the ready broadcast fills the rows from
 * CheckoutManager and PaymentManager and enables the button. Place Order then goes to
 * OrderManager, whose ready broadcast opens the confirmation screen. Both error actions go to one
 * receiver, which shows the server's message with Retry and Cancel.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.ShopRiteCircular.R;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.OrderManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.ActivityUtil;

/**
 * Last checkout step before the order is placed. The checkout is loaded again, so the invoices and
 * the estimated total include the payments just saved; Place Order submits it through
 * OrderManager and opens the confirmation once the order is created.
 */
public class CheckoutOrderReview extends S2GSlideMainActivity {
	private Button placeOrderButton;
	/**
	 * Container of the summary rows, found in onCreate after the review layout is inflated.
	 */
	LinearLayout reviewLayout;

	/**
	 * Four actions are listened for: the two ready ones go to navReceiver, the two error ones to
	 * userReceiver.
	 */
	private IntentFilter checkoutLoadedFilter;
	private IntentFilter checkoutErrorFilter;
	private IntentFilter orderPlacedFilter;
	private IntentFilter orderErrorFilter;

	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}

	@Override
	public final void setupSlider() {
		if (navReceiver == null) {
			navReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// navReceiver serves both success actions, so the action tells which one
					// arrived.
					if (intent.getAction().equals(BusinessConstants.ckmCheckoutReady)) {
						ActivityUtil.dismissDialogForActivity(CheckoutOrderReview.this);
						showReview();
					}
					else if (intent.getAction().equals(BusinessConstants.omPutOrderReady)) {
						ActivityUtil.dismissDialogForActivity(CheckoutOrderReview.this);
						// finish is true, so this screen closes; clearTop is false.
						ActivityUtil.launchActivityWithAnimationAndFlags(CheckoutOrderReview.this, CheckoutOrderConfirmation.class, true,
								R.anim.slide_in_right, R.anim.slide_out_left, false);
					}
				}
			};
		}
		if (userReceiver == null) {
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					ActivityUtil.dismissDialogForActivity(CheckoutOrderReview.this);
					// The error extra may be missing; a generic connection message is used then.
					ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
					if (message == null) {
						message = new ErrorMessage();
						message.message = getString(R.string.message_genericConnectionError);
					}
					// Retry repeats whichever request failed.
					final boolean orderFailed = intent.getAction().equals(BusinessConstants.omPutOrderError);
					// Not cancelable, so Retry or Cancel must be picked; Cancel only closes the
					// alert, so after a failed checkout load Place Order stays disabled.
					new AlertDialog.Builder(CheckoutOrderReview.this).setMessage(message.message).setCancelable(false)
							.setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The repeated request is answered through the same receivers,
									// which dismiss this dialog again.
									ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
									if (orderFailed) {
										OrderManager.getInstance().loadOrderSummary();
									}
									else {
										CheckoutManager.getInstance().loadCheckout();
									}
								}
							}).setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			};
		}
		if (checkoutLoadedFilter == null) {
			checkoutLoadedFilter = new IntentFilter(BusinessConstants.ckmCheckoutReady);
		}
		if (checkoutErrorFilter == null) {
			checkoutErrorFilter = new IntentFilter(BusinessConstants.ckmCheckoutError);
		}
		if (orderPlacedFilter == null) {
			orderPlacedFilter = new IntentFilter(BusinessConstants.omPutOrderReady);
		}
		if (orderErrorFilter == null) {
			orderErrorFilter = new IntentFilter(BusinessConstants.omPutOrderError);
		}
		// Each receiver is registered twice, once per filter, so one object handles both of its
		// actions.
		registerReceiver(navReceiver, checkoutLoadedFilter);
		registerReceiver(navReceiver, orderPlacedFilter);
		registerReceiver(userReceiver, checkoutErrorFilter);
		registerReceiver(userReceiver, orderErrorFilter);
	}

	/**
	 * One row per invoice (children indented under their parent), then the payment method and the
	 * estimated total. The rows are rebuilt on every load.
	 */
	final void showReview() {
		LayoutInflater li = getLayoutInflater();
		// Existing rows are removed first, so a second ready broadcast, as after Retry, does not
		// add them twice.
		reviewLayout.removeAllViews();

		for (Invoice invoice : CheckoutManager.getInstance().checkout.invoices) {
			// A parent with children shows only its id: invoice A with children B and C gives rows
			// "A" with an empty value, then "    B" and "    C" with their own statuses.
			addRow(li, invoice.invoiceId, invoice.children == null ? invoice.status : "");
			if (invoice.children != null) {
				for (Invoice child : invoice.children) {
					addRow(li, "    " + child.invoiceId, child.status);
				}
			}
		}
		// The payment row is left out when PaymentManager holds no payment.
		if (PaymentManager.getInstance().payment != null) {
			addRow(li, getString(R.string.mcCheckoutReview_paymentMethod_text), PaymentManager.getInstance().payment.displayName);
		}
		addRow(li, getString(R.string.mcCheckoutPayment_orderReviewSection_estimatedTotal), CheckoutManager.getInstance().checkout.checkoutId);

		placeOrderButton.setEnabled(true);
	}

	private void addRow(LayoutInflater li, String text, String value) {
		// Inflated with the parent for its layout params but not attached (false), so addView adds
		// it exactly once.
		View row = li.inflate(R.layout.s2g_invoice_row, reviewLayout, false);
		((TextView) row.findViewById(R.id.invoice_row_text)).setText(text);
		((TextView) row.findViewById(R.id.invoice_row_value)).setText(value);
		reviewLayout.addView(row);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view == placeOrderButton) {
			ActivityUtil.showProgressDialog(this);
			// The non-cancelable progress dialog covers the screen until a receiver dismisses it.
			OrderManager.getInstance().loadOrderSummary();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);

		RelativeLayout inflateRoot = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		inflateRoot.removeAllViews();
		getLayoutInflater().inflate(R.layout.s2g_checkout_order_review, inflateRoot);
		reviewLayout = (LinearLayout) findViewById(R.id.checkout_order_review_layout);

		TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
		TextView stepText = (TextView) findViewById(R.id.title_bar_step);
		titleText.setText(getString(R.string.mcCheckoutReview_title));
		// The step label is filled with step 4 of 4.
		stepText.setText(String.format(getString(R.string.mcNavigation_checkoutProgressLabel_text), 4, 4));

		// The order can be placed only once the reloaded checkout is shown.
		placeOrderButton = (Button) findViewById(R.id.checkout_continue_btn);
		placeOrderButton.setText(getString(R.string.mcCheckoutReview_placeOrderButton_title));
		placeOrderButton.setOnClickListener(this);
		placeOrderButton.setEnabled(false);

		// Registered before the checkout is asked for, as the other checkout steps do.
		setupSlider();
		ActivityUtil.showProgressDialog(this);
		// The reply arrives as a broadcast to navReceiver or userReceiver.
		CheckoutManager.getInstance().loadCheckout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again on each resume, reusing the receivers and filters made the first time.
		setupSlider();
	}
}
