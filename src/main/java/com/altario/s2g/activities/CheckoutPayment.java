/*
 * Runs step 3 of 4 of checkout, where the user picks payment methods, enters card numbers or
 * amounts, applies a promo code and chooses a billing contact address. Loading is a chain driven
 * by broadcasts. onCreate registers receivers and calls loadCheckout. The checkout-loaded handler
 * builds the order review and calls loadPayments. The payments-loaded handler builds the payment
 * rows and fetches the address book. The address-book handler sets the contact address. The
 * continue button validates the rows and saves the billing address. Billing-save success loads
 * payment links, and the payment-options success opens the next screen. State is shared through
 * the PaymentManager, CheckoutManager and UserManager singletons, so lists built in one handler
 * are read back later in onClick, onPause and onResume.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CheckoutManager;
import com.altario.s2g.business.PaymentManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.business.UserManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutPayment extends S2GSlideMainActivity {
	private Button continueButton;
	private Button promoCodeButton;
	/**
	 * Its text is escaped into the promo code on continue, and is stored under the "promoCodes"
	 * preference once payment options succeed, so the next visit can prefill it.
	 */
	EditText promoCodeField;

	/**
	 * Holds one row per entry of PaymentManager.payments, in the same order. The continue handler
	 * and onPause index both lists with the same counter, so the two must stay aligned.
	 */
	ArrayList<View> paymentRows;

	/**
	 * primaryRow is set only when exactly one saved payment exists, and multiMethodRow only when
	 * there are several. Continue validates primaryRow's inputs when it is non-null, and onResume
	 * rebinds multiMethodRow.
	 */
	View primaryRow, multiMethodRow;

	/**
	 * Holds 1 when the contact tap should open the address book and 2 when it should open a
	 * new-address form. It stays 0 until an address-book broadcast arrives, so earlier taps hit
	 * the switch's default and do nothing.
	 */
	int contactState;
	TextView contactTextView;

	/**
	 * Decides whether the promo button applies the typed code or removes it; each press flips it.
	 */
	private boolean promoApplied;

	LinearLayout paymentContainer;
	/**
	 * Holds the full server list before it is split into the three PaymentManager lists.
	 */
	ArrayList<Payment> paymentList;

	/**
	 * A new dialog object is built on each continue press; the validation loops check isShowing on
	 * it before raising an alert.
	 */
	private AlertDialog paymentDialog;


	/**
	 * Supplies the outer checkout layout; onCreate then inflates the payment content into its
	 * checkout_inflated_content container.
	 */
	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}

	@Override
	public final void setupSlider() {
		if (navReceiver == null) {
			// Handles the success broadcasts, and each one starts the next request in the chain.
			navReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Adds one row per invoice with its id. A parent that has children gets one
					// extra row per child, showing the child's status.
					if (intent.getAction().equals(BusinessConstants.CHECKOUT_LOAD_SUCCESS)) {
						LinearLayout orderReviewLayout;

						LayoutInflater li = getLayoutInflater();
						orderReviewLayout = (LinearLayout) findViewById(R.id.checkout_payment_order_review_layout);

						for (Invoice invoice : CheckoutManager.getInstance().checkout.invoices) {
							View row = li.inflate(R.layout.s2g_invoice_row, orderReviewLayout, false);
							final TextView name = (TextView) row.findViewById(R.id.invoice_row_text);
							name.setText(invoice.invoiceId);

							final float scale = getResources().getDisplayMetrics().density;
							// Convert DIP to pixels
							int padding_in_px = (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f);
							row.setPadding(0, 0, 0, padding_in_px);

							orderReviewLayout.addView(row);

							if (invoice.children != null) {
								// The builder is created once per parent and appended for each
								// child, so the label grows. With children A and B the rows read "
								// • A" and then "    • A • B".
								StringBuilder childIdentifier = new StringBuilder("    ");
								for (Invoice child : invoice.children) {
									// Html.fromHtml turns the numeric entity into a single bullet
									// character.
									String tab = Html.fromHtml("<font>&#x2022</font>").toString();
									childIdentifier.append(tab).append(" ").append(child.invoiceId);
									View childRow = li.inflate(R.layout.s2g_invoice_row, orderReviewLayout, false);
									final TextView childName = (TextView) childRow.findViewById(R.id.invoice_row_text);
									childName.setText(childIdentifier.toString());
									final TextView childValue = (TextView) childRow.findViewById(R.id.invoice_row_value);
									childValue.setText(child.status);

									// Convert DIP to pixels
									int padding_in_px2 = (int) (getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f);
									childRow.setPadding(0, 0, 0, padding_in_px2);

									orderReviewLayout.addView(childRow);
								}

							} else {
								// A parent without children shows its own status. When it has
								// children, the status appears on the child rows instead.
								TextView value = (TextView) row.findViewById(R.id.invoice_row_value);
								value.setText(invoice.status);
							}
						}

						// Adds the closing summary row, labelled with the estimated-total string
						// and showing the checkoutId. It is inflated without a parent, so addView
						// supplies default layout params.
						View row = li.inflate(R.layout.s2g_invoice_row, null);

						final TextView name = (TextView) row.findViewById(R.id.invoice_row_text);
						name.setText(getResources().getString(R.string.mcCheckoutPayment_orderReviewSection_estimatedTotal));
						TextView value = (TextView) row.findViewById(R.id.invoice_row_value);
						value.setText(CheckoutManager.getInstance().checkout.checkoutId);

						orderReviewLayout.addView(row);

						// The progress dialog stays up through the payments load and is dismissed
						// only by the address-book handlers or a failure handler.
						ActivityUtil.showProgressDialog(CheckoutPayment.this);
						PaymentManager.getInstance().loadPayments();
					}
					else if (intent.getAction().equals(BusinessConstants.PAYMENTS_LOAD_SUCCESS)) {
						paymentList = PaymentManager.getInstance().paymentMethods.payments;

						// The promo section is shown only when the server returns a promo code.
						// The code previously saved in preferences is prefilled when it is not
						// blank.
						if (PaymentManager.getInstance().paymentMethods.promoCode != null) {
							TextView title = (TextView) findViewById(R.id.checkout_payment_promo_codes_title);
							TextView description = (TextView) findViewById(R.id.checkout_payment_promo_codes_description);
							RelativeLayout editableLayout = (RelativeLayout) findViewById(R.id.checkout_payment_promo_codes_layout);
							EditText et = (EditText) findViewById(R.id.checkout_payment_promo_codes_et);
							if (!DataUtils.isBlank(DataUtils.getUserPreferenceText("promoCodes"))) {
								et.setText(DataUtils.getUserPreferenceText("promoCodes"));
							}
							title.setVisibility(View.VISIBLE);
							editableLayout.setVisibility(View.VISIBLE);

							title.setText(PaymentManager.getInstance().paymentMethods.promoCode.code);
							description.setText(PaymentManager.getInstance().paymentMethods.promoCode.description);
						}

						// The three lists are rebuilt on each load. The first matching test wins:
						// primaryOption goes to savedPayments, otherwise allowMultiple goes to
						// availablePayments, otherwise the payment goes to payments. A payment
						// flagged both primary and multiple lands only in savedPayments.
						PaymentManager.getInstance().savedPayments = new ArrayList<Payment>();
						PaymentManager.getInstance().availablePayments = new ArrayList<Payment>();
						PaymentManager.getInstance().payments = new ArrayList<Payment>();


						paymentContainer = (LinearLayout) findViewById(R.id.checkout_payment_layout);

						//Move payments into structures to be displayed
						for (Payment p : paymentList){
							if (p.primaryOption) {
								PaymentManager.getInstance().savedPayments.add(p);
							}
							else if (p.allowMultiple) {
								PaymentManager.getInstance().availablePayments.add(p);
							}
							else{
								PaymentManager.getInstance().payments.add(p);
							}
						}


						// With several saved payments, one summary row is shown whose disclosure
						// opens the method chooser. isLast, which hides the divider, is true only
						// when no other rows follow.
						if (PaymentManager.getInstance().savedPayments.size() > 1) {
							View row;
							if (PaymentManager.getInstance().availablePayments.size() == 0 && PaymentManager.getInstance().payments.size() == 0) {
								row = CheckoutPayment.this.handleStoresRetrieveSuccess();
								bindPaymentTypesRow(row, null, 0, true);
							}
							else {
								row = CheckoutPayment.this.handleStoresRetrieveSuccess();
								bindPaymentTypesRow(row, null, 0, false);
							}
							multiMethodRow = row;
							paymentContainer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						else if (PaymentManager.getInstance().savedPayments.size() == 1) {
							View row;
							if (PaymentManager.getInstance().availablePayments.size() == 0 && PaymentManager.getInstance().payments.size() == 0) {
								// This branch reads element 0, the one entry savedPayments
								// holds here.
								row = createPaymentRow(PaymentManager.getInstance().savedPayments.get(0), 0, true);
							}
							else {
								row = createPaymentRow(PaymentManager.getInstance().savedPayments.get(0), 0, false);
							}

							// The flag must be set before bindEditableFields, because that method
							// reads selected to decide whether the inputs are visible.
							PaymentManager.getInstance().savedPayments.get(0).selected = true;
							primaryRow = row;
							paymentContainer.addView(row);

							bindEditableFields(row, PaymentManager.getInstance().savedPayments.get(0));
							bindPaymentRow(row, PaymentManager.getInstance().savedPayments.get(0));

							PaymentManager.getInstance().payment = PaymentManager.getInstance().savedPayments.get(0);
						}


						//add payment views
						int count = 0;
						for (Payment p : PaymentManager.getInstance().payments) {//not primary
							// Rows start unselected and are reselected below only when onPause had
							// saved them as applied.
							p.selected = false;

							View row;
							if (count == PaymentManager.getInstance().payments.size() - 1) {
								row = createPaymentRow(p, count, true);
							}
							else {
								row = createPaymentRow(p, count, false);
							}

							// appliedPayments is the snapshot onPause takes of selected rows, so a
							// row with a matching id gets its typed values and selection back.
							// Example: ids 5 and 7 with appliedPayments holding 7. Row 7 is bound
							// from the saved copy and marked selected, while row 5 is bound from
							// the fresh entry.
							boolean processed = false;
							if (PaymentManager.getInstance().appliedPayments != null) {
								for (Payment np : PaymentManager.getInstance().appliedPayments) {
									if (p.id == np.id) {
										bindEditableFields(row, np);
										bindPaymentRow(row, np);
										p.selected = true;
										processed = true;
									}
								}
							}
							if (!processed) {
								bindPaymentRow(row, p);
							}
							count++;

							paymentRows.add(row);
							paymentContainer.addView(row);
						}

						// Each multiple-use method gets a summary row tagged with its index within
						// availablePayments. The disclosure passes that index on as the "Method"
						// extra.
						count = 0;
						for (Payment p : PaymentManager.getInstance().availablePayments) {
							View row;
							if (count == PaymentManager.getInstance().availablePayments.size() - 1) {
								row = handleStoresRetrieveSuccess();
								bindPaymentTypesRow(row, p, count, true);
							}
							else {
								row = handleStoresRetrieveSuccess();
								bindPaymentTypesRow(row, p, count, false);
							}
							count++;

							paymentContainer.addView(row);
						}

						ActivityUtil.showProgressDialog(CheckoutPayment.this);
						// The address book is the last load in the chain; its handlers dismiss the
						// progress dialog shown just above.
						UserManager.getInstance().fetchAddressBook();
					}
					else if (intent.getAction().equals(BusinessConstants.ADDRESS_BOOK_LOAD_SUCCESS)) {
						// Becomes true only if the saved "AddressBillingID" matches the id of an
						// address in the book.
						boolean account = false;
						ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);

						// An empty book leaves no usable address. State 2 sends the contact tap to
						// the new-address form, and the null secondaryAddress makes continue show
						// the contact-info alert.
						if (UserManager.getInstance().addressBook.addresses.size() == 0) {
							contactState = 2;
							UserManager.getInstance().secondaryAddress = null;
							String address = getResources().getString(R.string.mcCheckoutLocation_delivery_noAddressInstructions_text);
							contactTextView.setText(address);
						} else {
							// The address is chosen in this order: the saved billing id if it is
							// still in the book, then the book's primaryAddressId, then none. Even
							// with none, state stays 1 so the user can pick from the book.
							if (DataUtils.getUserPreference("AddressBillingID") != null) {
								String selected = getApplicationContext().getSharedPreferences("user.preferences", Context.MODE_PRIVATE)
										.getString("AddressBillingID", null);
								for (int i = 0; i < UserManager.getInstance().addressBook.addresses.size(); i++) {
									if (selected.equals(UserManager.getInstance().addressBook.addresses.get(i).id)) {
										account = true;
										break;
									}
								}

								if (account) {
									contactState = 1;
									UserManager.getInstance().secondaryAddress = findAddressById(DataUtils.getUserPreference("AddressBillingID"));
									final String address = UserManager.formatAddress(UserManager.getInstance().secondaryAddress);

									contactTextView.setText(address);
								}
								else if (!DataUtils.isBlank(UserManager.getInstance().addressBook.primaryAddressId)) {
									contactState = 1;
									UserManager.getInstance().secondaryAddress = findAddressById(UserManager.getInstance().addressBook.primaryAddressId);
									final String address = UserManager.formatAddress(UserManager.getInstance().secondaryAddress);
									contactTextView.setText(address);
								}
								else {
									contactState = 1;
									UserManager.getInstance().secondaryAddress = null;
									String address = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
									contactTextView.setText(address);
								}

							} else {
								if (!DataUtils.isBlank(UserManager.getInstance().addressBook.primaryAddressId)) {
									contactState = 1;
									UserManager.getInstance().secondaryAddress = findAddressById(UserManager.getInstance().addressBook.primaryAddressId);
									final String address = UserManager.formatAddress(UserManager.getInstance().secondaryAddress);
									contactTextView.setText(address);
								} else {
									contactState = 1;
									UserManager.getInstance().secondaryAddress = null;
									String address = getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text);
									contactTextView.setText(address);
								}
							}
						}
					}
					else if (intent.getAction().equals(BusinessConstants.PAYMENT_OPTIONS_PUT_SUCCESS)) {
						// When payment links are present the vendor screen opens; otherwise the
						// flow goes straight to order review. The promo text is saved afterwards
						// so the next visit can prefill it.
						ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);
						if (PaymentManager.getInstance().paymentLinks != null) {
							ActivityUtil.launchActivityWithAnimation(CheckoutPayment.this, PaymentVendor.class, false, R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
						else {
							ActivityUtil.launchActivityWithAnimation(CheckoutPayment.this, CheckoutOrderReview.class, false, R.anim.slide_in_right,
									R.anim.slide_out_left);
						}

						DataUtils.storeUserPreference(promoCodeField.getText().toString(), "promoCodes");
					}
					else if (intent.getAction().equals(BusinessConstants.BILLING_ADDRESS_SAVE_SUCCESS)) {
						// A saved billing address starts the payment-links request, and progress
						// shows until a payment-options broadcast dismisses it.
						ActivityUtil.showProgressDialog(CheckoutPayment.this);
						PaymentManager.getInstance().loadPaymentLinks();
					}
				}
			};
		}
		if (userReceiver == null) {
			// Handles the failure broadcasts. Each one dismisses progress and shows a dialog that
			// cannot be cancelled; Retry shows progress again and repeats the request that failed.
			userReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals(BusinessConstants.CHECKOUT_LOAD_FAILURE)) {
						ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);
						// When the broadcast carries no "Error Message" extra, a generic
						// connection message is shown.
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
						if (message == null) {
							message = new ErrorMessage();
							message.message = getString(R.string.message_genericConnectionError);
						}
						AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message).setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
										ActivityUtil.showProgressDialog(CheckoutPayment.this);
										//retry action
										CheckoutManager.getInstance().loadCheckout();
									}
								}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
									}
								}).create();
						alertDialog.show();
					}
					else if (intent.getAction().equals(BusinessConstants.PAYMENTS_LOAD_FAILURE)) {
						ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
						if (message == null) {
							message = new ErrorMessage();
							message.message = getString(R.string.message_genericConnectionError);
						}
						AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message).setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
										ActivityUtil.showProgressDialog(CheckoutPayment.this);
										//retry action
										PaymentManager.getInstance().loadPayments();
									}
								}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
									}
								}).create();
						alertDialog.show();
					}
					else if (intent.getAction().equals(BusinessConstants.ADDRESS_BOOK_LOAD_FAILURE)) {
						ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);

						// Clearing the address here means continue will ask for contact info until
						// a retry succeeds. State 2 sends the contact tap to the new-address form.
						UserManager.getInstance().secondaryAddress = null;
						contactTextView.setText(getResources().getString(R.string.mcCheckoutLocation_delivery_noDefaultAddress_text));
						contactState = 2;

						AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(getString(R.string.message_genericConnectionError))
								.setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
										ActivityUtil.showProgressDialog(CheckoutPayment.this);
										//retry action
										UserManager.getInstance().fetchAddressBook();
									}
								}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
									}
								}).create();
						alertDialog.show();
					}
					else if (intent.getAction().equals(BusinessConstants.PAYMENT_OPTIONS_PUT_FAILURE)) {
						// A missing "Error code" extra reads as -1, so it takes the retry branch.
						// Only 404, 400 and 500 get a plain OK dialog with no retry.
						int errorCode = intent.getIntExtra("Error code", -1);
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");

						if (message == null) {
							message = new ErrorMessage();
							// This default message differs from the other handlers, which fall
							// back to the generic connection error.
							message.message = getString(R.string.message_putPaymentOptionsFailed);
						}

						if (errorCode == 404 || errorCode == 400 || errorCode == 500) {
							ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);
							AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message)
									.setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
										}
									}).create();
							alertDialog.show();
						}
						else {
							ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);

							AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
											ActivityUtil.showProgressDialog(CheckoutPayment.this);
											//retry action
											PaymentManager.getInstance().loadPaymentLinks();
										}
									}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
										}
									}).create();
							alertDialog.show();
						}
					}
					else if (intent.getAction().equals(BusinessConstants.BILLING_ADDRESS_SAVE_FAILURE)) {
						// Follows the same split as the payment-options failure: 400, 404 and 500
						// only inform, and any other code, including a missing one, offers to
						// retry saveBillingAddress.
						int errorCode = intent.getIntExtra("Error code", -1);
						ErrorMessage message = (ErrorMessage) intent.getSerializableExtra("Error Message");
						if (message == null) {
							message = new ErrorMessage();
							message.message = getString(R.string.message_genericConnectionError);
						}
						if (errorCode == 400 || errorCode == 404 || errorCode == 500) {
							ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);
							AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message)
									.setCancelable(false).setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
										}
									}).create();
							alertDialog.show();
						}
						else {
							ActivityUtil.dismissDialogForActivity(CheckoutPayment.this);

							AlertDialog alertDialog = new AlertDialog.Builder(CheckoutPayment.this).setMessage(message.message).setCancelable(false)
									.setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
											ActivityUtil.showProgressDialog(CheckoutPayment.this);
											//retry action
											CheckoutManager.getInstance().saveBillingAddress();
										}
									}).setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
										/*
										 * (non-Javadoc)
										 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
										 */
										public void onClick(final DialogInterface arg0, final int arg1) {
											arg0.dismiss();
										}
									}).create();
							alertDialog.show();
						}
					}
				}
			};
		}
		// Each filter matches exactly one action. The five success actions are registered to
		// navReceiver below and the five failures to userReceiver.
		if (orderReviewFilter == null) {
			orderReviewFilter = new IntentFilter(BusinessConstants.CHECKOUT_LOAD_SUCCESS);
		}
		if (paymentErrorFilter == null) {
			paymentErrorFilter = new IntentFilter(BusinessConstants.CHECKOUT_LOAD_FAILURE);
		}
		if (paymentLoadFilter == null) {
			paymentLoadFilter = new IntentFilter(BusinessConstants.PAYMENTS_LOAD_SUCCESS);
		}
		if (checkoutErrorFilter == null) {
			checkoutErrorFilter = new IntentFilter(BusinessConstants.PAYMENTS_LOAD_FAILURE);
		}
		if (addressFilter == null) {
			addressFilter = new IntentFilter(BusinessConstants.ADDRESS_BOOK_LOAD_SUCCESS);
		}
		if (addressErrorFilter == null) {
			addressErrorFilter = new IntentFilter(BusinessConstants.ADDRESS_BOOK_LOAD_FAILURE);
		}
		if (navigateFilter == null) {
			navigateFilter = new IntentFilter(BusinessConstants.PAYMENT_OPTIONS_PUT_SUCCESS);
		}
		if (paymentOptionsErrorFilter == null) {
			paymentOptionsErrorFilter = new IntentFilter(BusinessConstants.PAYMENT_OPTIONS_PUT_FAILURE);
		}
		if (refreshFilter == null) {
			refreshFilter = new IntentFilter(BusinessConstants.BILLING_ADDRESS_SAVE_SUCCESS);
		}
		if (genericErrorFilter == null) {
			genericErrorFilter = new IntentFilter(BusinessConstants.BILLING_ADDRESS_SAVE_FAILURE);
		}

		registerReceiver(navReceiver, orderReviewFilter);
		registerReceiver(navReceiver, paymentLoadFilter);
		registerReceiver(navReceiver, addressFilter);
		registerReceiver(navReceiver, navigateFilter);
		registerReceiver(navReceiver, refreshFilter);

		registerReceiver(userReceiver, paymentErrorFilter);
		registerReceiver(userReceiver, checkoutErrorFilter);
		registerReceiver(userReceiver, addressErrorFilter);
		registerReceiver(userReceiver, paymentOptionsErrorFilter);
		registerReceiver(userReceiver, genericErrorFilter);
	}

	private IntentFilter orderReviewFilter;
	private IntentFilter paymentErrorFilter;
	private IntentFilter paymentLoadFilter;
	private IntentFilter checkoutErrorFilter;
	private IntentFilter addressFilter;
	private IntentFilter addressErrorFilter;
	private IntentFilter navigateFilter;
	private IntentFilter paymentOptionsErrorFilter;
	private IntentFilter refreshFilter;
	private IntentFilter genericErrorFilter;

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		// The tag is "PrimaryMethod" for the summary row or an Integer index for a multiple-use
		// method. toString passes either form as the "Method" extra.
		if (view.getId() == R.id.checkout_payment_disclosure_layout) {
	        Bundle details = new Bundle();
	        details.putString("Method", view.getTag().toString());
			ActivityUtil.launchActivityWithBundle(this, CheckoutPaymentMethods.class, false, details, R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else if (view.getId() == R.id.checkout_payment_row) {

			// Only non-primary rows have this listener, and their tag is the Integer index into
			// payments. The tap flips selected, and bindEditableFields then shows or hides the
			// inputs to match.
			if (!PaymentManager.getInstance().payments.get((Integer) view.getTag()).selected) {
				PaymentManager.getInstance().payments.get((Integer) view.getTag()).selected = true;
			}
			else {
				PaymentManager.getInstance().payments.get((Integer) view.getTag()).selected = false;
			}
			bindEditableFields(view, PaymentManager.getInstance().payments.get((Integer) view.getTag()));
		}
		else if (view == continueButton) {
			// Collect and validate all payment inputs before checkout
			boolean shouldCheckout = true;
			// Gathers payments in order: the main payment first, then each selected non-primary
			// row, then any remainingPayments.
			ArrayList<Payment> records = new ArrayList<Payment>();

			paymentDialog = new AlertDialog.Builder(this).create();

			// Requires a chosen main payment; without one, only the no-method alert at the end is
			// shown.
			if (PaymentManager.getInstance().payment != null) {
                PaymentManager.getInstance().payment.successCallbackUri = "http://localhost/success/";
                PaymentManager.getInstance().payment.cancelCallbackUri = "http://localhost/cancel/";

                // The main payment's inputs are checked only when it came from the
                // single-saved-payment row. A payment picked through the method chooser is added
                // as is.
                if (primaryRow != null) {
					final EditText cardInput = (EditText) primaryRow.findViewById(R.id.checkout_payment_row_card_number_et);
					final EditText amountInput = (EditText) primaryRow.findViewById(R.id.checkout_payment_row_amount_et);
					// Blank fields are checked first, then the text is copied into the payment,
					// then the length is checked. cardNumberLengthError reads payment.cardNumber,
					// so the copy must come before it.
					String errorString = validateInputs(PaymentManager.getInstance().payment, cardInput, amountInput);
					if (errorString == null) {
                        PaymentManager.getInstance().payment.cardNumber = cardInput.getText().toString();
                        PaymentManager.getInstance().payment.amount = amountInput.getText().toString();
						String cardLengthError = cardNumberLengthError(PaymentManager.getInstance().payment);
						if (cardLengthError == null) {
                            records.add(PaymentManager.getInstance().payment);
						}
						else {
							showAlert(cardLengthError, null);
							shouldCheckout = false;
						}
					}
					else {
						showAlert(errorString, null);
						shouldCheckout = false;
					}
				}
				else {
                    records.add(PaymentManager.getInstance().payment);
				}

				// Unselected rows are skipped. paymentRows.get(i) must be the row built for
				// payments.get(i).
				for (int i = 0; i < PaymentManager.getInstance().payments.size(); i++) {
					final EditText cardInput = (EditText) paymentRows.get(i).findViewById(R.id.checkout_payment_row_card_number_et);
					final EditText amountInput = (EditText) paymentRows.get(i).findViewById(R.id.checkout_payment_row_amount_et);
					if (PaymentManager.getInstance().payments.get(i).selected) {
						String errorString = validateInputs(PaymentManager.getInstance().payments.get(i), cardInput, amountInput);
						if (errorString == null) {
							PaymentManager.getInstance().payments.get(i).cardNumber = cardInput.getText().toString();
							PaymentManager.getInstance().payments.get(i).amount = amountInput.getText().toString();
							String cardLengthError = cardNumberLengthError(PaymentManager.getInstance().payments.get(i));
							if (cardLengthError == null) {
								records.add(PaymentManager.getInstance().payments.get(i));
							}
							else {
								if (!paymentDialog.isShowing()) {
									showAlert(cardLengthError, null);
								}
								shouldCheckout = false;
							}
						}
						else {
							if (!paymentDialog.isShowing()) {
								showAlert(errorString, null);
							}
							shouldCheckout = false;
						}
					}
				}

				// Remaining payments are appended without input validation.
				if (PaymentManager.getInstance().remainingPayments != null) {
					for (int i = 0; i < PaymentManager.getInstance().remainingPayments.size(); i++) {
						records.add(PaymentManager.getInstance().remainingPayments.get(i));
					}
				}

				// Any failed row above leaves this false, so nothing is saved while an error alert
				// is showing.
				if (shouldCheckout) {
					PaymentManager.getInstance().savedPaymentMethods = new PaymentMethods();

					if (PaymentManager.getInstance().paymentMethods.promoCode != null) {
						// Double quotes in the typed code are escaped. The promo object is written
						// in place and the same object is attached to savedPaymentMethods.
						PaymentManager.getInstance().paymentMethods.promoCode.code = DataUtils.escapeCharacter(promoCodeField.getText().toString(), '"');
						PaymentManager.getInstance().savedPaymentMethods.promoCode = PaymentManager.getInstance().paymentMethods.promoCode;
					}
					PaymentManager.getInstance().savedPaymentMethods.payments = records;

					// Copied into a final local so the anonymous map initializer below can read
					// it.
					final String payCode = PaymentManager.getInstance().payment.paymentCode;
					
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "Step 3 of 4");
						put("KeyEventAction", "Payment Method");
						put("KeyEventLabel", payCode);
						put("KeyEventValue", -1);
					}});

					// Without a billing address nothing is sent. Otherwise saveBillingAddress
					// starts the final part of the chain, whose success broadcast loads payment
					// links.
					if (UserManager.getInstance().secondaryAddress == null) {
						AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.message_enterContactInfo)).setCancelable(false)
								.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
									/*
									 * (non-Javadoc)
									 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
									 */
									public void onClick(final DialogInterface arg0, final int arg1) {
										arg0.dismiss();
									}
								}).create();
						alertDialog.show();
					}
					else {
						ActivityUtil.showProgressDialog(this);
						CheckoutManager.getInstance().saveBillingAddress();
					}

				}
			} else {
				showAlert(getResources().getString(R.string.mcChoosePayment_noMethodSelectedMessage_text), null);
			}
		}
		else if (view == promoCodeButton) {
			// The promo text is written into PaymentManager.checkoutId when applied and set to
			// null when removed; the button label swaps between submit and cancel.
			if (promoApplied) {
				// Remove Promo Code and reset view
				PaymentManager.getInstance().checkoutId = null;

				promoCodeField.setText("");
				promoCodeButton.setText(getResources().getString(R.string.mcCheckoutPayment_submitPromoCodeButton_title));
				promoApplied = false;
			}
			else {
				// Add Promo Code and reset view
				PaymentManager.getInstance().checkoutId = promoCodeField.getText().toString();
				promoCodeButton.setText(getResources().getString(R.string.mcCheckoutPayment_cancelPromoCodeButton_title));
				promoApplied = true;
			}
		}

		else if (view.getId() == R.id.checkout_payment_contact_layout) {
			Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
				put("KeyEventCategory", "Step 3 of 4");
				put("KeyEventAction", "Contact Information");
				put("KeyEventLabel", "");
				put("KeyEventValue", -1);
			}});
			
			// 1: choose from the address book, 2: no usable address, enter a new one
			switch (contactState) {
			case 1:
                Bundle details = new Bundle();
                details.putString("AddressType", "billing");
				ActivityUtil.launchActivityWithBundle(this, AddressBook.class, false, details, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 2:
                Bundle details2 = new Bundle();
                details2.putString("AddressType", "billing");
				ActivityUtil.launchActivityWithBundle(this, AddressActivity.class, false, details2, R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
			}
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

		getLayoutInflater().inflate(R.layout.s2g_checkout_payment, inflateRoot);

		TextView titleText = (TextView) findViewById(R.id.title_bar_title_text);
		TextView stepText = (TextView) findViewById(R.id.title_bar_step);
		titleText.setText(getResources().getString(R.string.mcCheckoutPayment_title));
		// The format fills in 3 and 4 to show the step position.
		stepText.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 3, 4));

		continueButton = (Button) findViewById(R.id.checkout_continue_btn);
		continueButton.setOnClickListener(this);

		promoCodeField = (EditText) findViewById(R.id.checkout_payment_promo_codes_et);
		promoCodeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			/*
			 * (non-Javadoc)
			 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View, boolean)
			 */
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Logs an analytics event only when the field gains focus, not when it loses it.
				if (v.hasFocus()) {
					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
						put("KeyEventCategory", "Step 3 of 4");
						put("KeyEventAction", "Promo Code");
						put("KeyEventLabel", "");
						put("KeyEventValue", -1);
					}});
				}
			}
		});

		promoCodeButton = (Button) findViewById(R.id.checkout_payment_promo_codes_btn);
		promoCodeButton.setOnClickListener(this);
		promoApplied = false;

		RelativeLayout contactLayout = (RelativeLayout) findViewById(R.id.checkout_payment_contact_layout);
		contactTextView = (TextView) findViewById(R.id.checkout_payment_contact_tv);
		contactLayout.setOnClickListener(this);

		// Must exist before the payments handler runs, because that handler adds a row here for
		// each payment.
		paymentRows = new ArrayList<View>();

		// Receivers are registered before loadCheckout so its broadcast has a listener.
		this.setupSlider();
		ActivityUtil.showProgressDialog(this);
		CheckoutManager.getInstance().loadCheckout();
	}

	@Override
	public void onDrawerOpened(View arg0) {
		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
			put("KeyEventCategory", "Step 3 of 4");
			put("KeyEventAction", "Navigation");
			put("KeyEventLabel", "");
			put("KeyEventValue", -1);
		}});
	}

	@Override
	public void onPause() {
		super.onPause();

		PaymentManager.getInstance().appliedPayments = new ArrayList<Payment>();

		int count = 0;
		for (View row : paymentRows) {
			final EditText cardInput = (EditText) row.findViewById(R.id.checkout_payment_row_card_number_et);
			final EditText amountInput = (EditText) row.findViewById(R.id.checkout_payment_row_amount_et);
			if (PaymentManager.getInstance().payments.get(count).selected) {
				PaymentManager.getInstance().payments.get(count).cardNumber = cardInput.getText().toString();
				PaymentManager.getInstance().payments.get(count).amount = amountInput.getText().toString();
				PaymentManager.getInstance().appliedPayments.add(PaymentManager.getInstance().payments.get(count));
			}
			count++;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate on first start as well, so setupSlider registers the receivers again
		// here.
		setupSlider();
		Logger.getInstance().logPageView("/mcom/checkout/PaymentMethod/");
		Logger.getInstance().dispatch(new HashMap<String, Object>() {
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/mcom/checkout/PaymentMethod/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
			}});
		// When the authenticated flag is set, progress is shown and the flag is reset so this
		// happens once.
		if (ServicesApiEntryManager.getInstance().authenticated) {
			ActivityUtil.showProgressDialog(this);
			ServicesApiEntryManager.getInstance().authenticated = false;
		}
		
		// Refreshes the summary row so it shows the method chosen on the method chooser screen.
		if (PaymentManager.getInstance().payment != null && multiMethodRow != null) {
			bindPaymentTypesRow(multiMethodRow, null, 0, false);
		}
	}

	/**
	 * Inflates an editable payment row and sets its toggle. Non-primary rows become clickable,
	 * tagged with their index. A payment needing only one input stretches that input to full
	 * width. The last row hides its divider, and a primary last row quarters its vertical margins,
	 * so 16 px becomes 4.
	 */
	private View createPaymentRow(Payment payment, int paymentIndex, boolean isLast) {
		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.s2g_primary_payment_row, null);
		final RelativeLayout root = (RelativeLayout) v.findViewById(R.id.checkout_payment_row_content_layout);
		final EditText cardInput = (EditText) v.findViewById(R.id.checkout_payment_row_card_number_et);
		final EditText amountInput = (EditText) v.findViewById(R.id.checkout_payment_row_amount_et);
		final ToggleButton toggle = (ToggleButton) v.findViewById(R.id.checkout_payment_row_toggle_button);

		setToggleState(payment, toggle);

		if (!payment.primaryOption) {
			v.setOnClickListener(this);
			v.setTag(paymentIndex);
		}
		if (payment.requiresCardNumber && !payment.requiresAmount) {
			ViewGroup.LayoutParams params = cardInput.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			cardInput.setLayoutParams(params);
		}
		else if (payment.requiresAmount && !payment.requiresCardNumber) {
			ViewGroup.LayoutParams params = amountInput.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			amountInput.setLayoutParams(params);
		}

		if (isLast) {
			View divider = (View) v.findViewById(R.id.payment_divider);
			divider.setVisibility(View.GONE);

			if (payment.primaryOption) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
				mlp.setMargins(mlp.leftMargin, mlp.topMargin / 4, mlp.rightMargin, mlp.bottomMargin / 4);
			}
		}
		return v;
	}

	/**
	 * Fills label, image, message and inputs from the payment; visibility is left to
	 * bindEditableFields. An image replaces the text label. Inputs are prefilled only from
	 * non-blank values. Example: a payment that needs both inputs but has only an amount skips the
	 * first two branches and fills just the amount.
	 */
	final void bindPaymentRow(View v, Payment payment) {
		final TextView label = (TextView) v.findViewById(R.id.checkout_payment_row_name);
		final TextView cardInput = (TextView) v.findViewById(R.id.checkout_payment_row_card_number_et);
		final TextView amountInput = (TextView) v.findViewById(R.id.checkout_payment_row_amount_et);
		final ImageView imageView = (ImageView) v.findViewById(R.id.checkout_payment_row_image);

		if (payment.image == null) {
			label.setText(payment.displayName);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			RequestCreator creator = Picasso.with(this).load(payment.image);
			creator.fit();
			creator.into(imageView, null);
		}

		if (!DataUtils.isBlank(payment.message)) {
			TextView message = (TextView) v.findViewById(R.id.checkout_payment_row_message);
			message.setText(payment.message);
		}

		boolean isCard = DataUtils.isBlank(payment.cardNumber) ? false : true;
		boolean isAmount = DataUtils.isBlank(payment.amount) ? false : true;

		if (payment.requiresCardNumber && payment.requiresAmount && isCard && isAmount) {
			cardInput.setText(payment.cardNumber);
			amountInput.setText(payment.amount);
		}
		else if (payment.requiresCardNumber && isCard) {
			cardInput.setText(payment.cardNumber);
		}
		else if (payment.requiresAmount && isAmount) {
			amountInput.setText(payment.amount);
		}
	}

	/**
	 * Fills a summary row. With a null payment it shows the chosen main payment's image or name,
	 * or the select-method prompt with a red asterisk when none is chosen, and is tagged
	 * "PrimaryMethod". Otherwise it shows the formatted multiple-method label and is tagged with
	 * the index.
	 */
	private void bindPaymentTypesRow(View v, Payment payment, int paymentIndex, boolean isLast) {
		final TextView label = (TextView) v.findViewById(R.id.checkout_payment_primary_option_text);
		final ImageView imageView = (ImageView) v.findViewById(R.id.checkout_payment_types_row_image);
		final RelativeLayout disclosureLayout = (RelativeLayout) v.findViewById(R.id.checkout_payment_disclosure_layout);

		disclosureLayout.setOnClickListener(this);

		if (payment == null) {
			if (PaymentManager.getInstance().payment != null) {
				if (PaymentManager.getInstance().payment.image != null) {
					imageView.setVisibility(View.VISIBLE);
					Picasso.with(this).load(PaymentManager.getInstance().payment.image).into(imageView, null);
					label.setText("");
				}
				else {
					imageView.setImageDrawable(null);
					imageView.setVisibility(View.GONE);
					label.setText(PaymentManager.getInstance().payment.displayName);
				}
			}
			else {
				String displayName = new StringBuilder(getResources().getString(R.string.mcCheckoutPayment_selectMethod_text))
						.append("<font color=\"red\"> *</font>").toString();

				label.setText(Html.fromHtml(displayName));
			}
			disclosureLayout.setTag("PrimaryMethod");
		}
		else {
			String displayName = String.format(getResources().getString(R.string.mcCheckoutPayment_multipleSecondaryMethod_format), payment.displayName);

			label.setText(displayName);
			disclosureLayout.setTag(paymentIndex);
		}

		if (isLast) {
			View divider = (View) v.findViewById(R.id.payment_divider);
			divider.setVisibility(View.GONE);
		}
	}


	/**
	 * A limit of zero means no check. The maximum is tested first, and null is returned when both
	 * checks pass. Example: maximum 16 with a 19-character number returns the maximum message
	 * followed by the name and 16. Callers copy cardNumber from the input first, so it holds the
	 * typed text.
	 */
	private String cardNumberLengthError(Payment payment) {
		String returnMessage = null;

		StringBuilder sb = new StringBuilder();
		if (payment.maximumLength != 0) {
			if (payment.cardNumber.length() > payment.maximumLength) {
				sb.append(getString(R.string.mcCheckoutPayment_maximumCardNumberMessage_format)).append(" ").append(payment.displayName).append("  ")
						.append(payment.maximumLength);
				returnMessage = sb.toString();
				return returnMessage;
			}
		}
		if (payment.minimumLength != 0) {
			sb = new StringBuilder();
			if (payment.cardNumber.length() < payment.minimumLength) {
				sb.append(getString(R.string.mcCheckoutPayment_minimumCardNumberMessage_format)).append(" ").append(payment.minimumLength).append("  ")
						.append(payment.displayName);
				returnMessage = sb.toString();
				return returnMessage;
			}
		}
		return returnMessage;
	}


	/**
	 * Returns null when every required input has text, or a message naming the payment. When both
	 * inputs are required and both are blank, the combined message is used. A payment that needs
	 * neither input always passes.
	 */
	private String validateInputs(Payment payment, EditText cardInput, EditText amountInput) {
		String v = null;

		if (payment.requiresCardNumber && payment.requiresAmount) {
			if (DataUtils.isBlank(cardInput.getText().toString()) || DataUtils.isBlank(amountInput.getText().toString())) {
				if (DataUtils.isBlank(cardInput.getText().toString()) && DataUtils.isBlank(amountInput.getText().toString())) {
					v = String.format(getString(R.string.mcChoosePayment_bothInputMissingMessage_format), payment.displayName);
				}
				else if (DataUtils.isBlank(cardInput.getText().toString())) {
					v = String.format(getString(R.string.mcChoosePayment_cardNumberMissing_format), payment.displayName);
				}
				else if (DataUtils.isBlank(amountInput.getText().toString())) {
					v = String.format(getString(R.string.mcChoosePayment_amountMissing_format), payment.displayName);
				}
			}
		}
		else if (payment.requiresCardNumber) {
			if (DataUtils.isBlank(cardInput.getText().toString())) {
				v = String.format(getString(R.string.mcChoosePayment_cardNumberMissing_format), payment.displayName);
			}
		}
		else if (payment.requiresAmount) {
			if (DataUtils.isBlank(amountInput.getText().toString())) {
				v = String.format(getString(R.string.mcChoosePayment_amountMissing_format), payment.displayName);
			}
		}
		return v;
	}

	/**
	 * A selected payment shows its message when it has one, plus only the inputs it requires; an
	 * unselected one hides all of them. A selected payment that requires neither input leaves the
	 * editable layout as it was.
	 */
	private static void bindEditableFields(View v, Payment payment) {
		final RelativeLayout root = (RelativeLayout) v.findViewById(R.id.checkout_payment_row_editable_layout);
		final EditText cardInput = (EditText) v.findViewById(R.id.checkout_payment_row_card_number_et);
		final EditText amountInput = (EditText) v.findViewById(R.id.checkout_payment_row_amount_et);
		final TextView message = (TextView) v.findViewById(R.id.checkout_payment_row_message);
		final ToggleButton toggle = (ToggleButton) v.findViewById(R.id.checkout_payment_row_toggle_button);

		setToggleState(payment, toggle);

		if (payment.selected) {
			if (!DataUtils.isBlank(payment.message)) {
				message.setVisibility(View.VISIBLE);
			}

			if (payment.requiresCardNumber && payment.requiresAmount) {
				root.setVisibility(View.VISIBLE);
				cardInput.setVisibility(View.VISIBLE);
				amountInput.setVisibility(View.VISIBLE);
			}
			else if (payment.requiresCardNumber) {
				root.setVisibility(View.VISIBLE);
				cardInput.setVisibility(View.VISIBLE);
			}
			else if (payment.requiresAmount) {
				root.setVisibility(View.VISIBLE);
				amountInput.setVisibility(View.VISIBLE);
			}
		}
		else {
			root.setVisibility(View.GONE);
			amountInput.setVisibility(View.GONE);
			cardInput.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}
	}

	/**
	 * Primary payments always show as checked; other payments reflect their selected flag.
	 */
	private static void setToggleState(Payment payment, ToggleButton toggle) {
		if (payment.primaryOption) {
			toggle.setChecked(true);
		}
		else {
			toggle.setChecked(payment.selected);
		}
	}

	/**
	 * Inflates an unattached summary row; callers bind it with bindPaymentTypesRow and add it
	 * themselves.
	 */
	final View handleStoresRetrieveSuccess() {
		LayoutInflater li = getLayoutInflater();
		View v = li.inflate(R.layout.s2g_payment_types_row, null);
		return v;
	}

	/**
	 * Searches the loaded address book in order and returns the first address whose id matches, or
	 * null when none does.
	 */
	private static Address findAddressById(String id) {
		for (int i = 0; i < UserManager.getInstance().addressBook.addresses.size(); i++) {
			if (UserManager.getInstance().addressBook.addresses.get(i).id.equals(id)) {
				return UserManager.getInstance().addressBook.addresses.get(i);
			}
		}
		return null;
	}
}
