/*
 * Lets the shopper choose and fill in checkout payment methods, reading and writing lists held by
 * the PaymentManager singleton. The "Method" intent extra picks the mode. "PrimaryMethod" shows
 * one row per saved payment, and one of them can be selected. Any other value is parsed as an
 * index into availablePayments and shows entry rows for one or more cards of that secondary
 * method. onCreate builds rows with createPaymentRow, updateRowVisibility and bindPaymentRow;
 * onClick moves the selection, adds rows and, on Done, validates input with getMissingInputError
 * and getCardNumberLengthError before writing results back and going back.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.os.Bundle;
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
import com.altario.CircularData.s2g.data.Payment;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.PaymentManager;
import com.altario.util.DataUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutPaymentMethods extends S2GSlideMainActivity
{
	/**
	 * Holds one inflated row per payment. onClick walks its children to move the selection and, in
	 * secondary mode, to read each entered card.
	 */
	private LinearLayout m_PaymentRowsContainer;
	/**
	 * Either "PrimaryMethod" or a decimal index into availablePayments. It is set once in onCreate
	 * and decides the mode for this activity's lifetime.
	 */
	private String m_MethodType;
	private Button m_AddCard;
	/**
	 * In secondary mode, the availablePayments entry used as the template for every row and for
	 * each Payment built on Done. It stays null in primary mode, or when payments is null.
	 */
	private Payment m_SecondaryPayment;
	/**
	 * Recreated on each Done press. The secondary loop requests an alert only while this reports
	 * it is not showing.
	 */
	private AlertDialog alertDialog2;
	private Button m_DoneButton;
	
	/**
	 * Entries of remainingPayments that belong to other secondary methods. Done rebuilds
	 * remainingPayments from these, so entries for the current method are replaced rather than
	 * duplicated.
	 */
	private ArrayList<Payment> m_OtherPayments;
	
	/**
	 * The last primary row tapped. While it is still null, Done goes back without changing the
	 * manager's chosen payment.
	 */
	private View m_SelectedPaymentRow;

	/**
	 * Left empty because this screen registers no receivers.
	 */
	@Override
	protected final void unregisterReceivers() {}
	
	@Override
	public final int getLayoutResourceId() {
		return R.layout.s2g_checkout;
	}
	
	/**
	 * Left empty because this screen sets up no slider.
	 */
	@Override
	public final void setupSlider() {}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Selecting a primary row marks its saved payment selected, marks every other row's
		// payment unselected, and refreshes each row. Every child's tag is parsed as its index
		// into savedPayments, which matches how primary-mode rows are built.
		if (v.getId() == R.id.checkout_payment_row) {
			for (int i = 0; i < m_PaymentRowsContainer.getChildCount(); ++i) {
				if (m_PaymentRowsContainer.getChildAt(i) == v) {
					PaymentManager.getInstance().savedPayments
						.get(Integer.parseInt(v.getTag().toString()))
						.selected = true;
					updateRowVisibility(v, PaymentManager.getInstance()
								.savedPayments
								.get(Integer.parseInt(v.getTag().toString())));
					m_SelectedPaymentRow = v;
				}
				else {
					PaymentManager.getInstance().savedPayments
						.get(Integer.parseInt(m_PaymentRowsContainer.getChildAt(i).getTag().toString()))
						.selected = false;
					updateRowVisibility(m_PaymentRowsContainer.getChildAt(i), PaymentManager.getInstance()
								.savedPayments
								.get(Integer.parseInt(m_PaymentRowsContainer.getChildAt(i).getTag().toString())));
				}
			}
		}
		else if (v == m_AddCard) {
			// Each press appends another blank row built from the same template, so several cards
			// of one method can be entered before Done.
			View addedRow = createPaymentRow(m_SecondaryPayment, 0, false);
			updateRowVisibility(addedRow, m_SecondaryPayment);
			m_PaymentRowsContainer.addView(addedRow);
		}
		else if (v == m_DoneButton) {
			Boolean allFine = true;
			alertDialog2 = new AlertDialog.Builder(this).create();
			// In secondary mode this resets remainingPayments to the other methods' entries; the
			// rows filled in now are added afterwards. In primary mode m_OtherPayments is null, so
			// remainingPayments is left as it was.
			if (m_OtherPayments != null) {
				PaymentManager.getInstance().remainingPayments = new ArrayList<Payment>(m_OtherPayments);
			}
			if (m_MethodType.equals("PrimaryMethod")) {
				// Only the selected row is validated. Its inputs are copied into the saved
				// Payment, and that Payment becomes the manager's payment if the length check also
				// passes.
				if (m_SelectedPaymentRow != null) {
					EditText cardNumber = (EditText)(m_SelectedPaymentRow.findViewById(R.id.checkout_payment_row_card_number_et));
					EditText amount = (EditText)(m_SelectedPaymentRow.findViewById(R.id.checkout_payment_row_amount_et));
					String missingInputError = getMissingInputError(PaymentManager.getInstance().savedPayments
																		.get(Integer.parseInt(m_SelectedPaymentRow.getTag()
																							.toString())),
																	cardNumber, amount);
					if (missingInputError == null) {
						// The inputs are stored before the length check because
						// getCardNumberLengthError reads cardNumber from the Payment. They stay
						// stored even when that check fails.
						PaymentManager.getInstance().savedPayments
							.get(Integer.parseInt(m_SelectedPaymentRow.getTag().toString()))
							.cardNumber = cardNumber.getText().toString();
						PaymentManager.getInstance().savedPayments
							.get(Integer.parseInt(m_SelectedPaymentRow.getTag().toString()))
							.amount = amount.getText().toString();
						String cardNumberLengthError = getCardNumberLengthError(PaymentManager.getInstance().savedPayments
																					.get(Integer.parseInt(m_SelectedPaymentRow.getTag()
																												.toString())));
						
						if (cardNumberLengthError == null) {
							PaymentManager.getInstance().payment = PaymentManager.getInstance().savedPayments.get(Integer
									.parseInt(m_SelectedPaymentRow.getTag().toString()));
							onBackPressed();
						}
						else {
							showAlert(cardNumberLengthError, null);
						}
					}
					else {
						showAlert(missingInputError, null);
					}
				}
				else {
					onBackPressed();
				}
			}
			else {
				// Each row with any input is validated against the template. A row left wholly
				// blank is skipped, so an unused added row does not block Done.
				for (int i = 0; i < m_PaymentRowsContainer.getChildCount(); ++i) {
					EditText cardNumber = (EditText)m_PaymentRowsContainer.getChildAt(i)
										.findViewById(R.id.checkout_payment_row_card_number_et),
							amount = (EditText)m_PaymentRowsContainer.getChildAt(i)
										.findViewById(R.id.checkout_payment_row_amount_et);
					// For a method that needs both fields, a row with only a card number still
					// enters here and gets the amount-missing message.
					if (!DataUtils.isBlank(cardNumber.getText().toString())
							|| !DataUtils.isBlank(amount.getText().toString())) {
						String missingInputError = getMissingInputError(m_SecondaryPayment, cardNumber, amount);
						if (missingInputError == null) {
							Payment tempPayment;
							// Each valid row gets its own Payment, so it keeps its own card number
							// and amount while sharing the template's id, name, length limits and
							// requirements.
							tempPayment = new Payment();
							tempPayment.name = m_SecondaryPayment.name;
							tempPayment.id = m_SecondaryPayment.id;
							tempPayment.amount = amount.getText().toString();
							tempPayment.cardNumber = cardNumber.getText().toString();
							tempPayment.requiresAmount = m_SecondaryPayment.requiresAmount;
							tempPayment.requiresCardNumber = m_SecondaryPayment.requiresCardNumber;
							tempPayment.maximumLength = m_SecondaryPayment.maximumLength;
							tempPayment.minimumLength = m_SecondaryPayment.minimumLength;
							tempPayment.paymentType = m_SecondaryPayment.paymentType;
							
							String cardNumberLengthError = getCardNumberLengthError(tempPayment);
							if (cardNumberLengthError == null) {
								// Valid rows are added even when another row fails.
								// remainingPayments can therefore be partly filled while the
								// screen stays open.
								PaymentManager.getInstance().remainingPayments.add(tempPayment);
							}
							else {
								// A failing row clears allFine so that the screen stays open after
								// the loop.
								allFine = false;
								if (!alertDialog2.isShowing())
									showAlert(cardNumberLengthError, null);
							}
						}
						else {
							allFine = false;
							if (!alertDialog2.isShowing())
								showAlert(missingInputError, null);
						}
					}
				}
				// Goes back only when every non-blank row passed both checks.
				if (allFine) {
					onBackPressed();
				}
			}
		}
	}
	
	/**
	 * Inflates a row and sets its toggle from payment.selected. A primary option is made clickable
	 * and tagged with pos, its index into savedPayments; other rows get neither. When only one of
	 * card number and amount is required, that field is widened to MATCH_PARENT to fill the row.
	 * When lastRow is set, the divider under the final row is hidden.
	 */
	private View createPaymentRow(Payment payment, int pos, boolean lastRow) {
		View paymentRow = getLayoutInflater().inflate(R.layout.s2g_primary_payment_row, null);
		
		EditText cardNumber_Et = (EditText)paymentRow.findViewById(R.id.checkout_payment_row_card_number_et);
		EditText amount_Et = (EditText)paymentRow.findViewById(R.id.checkout_payment_row_amount_et);
		
		ToggleButton selectedCheckBox = (ToggleButton)paymentRow.findViewById(R.id.checkout_payment_row_toggle_button);
		setToggleState(payment, selectedCheckBox);
		
		if (payment.primaryOption) {
			paymentRow.setOnClickListener(this);
			paymentRow.setTag(pos);
		}
		
		if (payment.requiresCardNumber && !payment.requiresAmount) {
			ViewGroup.LayoutParams params = cardNumber_Et.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			cardNumber_Et.setLayoutParams(params);
		}
		else if (payment.requiresAmount && !payment.requiresCardNumber) {
			ViewGroup.LayoutParams params = amount_Et.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			amount_Et.setLayoutParams(params);
		}
		if (lastRow)
			paymentRow.findViewById(R.id.payment_divider).setVisibility(View.GONE);
		return paymentRow;
	}
	
	/**
	 * Returns the over-maximum message first, otherwise the under-minimum message, otherwise null.
	 * A limit of 0 means that bound is not checked. Example: with maximumLength 16, a 19-digit
	 * number gets the maximum message and the minimum check is skipped. With minimumLength 12 and
	 * no maximum, a 10-digit number gets the minimum message. cardNumber must be non-null whenever
	 * a limit is set.
	 */
	private String getCardNumberLengthError(Payment payment) {
		StringBuilder msg = new StringBuilder();
		String maxLengthStr = null, minLengthStr = null;
		if (payment.maximumLength != 0) {
			if (payment.cardNumber.length() > payment.maximumLength) {
				// The message is assembled by appending the localized text, the name and the
				// limit, not by applying it as a format string.
				msg.append(getString(R.string.mcCheckoutPayment_maximumCardNumberMessage_format)).append(" " + payment.name + " ")
					.append(" " + payment.maximumLength);
				maxLengthStr = msg.toString(); 
			}
		}
		// The minimum is checked only when no maximum error was found, so at most one message is
		// returned.
		if (maxLengthStr == null && payment.minimumLength != 0) {
			msg = new StringBuilder();
			if (payment.cardNumber.length() < payment.minimumLength) {
				msg.append(getString(R.string.mcCheckoutPayment_minimumCardNumberMessage_format)).append(" " + payment.minimumLength + " ")
							.append(" " + payment.name);
				minLengthStr = msg.toString(); 
			}
		}
		return maxLengthStr == null ? minLengthStr : maxLengthStr;
	}
	
	/**
	 * Returns a message naming the payment for the first gap found, or null when every required
	 * field has text or no field is required. When both fields are required and both are blank,
	 * one combined message is used instead of two separate ones.
	 */
	private String getMissingInputError(Payment payment, EditText cardNumber, EditText amount) {
		String missingInputError = null;
		if (payment.requiresCardNumber && payment.requiresAmount) {
			if (DataUtils.isBlank(cardNumber.getText().toString())
					|| DataUtils.isBlank(amount.getText().toString())) {
				if (DataUtils.isBlank(cardNumber.getText().toString())
						&& DataUtils.isBlank(amount.getText().toString())) {
					missingInputError = String.format(getString(R.string
							.mcChoosePayment_bothInputMissingMessage_format), payment.name);
				}
				else if (DataUtils.isBlank(cardNumber.getText().toString())) {
					missingInputError = String.format(getString(R.string
							.mcChoosePayment_cardNumberMissing_format), payment.name);
				}
				else if (DataUtils.isBlank(amount.getText().toString())) {
					missingInputError = String.format(getString(R.string
							.mcChoosePayment_amountMissing_format), payment.name);
				}
			}
		}
		else if (payment.requiresCardNumber) {
			if (DataUtils.isBlank(cardNumber.getText().toString())) {
				missingInputError = String.format(
						getString(R.string.mcChoosePayment_cardNumberMissing_format),
						payment.name);
			}
		}
		else if (payment.requiresAmount) {
			if (DataUtils.isBlank(amount.getText().toString())) {
				missingInputError = String.format(
						getString(R.string.mcChoosePayment_amountMissing_format),
						payment.name);
			}
		}
		return missingInputError;
	}

	/**
	 * Sets a row's parts from the Payment's flags. A selected primary option shows its message, if
	 * it has one, and the editable layout with the fields it requires. An unselected primary
	 * option hides all of these. A secondary row hides its content part and divider and always
	 * shows its required fields, so it acts as a bare entry row. Fields that are not required are
	 * never made visible here, so their state comes from the row layout.
	 */
	private static void updateRowVisibility(View selectedPaymentRow, Payment payment) {
		RelativeLayout contentLayout = (RelativeLayout)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_content_layout);
		RelativeLayout editableLayout = (RelativeLayout)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_editable_layout);
		EditText cardNumber_Et = (EditText)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_card_number_et);
		EditText amount_Et = (EditText)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_amount_et);
		TextView message = (TextView)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_message);
		ToggleButton toggleButton = (ToggleButton)selectedPaymentRow
				.findViewById(R.id.checkout_payment_row_toggle_button);
		View divider = selectedPaymentRow.findViewById(R.id.payment_divider);
		
		setToggleState(payment, toggleButton);
		
		if (payment.primaryOption) {
			if (payment.selected) {
				if (!DataUtils.isBlank(payment.message)) {
					message.setVisibility(View.VISIBLE);
				}
				if (payment.requiresCardNumber && payment.requiresAmount) {
					editableLayout.setVisibility(View.VISIBLE);
					cardNumber_Et.setVisibility(View.VISIBLE);
					amount_Et.setVisibility(View.VISIBLE);
				}
				else if (payment.requiresCardNumber) {
					editableLayout.setVisibility(View.VISIBLE);
					cardNumber_Et.setVisibility(View.VISIBLE);
				}
				else if (payment.requiresAmount) {
					editableLayout.setVisibility(View.VISIBLE);
					amount_Et.setVisibility(View.VISIBLE);
				}
			}
			else {
				editableLayout.setVisibility(View.GONE);
				amount_Et.setVisibility(View.GONE);
				cardNumber_Et.setVisibility(View.GONE);
				message.setVisibility(View.GONE);
			}
		}
		else {
			contentLayout.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			if (payment.requiresCardNumber && payment.requiresAmount) {
				editableLayout.setVisibility(View.VISIBLE);
				cardNumber_Et.setVisibility(View.VISIBLE);
				amount_Et.setVisibility(View.VISIBLE);
			}
			else if (payment.requiresCardNumber) {
				editableLayout.setVisibility(View.VISIBLE);
				cardNumber_Et.setVisibility(View.VISIBLE);
			}
			else if (payment.requiresAmount) {
				editableLayout.setVisibility(View.VISIBLE);
				amount_Et.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called both when a row is created and on every refresh, so the toggle follows selection
	 * changes made in onClick.
	 */
	private static void setToggleState(Payment payment, ToggleButton selectedCheckBox) {
		if (payment.selected) {
			selectedCheckBox.setChecked(true);
		}
		else {
			selectedCheckBox.setChecked(false);
		}
	}
	
	/**
	 * Shows the image from image in place of the name when one is present, and restores stored
	 * field values only for enabled fields that are not blank.
	 */
	private void bindPaymentRow(View row, Payment p) {
		TextView nameEt = (TextView)row.findViewById(R.id.checkout_payment_row_name);
		TextView cardNumber_Et = (TextView)row.findViewById(R.id.checkout_payment_row_card_number_et);
		TextView amount_Et = (TextView)row.findViewById(R.id.checkout_payment_row_amount_et);
		ImageView cardImageIv = (ImageView)row.findViewById(R.id.checkout_payment_row_image);
		
		if (p.image == null) {
			nameEt.setText(p.name);
		}
		else {
			cardImageIv.setVisibility(View.VISIBLE);
			// The image loads asynchronously into the view; with a null callback, nothing is told
			// of success or failure.
			Picasso.with(this).load(p.image).into(cardImageIv, null);
		}
		
		if (!DataUtils.isBlank(p.message)) {
			TextView message = (TextView)row
					.findViewById(R.id.checkout_payment_row_message);
			message.setText(p.message);
		}

		// Both values are restored only when both are required and both are stored. Example: if
		// both are required but only a card number is stored, this branch is skipped and the next
		// one restores just the card number.
		if (p.requiresCardNumber && p.requiresAmount
				&& !DataUtils.isBlank(p.cardNumber) && !DataUtils.isBlank(p.amount)) {
			cardNumber_Et.setText(p.cardNumber);
			amount_Et.setText(p.amount);
		}
		else if (p.requiresCardNumber && !DataUtils.isBlank(p.cardNumber)) {
			cardNumber_Et.setText(p.cardNumber);
		}
		else if (p.requiresAmount && !DataUtils.isBlank(p.amount)) {
			amount_Et.setText(p.amount);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		navBarSearchBtn.setVisibility(View.GONE);
		navBarCartBtn.setVisibility(View.GONE);
		navBarScanBtn.setVisibility(View.GONE);
		
		// Swaps the shared checkout content area for the payment-method layout.
		RelativeLayout content = (RelativeLayout) findViewById(R.id.checkout_inflated_content);
		content.removeAllViews();
		getLayoutInflater().inflate(R.layout.s2g_checkout_payment_methods, content);
		TextView actionbarTitle = (TextView)findViewById(R.id.title_bar_title_text);
		TextView checkoutProgress = (TextView)findViewById(R.id.title_bar_step);
		actionbarTitle.setText(getResources().getString(R.string.mcCheckoutPayment_title));
		// Labels this screen as step 3 of 4 of checkout.
		checkoutProgress.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 3, 4));
		
		RelativeLayout checkoutBottomLayout = (RelativeLayout)findViewById(R.id.checkout_bottom_layout);
		checkoutBottomLayout.setVisibility(View.GONE);
		
		m_DoneButton = (Button)findViewById(R.id.checkout_payment_details_done_btn);
		m_DoneButton.setOnClickListener(this);
		
		// The intent must carry extras that include "Method", or this call fails.
		m_MethodType = getIntent().getExtras().getString("Method");
		
		m_PaymentRowsContainer = (LinearLayout)findViewById(R.id.checkout_payment_details_list);
		
		// Builds one row per saved payment, tagged with its list index. Only the last row loses
		// its divider.
		if (m_MethodType.equals("PrimaryMethod")
				&& PaymentManager.getInstance().savedPayments != null) {
			
			int i = 0;
			for (Payment payment : PaymentManager.getInstance().savedPayments) {
				View paymentRow;
				// The saved entry whose id matches the manager's current payment is drawn from
				// that current Payment, so its selection and entered values appear. Only this row
				// has its visibility refreshed; the other rows keep the layout's initial state.
				if (PaymentManager.getInstance().payment != null
							&& payment.id == PaymentManager.getInstance().payment.id) {
					if (i == PaymentManager.getInstance().savedPayments.size() - 1) {
						paymentRow = createPaymentRow(PaymentManager.getInstance().payment, i, true);
						updateRowVisibility(paymentRow, PaymentManager.getInstance().payment);
						bindPaymentRow(paymentRow, PaymentManager.getInstance().payment);
					}
					else {
						paymentRow = createPaymentRow(PaymentManager.getInstance().payment, i, false);
						updateRowVisibility(paymentRow, PaymentManager.getInstance().payment);
						bindPaymentRow(paymentRow, PaymentManager.getInstance().payment);
					}
				}
				else {
					if (i == PaymentManager.getInstance().savedPayments.size() - 1) {
						paymentRow = createPaymentRow(payment, i, true);
					}
					else {						
						paymentRow = createPaymentRow(payment, i, false);
					}
				}
				// This also runs for the matched row after it was bound from the current payment.
				// Any non-blank values in savedPayments therefore overwrite the ones just shown.
				bindPaymentRow(paymentRow, payment);
				m_PaymentRowsContainer.addView(paymentRow);
				++i;
			}
		}
		else {
			if (PaymentManager.getInstance().payments != null) {
				// The availablePayments lookup and m_OtherPayments run only when payments is
				// non-null; otherwise the remaining-payments loop below is skipped because
				// m_SecondaryPayment stays null.
				m_SecondaryPayment = PaymentManager.getInstance().availablePayments.get(Integer.parseInt(m_MethodType));
				
				TextView paymentMethodTitle = (TextView)findViewById(R.id.checkout_payment_method_details_title);
				TextView paymentDetailsTitle = (TextView)findViewById(R.id.checkout_payment_details_title);
				
				TextView paymentDetailsMessage_Tv = (TextView)findViewById(R.id.checkout_payment_details_message);
				
				m_AddCard = (Button)findViewById(R.id.checkout_payment_details_add_card_btn);
				
				paymentMethodTitle.setText(m_SecondaryPayment.name);
				paymentDetailsTitle.setText(String.format(getResources().getString(R.string.mcCheckoutPayment_multipleSecondaryMethod_format),
						m_SecondaryPayment.name));
				paymentDetailsTitle.setVisibility(View.VISIBLE);
				m_AddCard.setVisibility(View.VISIBLE);
				m_AddCard.setOnClickListener(this);
				
				if (!DataUtils.isBlank(m_SecondaryPayment.message)) {
					paymentDetailsMessage_Tv.setVisibility(View.VISIBLE);
					paymentDetailsMessage_Tv.setText(m_SecondaryPayment.message);
				}
				
				// Ensures the list exists, so Done can add to it and the loop below can read it.
				if (PaymentManager.getInstance().remainingPayments == null) {
					PaymentManager.getInstance().remainingPayments = new ArrayList<Payment>();
				}
				
				m_OtherPayments = new ArrayList<Payment> ();
			}
			// Rows entered earlier for this method are rebuilt from remainingPayments by matching
			// id. Entries for other methods are set aside in m_OtherPayments so Done keeps them.
			if (m_SecondaryPayment != null
					&& PaymentManager.getInstance().remainingPayments != null
					&& !PaymentManager.getInstance().remainingPayments.isEmpty()) {
				for (Payment payment : PaymentManager.getInstance().remainingPayments) {
					View paymentRow;
					if (payment.id == m_SecondaryPayment.id) {
						paymentRow = createPaymentRow(payment, 0, false);
						updateRowVisibility(paymentRow, payment);
						bindPaymentRow(paymentRow, payment);
						m_PaymentRowsContainer.addView(paymentRow);
						continue;
					}
					m_OtherPayments.add(payment);
				}
			}
			
			// When no earlier entries exist, one blank template row is shown so there is always a
			// field to fill in.
			if (m_PaymentRowsContainer.getChildCount() == 0 && m_SecondaryPayment != null) {
				View singleRow = createPaymentRow(m_SecondaryPayment, 0, false);
				updateRowVisibility(singleRow, m_SecondaryPayment);
				m_PaymentRowsContainer.addView(singleRow);
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume logs a page view, then dispatches a browse event under the same screen path
		// together with the configured chain id.
		Logger.getInstance().logPageView("/mcom/checkout/PaymentMethod/");
		Logger.getInstance().dispatch(new HashMap<String, Object>()
		{
			{
				put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
				put("KeyLotameScreenName", "/mcom/checkout/PaymentMethod/");
				put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
			}
		});
	}
}
