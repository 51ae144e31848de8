/*
 * Builds the available payment methods from a response and reports them through
 * PaymentDelegate.onPaymentMethods. On 200, each PaymentMethods entry becomes a Payment with its
 * flags, length limits and callback URIs, and its message text is stripped of HTML. The list, a
 * promo code and one further top-level string are gathered into a PaymentMethods object.
 * onResponse parses only 200 bodies, and every other status except 403 reports a null result. 403
 * is left to the base class's authentication callback, and JSON errors during parsing end in
 * onFinished, which also reports null.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.CircularData.s2g.data.PromoCode;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser to handle the data for payments.<br>
 * <br>
 * 
 */
public class PaymentParser extends MainJSONParser {

	/** Delegate for payments.*/
	private PaymentDelegate delegate;
	/** Payment methods.*/
	private PaymentMethods methods;
	/** List of individual payments.*/
	private ArrayList<Payment> payments;

	/**
	 * Constructor
	 * 
	 * @param authDelegate delegate notified of the payment methods
	 */
	public PaymentParser(PaymentDelegate authDelegate) {
		super(authDelegate);
		this.delegate = authDelegate;
		this.methods = new PaymentMethods();
		// Unlike methods, payments is never recreated, so a reused parser appends new entries to
		// the earlier ones.
		this.payments = new ArrayList<Payment>();
	}

	@Override
	public final void onFinished() {
		// The cast fixes which onPaymentMethods overload receives the null.
		delegate.onPaymentMethods((PaymentMethods) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode == 200) {
			String jsonString;
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			jsonString = readStream(responseBody);
			JSONObject jObject = new JSONObject(jsonString);
			// Replaced on each parse, so a promo code from an earlier response does not remain.
			this.methods = new PaymentMethods();

			if (jObject.has("PaymentMethods") && !jObject.isNull("PaymentMethods")) {
				JSONArray jPayments = jObject.getJSONArray("PaymentMethods");

				for (int i = 0; i < jPayments.length(); i++) {
					Payment payment = new Payment();
					JSONObject jPayment = jPayments.getJSONObject(i);

					if (jPayment.has("Id")) {
						payment.id = jPayment.getInt("Id");
					}

					if (jPayment.has("Name")) {
						payment.name = jPayment.getString("Name");
					}

					if (jPayment.has("DisplayName")) {
						payment.displayName = jPayment.getString("DisplayName");
					}

					if (jPayment.has("PaymentMethodMessage") && !jPayment.isNull("PaymentMethodMessage")) {
						// Html.fromHtml turns the HTML into styled text and toString keeps only
						// its characters, so <b>Pay</b> now becomes Pay now.
						payment.message = Html.fromHtml(jPayment.getString("PaymentMethodMessage")).toString();
					}

					if (jPayment.has("PrimaryOption")) {
						// These casts need real JSON booleans: a string such as "true" makes the
						// cast throw ClassCastException, whereas getBoolean, used for IsVendor,
						// accepts it.
						payment.primaryOption = (Boolean) jPayment.get("PrimaryOption");
					}

					if (jPayment.has("AllowMultiple")) {
						payment.allowMultiple = (Boolean) jPayment.get("AllowMultiple");
					}

					if (jPayment.has("RequiresAmount")) {
						payment.requiresAmount = (Boolean) jPayment.get("RequiresAmount");
					}

					if (jPayment.has("RequiresCardNumber")) {
						payment.requiresCardNumber = (Boolean) jPayment.get("RequiresCardNumber");
					}

					if (jPayment.has("RequiresNumeric")) {
						payment.requiresNumeric = (Boolean) jPayment.get("RequiresNumeric");
					}

					if (jPayment.has("CardNumber") && !jPayment.isNull("CardNumber")) {
						payment.cardNumber = jPayment.getString("CardNumber");
					}

					if (jPayment.has("MaximumLength")) {
						// getInt accepts numbers and numeric strings and drops any fraction, so
						// 16.0 gives 16. A non-numeric value throws JSONException.
						payment.maximumLength = jPayment.getInt("MaximumLength");
					}

					if (jPayment.has("MinimumLength")) {
						payment.minimumLength = jPayment.getInt("MinimumLength");
					}

					if (jPayment.has("Amount") && !jPayment.isNull("Amount")) {
						payment.amount = jPayment.getString("Amount");
					}

					if (jPayment.has("IsVendor")) {
						payment.isVendor = jPayment.getBoolean("IsVendor");
					}

					if (jPayment.has("SuccessCallbackUri")) {
						if (!jPayment.isNull("SuccessCallbackUri")) {
							payment.successCallbackUri = jPayment.getString("SuccessCallbackUri");
						} else {
							payment.cancelCallbackUri = null;
						}
					}

					if (jPayment.has("CancelCallbackUri")) {
						if (!jPayment.isNull("CancelCallbackUri")) {
							payment.cancelCallbackUri = jPayment.getString("CancelCallbackUri");
						} else {
							payment.cancelCallbackUri = null;
						}
					}

					if (jPayment.has("Image") && !jPayment.isNull("Image")) {
						payment.image = jPayment.getString("Image");
					}

					payments.add(payment);
				}

				// Set only when PaymentMethods is present and not null; otherwise the field keeps
				// the PaymentMethods default.
				methods.payments = payments;
			}

			if (jObject.has("PaymentPolicyHtml")) {
				methods.selectedPaymentId = jObject.getString("PaymentPolicyHtml");
			}

			// isNull is also true when the key is missing, so an absent PromoCode is skipped just
			// like a JSON null one.
			if (!jObject.isNull("PromoCode")) {
				JSONObject jPromoCode = jObject.getJSONObject("PromoCode");
				PromoCode promoCode = new PromoCode();

				if (jPromoCode.has("Label")) {
					promoCode.code = jPromoCode.getString("Label");
				}

				if (jPromoCode.has("Description")) {
					promoCode.description = jPromoCode.getString("Description");
				}

				// The discount is always the empty string, because nothing in the response is read
				// for it.
				promoCode.discount = "";

				methods.promoCode = promoCode;
			}

			delegate.onPaymentMethods(methods, statusCode);
		} else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else {
			if (!(statusCode == 403)) {
				delegate.onPaymentMethods((PaymentMethods) null, statusCode);
			}
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		// Only 200 reaches parseResponse from here. 403 also reaches it through the base
		// onResponse, where this override runs and ends without a delegate call.
		if (statusCode == 200) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else {
			if (!(statusCode == 403)) {
				delegate.onPaymentMethods((PaymentMethods) null, statusCode);
			}
		}
	}
}
