/*
 * Callback set for checkout, extending the authentication error callback. Result methods hand over
 * a checkout, a fulfillment, a list, fulfillment dates or times, or a string map of details, each
 * with an ErrorMessage and status code. Separate methods take only an error and status for
 * checkout, fulfillment, date, time and submit failures, so a handler can route each kind of
 * failure apart from the result calls.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;
import java.util.HashMap;

public interface CheckoutDelegate extends AuthenticationDelegate {
	public void onCheckout(Checkout checkout, ErrorMessage error,
			int statusCode);
	public void onFulfillment(Fulfillment fulfillment, ErrorMessage error,
			int statusCode);
	public void onCheckoutList(MyList list, ErrorMessage error, int statusCode);
	public void onFulfillmentDates(ArrayList<FulfillmentDate> dates, ErrorMessage error, int statusCode);
	public void onCheckoutDetails(HashMap<String,String> dictionary, ErrorMessage error, int statusCode);
	public void onCheckoutError(ErrorMessage error, int statusCode);
	public void onFulfillmentTimes(ArrayList<FulfillmentTime> times, ErrorMessage error, int statusCode);
	public void onFulfillmentError(ErrorMessage error, int statusCode);
	public void onDateError(ErrorMessage error, int statusCode);
	public void onTimeError(ErrorMessage error, int statusCode);
	public void onSubmitError(ErrorMessage error, int statusCode);
}
