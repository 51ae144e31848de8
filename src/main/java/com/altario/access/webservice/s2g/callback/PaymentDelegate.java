/*
 * Payment callbacks extending the authentication error one: a bare status, payment links with an
 * ErrorMessage, and payment methods with a status but no error argument.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.PaymentLinks;
import com.altario.CircularData.s2g.data.PaymentMethods;

public interface PaymentDelegate extends AuthenticationDelegate {
	public void onPaymentStatus(int statusCode);
	public void onPaymentLinks(PaymentLinks links, ErrorMessage error, int statusCode);
	public void onPaymentMethods(PaymentMethods methods, int statusCode);
}
