/*
 * Singleton for payments. loadPayments and loadPaymentLinks register a pending call and send
 * requests through WSManagerPaymentApi, and the answers come back through the PaymentDelegate
 * callbacks. The media type comes from the "PaymentsMediaTypeName" configuration value rather than
 * a literal. Both onPaymentStatus and onPaymentLinks broadcast ckmPaymentsReady or
 * ckmPaymentsError, so the action alone does not tell receivers which answer arrived. The requests
 * rely on CheckoutManager state: slotKey and the loaded checkout's metadata.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.access.webservice.s2g.apis.WSManagerPaymentApi;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;

/**
 * Responsible for handling payment-related operations.
 */
public class PaymentManager implements PaymentDelegate {
    /** Context for broadcasting messages. */
	private Context 				context;
	public ArrayList<Payment> 		payments;
	public PaymentLinks 			paymentLinks;
	/**
	 * savedPaymentMethods is the body that loadPaymentLinks sends; paymentMethods is what
	 * onPaymentMethods stores from the answer.
	 */
	public PaymentMethods			paymentMethods, savedPaymentMethods;
	public ArrayList<Payment>		savedPayments;
	public ArrayList<Payment>		appliedPayments;
	public ArrayList<Payment>		remainingPayments;
	public ArrayList<Payment>		availablePayments;
	public Payment					payment;

	public String 					checkoutId;

	/**
	 * Private here, so getInstance is the only way to reach the singleton.
	 */
	private		static PaymentManager instance;
	
	private PaymentManager() {
		context = DataUtils.getAppContext();
	}
	
	public static PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	public final void loadPayments() {
		String url = DataUtils.getServiceUrl("payments");
		// Placeholders are removed from the configured URL before slotKey is appended; a null
		// slotKey is appended as the text "null".
		url = DataUtils.removePlaceholders(url);
		url = new StringBuilder(url).append(CheckoutManager.getInstance().slotKey).toString();	

		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this
				.getClass().getCanonicalName(), instance, DataUtils
				.getCallerMethodName(), null));
		WSManagerPaymentApi.getInstance().fetchPayment(
				this,
				url,
				DataUtils.getAuthToken("authorization.token"),
				ConfigurationManager.getInstance().getValue("PaymentsMediaTypeName"));
	}

	public final void loadPaymentLinks() {
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this
				.getClass().getCanonicalName(), instance, DataUtils
				.getCallerMethodName(), null));
		// Requires a loaded checkout; savedPaymentMethods is sent to its "payment" metadata URL,
		// even when it is null.
		WSManagerPaymentApi.getInstance().putPaymentMethods(
				this,
				CheckoutManager.getInstance().checkout.metadata.get("payment"),
				DataUtils.getAuthToken("authorization.token"),
				ConfigurationManager.getInstance().getValue("PaymentsMediaTypeName"), savedPaymentMethods);
	}

	@Override
	public final void onPaymentStatus(int statusCode) {
		if (statusCode == 200) {
			ServicesApiEntryManager.getInstance().popPendingCall();
			context.sendBroadcast(new Intent(BusinessConstants.ckmPaymentsReady));		
		} else {
			Intent i = new Intent(BusinessConstants.ckmPaymentsError);
			i.putExtra("Error code", statusCode);
			if (statusCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				// A 404, a -1 and any other non-401 code all send the same intent i.
				if (statusCode == 404) {
					context.sendBroadcast(i);
				} else if (statusCode == -1) {
					context.sendBroadcast(i);
				} else {
					context.sendBroadcast(i);
				}
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}
	
	@Override
	public final void onPaymentLinks(PaymentLinks links, ErrorMessage error,
									 int responseCode) {
		// Stores the links on 200, then broadcasts the same ckmPaymentsReady action that
		// onPaymentStatus uses.
		if (responseCode == 200) {
			ServicesApiEntryManager.getInstance().popPendingCall();
			paymentLinks = links;
			context.sendBroadcast(new Intent(BusinessConstants.ckmPaymentsReady));		
		} else {
			Intent i = new Intent(BusinessConstants.ckmPaymentsError);
			i.putExtra("Error code", responseCode);
			i.putExtra("Error Message", error);
			if (responseCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}

	@Override
	public final void onPaymentMethods(PaymentMethods methods, int statusCode) {
		// Stores the returned methods on 200 and broadcasts ckmPutPaymentsReady; the failure
		// intent carries only the code.
		if (statusCode == 200) {
			ServicesApiEntryManager.getInstance().popPendingCall();
			paymentMethods = methods;
			context.sendBroadcast(new Intent(BusinessConstants.ckmPutPaymentsReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmPutPaymentsError);
			i.putExtra("Error code", statusCode);
			if (statusCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}

    @Override
    public final void onAuthenticationError(ErrorMessage error, int responseCode) {
        // Passes authentication failures unchanged to ServicesApiEntryManager.
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, responseCode);
    }
}
