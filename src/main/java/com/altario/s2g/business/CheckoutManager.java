/*
 * Singleton that runs the checkout requests against the web service and keeps their results for
 * the rest of the app. Each request method first registers a pending call with
 * ServicesApiEntryManager, then asks WSManagerCheckoutApi to send the request, passing itself as
 * the CheckoutDelegate that gets the answer. Each callback either stores its result in a public
 * field and broadcasts a "ready" intent through the application context, or broadcasts an error
 * intent. The exception is a 401: the pending call stays registered, the cart timer is cancelled
 * and authorization is requested. The public fields are shared state that later requests read, so
 * loadCheckout must succeed before any method that reads checkout.metadata.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.Checkout;
import com.altario.CircularData.s2g.data.DistrictOption;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Fulfillment;
import com.altario.CircularData.s2g.data.FulfillmentDate;
import com.altario.CircularData.s2g.data.FulfillmentTime;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.apis.WSManagerCheckoutApi;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Responsible for handling checkout-related operations.
 */
public class CheckoutManager implements CheckoutDelegate {
	/** Context for broadcasting messages. */
	private Context 				context;
	/**
	 * The chosen district; loadFulfillmentDates sends its districtId, so this must be set before
	 * that call or it throws NullPointerException.
	 */
	public DistrictOption 			districtOption;
	/**
	 * The chosen date; loadFulfillmentTimes sends its dateLabel, so this must be set first.
	 */
	public FulfillmentDate			fulfillmentDate;
	/**
	 * The chosen time; saveFulfillmentSlot sends its durationMillis together with slotKey.
	 */
	public FulfillmentTime			fulfillmentTime;
	public ArrayList<FulfillmentDate> fulfillmentDates;
	public ArrayList<FulfillmentTime> fulfillmentTimes;
	/**
	 * Set by onCheckout on a 200. Its metadata map supplies the fulfillment, delivery-address and
	 * billing-address URLs used here, and the order and payment URLs read by OrderManager and
	 * PaymentManager.
	 */
	public Checkout 				checkout;
	public Fulfillment				fulfillment;
	public ErrorMessage				errorMessage;
	/**
	 * Sent by saveFulfillmentSlot and appended to the payments URL by PaymentManager.loadPayments;
	 * nothing in this class assigns it.
	 */
	public	String					slotKey;

	/**
	 * Replaced by onCheckoutDetails on a 200.
	 */
	public HashMap<String, String> checkoutParams;

	/**
	 * Created on the first getInstance call and reused after that; every MethodInfo built here
	 * carries this object as its target.
	 */
	public		static	CheckoutManager instance;

	private CheckoutManager() {
		// Uses the application context, so broadcasts do not depend on any activity being alive.
		context = DataUtils.getAppContext();
	}

	public static CheckoutManager getInstance() {
		if (instance == null) {
			instance = new CheckoutManager();
		}
		return instance;
	}

	public final void loadFulfillmentDates(){
		// The pending call records the class name, the singleton, the caller's method name from
		// DataUtils and no arguments. It is registered before the request is sent, so if
		// districtOption is null the call is already registered when the exception is thrown.
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().fetchFulfillmentDates(this, districtOption.districtId,
				DataUtils.getAuthToken("authorization.token"),"application/vnd.examplevendor.fulfillment-dates+json");
	}

	/**
	 * Requires fulfillmentDate to be set, normally to one of the entries that onFulfillmentDates
	 * stored.
	 */
	public final void loadFulfillmentTimes(){
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().fetchFulfillmentTimes(this, fulfillmentDate.dateLabel,
				DataUtils.getAuthToken("authorization.token"),"application/vnd.examplevendor.fulfillment-times+json");
	}

	/**
	 * Requires a loaded checkout and a set fulfillmentTime. The slot is sent to the URL under the
	 * "fulfillment" metadata key; if slotKey was never set, null is passed.
	 */
	public final void saveFulfillmentSlot() {
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().putFulfillmentTime(this, checkout.metadata.get("fulfillment"),
				DataUtils.getAuthToken("authorization.token"),"application/vnd.examplevendor.fulfillment-slot+json",
                fulfillmentTime.durationMillis, slotKey);
	}

	/**
	 * The only request here that reads no earlier state; its URL comes from
	 * DataUtils.getServiceUrl("checkout").
	 */
	public final void loadCheckout() {
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().fetchCheckout(
				this, DataUtils.getServiceUrl("checkout"),DataUtils.getAuthToken("authorization.token"),
				"application/vnd.examplevendor.checkout+json" );
	}

	public final void submitCheckout(Object... p) {		
		// The same varargs p is recorded in the pending call and forwarded to the request, so the
		// recorded call holds the arguments that were actually sent.
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),p));
		WSManagerCheckoutApi.getInstance().fetchFulfillmentOptions(
				this, p,DataUtils.getAuthToken("authorization.token"), "application/json");
	}

	public final void saveFulfillmentInfo(Object... p) {
		// Like submitCheckout, this records p in the pending call and forwards it unchanged, here
		// to fetchFulfillment.
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),p));
		WSManagerCheckoutApi.getInstance().fetchFulfillment(
				this, p,DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.fulfillment-info+json");
	}

	/**
	 * Sends UserManager's primaryAddress to the "address.delivery" URL of the loaded checkout.
	 */
	public final void saveDeliveryAddress() {
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().putDeliveryAddress(this, checkout.metadata.get("address.delivery"),
				DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.delivery-info+json",
                UserManager.getInstance().primaryAddress);
	}

	/**
	 * Sends UserManager's secondaryAddress to the "address.billing" URL of the loaded checkout.
	 */
	public final void saveBillingAddress() {
		ServicesApiEntryManager.getInstance().setPendingCall(new
				MethodInfo(this.getClass().getCanonicalName(),instance,DataUtils.getCallerMethodName(),null));
		WSManagerCheckoutApi.getInstance().putBillingAddress(this, checkout.metadata.get("address.billing"),
				DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.address+json", UserManager.getInstance().secondaryAddress);
	}

	/**
	 * Only 200 counts as success. For example, 200 pops the pending call, stores c and broadcasts
	 * ckmCheckoutReady; 404 pops it and broadcasts ckmCheckoutError with "Error code" 404 and the
	 * ErrorMessage; 401 broadcasts nothing.
	 */
	@Override
	public final void onCheckout(Checkout c, ErrorMessage error, int responseCode) {
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			checkout = c;
			context.sendBroadcast(new Intent(BusinessConstants.ckmCheckoutReady));
		} else {
			// The error intent is built before the 401 check, but it is sent only in the non-401
			// branch.
			Intent i = new Intent(BusinessConstants.ckmCheckoutError);
			i.putExtra("Error code", responseCode);
			i.putExtra("Error Message", error);
			if (responseCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				// On 401 the pending call is not popped; the cart timer is cancelled before
				// authorization is requested.
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}

	/**
	 * Stores the fulfillment on 200 and otherwise follows the same error and 401 handling as
	 * onCheckout.
	 */
	@Override
	public final void onFulfillment(Fulfillment f, ErrorMessage error, int responseCode) {
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			fulfillment = f;
			context.sendBroadcast(new Intent(BusinessConstants.ckmFulfillmentInformationReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmFulfillmentInformationError);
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

	/**
	 * Stores cParams as checkoutParams on 200 and broadcasts ckmFulfillmentOptionsReady.
	 */
	@Override
	public final void onCheckoutDetails(HashMap<String, String> cParams, ErrorMessage error,
									int responseCode) {
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			checkoutParams = cParams;
			context.sendBroadcast(new Intent(BusinessConstants.ckmFulfillmentOptionsReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmFulfillmentOptionsError);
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

	/**
	 * On 200 this stores nothing; it pops the pending call and broadcasts
	 * ckmPutDeliveryAddressReady, and its failure intent is ckmPutDeliveryAddressError.
	 */
	@Override
	public final void onDateError(ErrorMessage error, int responseCode) {
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			context.sendBroadcast(new Intent(BusinessConstants.ckmPutDeliveryAddressReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmPutDeliveryAddressError);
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

	/**
	 * On 200 this stores nothing and broadcasts ckmPutTimeReady; other codes go to
	 * ckmPutTimeError.
	 */
	@Override
	public final void onFulfillmentError(ErrorMessage error, int responseCode) {
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			context.sendBroadcast(new Intent(BusinessConstants.ckmPutTimeReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmPutTimeError);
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


	/**
	 * Here success is 204, not 200, so a 200 takes the error path: the pending call is popped and
	 * ckmPutBillingAddressError is broadcast.
	 */
	@Override
	public final void onTimeError(ErrorMessage error, int responseCode) {
		if (responseCode == 204) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			context.sendBroadcast(new Intent(BusinessConstants.ckmPutBillingAddressReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmPutBillingAddressError);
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

	/**
	 * Success is 204 and broadcasts ckmPopulateListReady.
	 */
	@Override
	public final void onSubmitError(ErrorMessage error, int responseCode) {
		if (responseCode == 204) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			context.sendBroadcast(new Intent(BusinessConstants.ckmPopulateListReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmPopulateListError);
			i.putExtra("Error code", responseCode);
			// The ErrorMessage goes under "Message" rather than "Error Message", so receivers of
			// ckmPopulateListError must read that key.
			i.putExtra("Message", error);
			if (responseCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}
	
    /**
     * Passes the error and code unchanged to ServicesApiEntryManager; no pending call is popped
     * and nothing is broadcast here.
     */
    @Override
    public final void onAuthenticationError(ErrorMessage error, int responseCode) {
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, responseCode);
    }

	/**
	 * On 200 the incoming ErrorMessage is still kept in errorMessage before ckmCheckoutPutReady is
	 * broadcast.
	 */
	@Override
	public final void onCheckoutError(ErrorMessage error,
								int responseCode) {
		if (responseCode == 200) {
			ServicesApiEntryManager.getInstance().popPendingCall();
			errorMessage = error;
			context.sendBroadcast(new Intent(BusinessConstants.ckmCheckoutPutReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmCheckoutPutError);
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

	/**
	 * Replaces fulfillmentDates on 200; the whole list is swapped, not merged.
	 */
	@Override
	public final void onFulfillmentDates(ArrayList<FulfillmentDate> dates, ErrorMessage e,
                                         int responseCode) {        
		if (responseCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall(); 
			fulfillmentDates = dates;
			context.sendBroadcast(new Intent(BusinessConstants.ckmDatesReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmDatesError);
			i.putExtra("Error code", responseCode);
			i.putExtra("Error Message", e);
			if (responseCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}

	/**
	 * Replaces fulfillmentTimes on 200 in the same way.
	 */
	@Override
	public final void onFulfillmentTimes(ArrayList<FulfillmentTime> times, ErrorMessage e, int responseCode) {

		if (responseCode == 200) {
			ServicesApiEntryManager.getInstance().popPendingCall();
			fulfillmentTimes = times;
			context.sendBroadcast(new Intent(BusinessConstants.ckmTimesReady));
		} else {
			Intent i = new Intent(BusinessConstants.ckmTimesError);
			i.putExtra("Error code", responseCode);
			i.putExtra("Error Message", e);
			if (responseCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
	}

	/**
	 * Success is 201. Instead of broadcasting, it starts a second request that fills the newly
	 * created list.
	 */
	@Override
	public final void onCheckoutList(MyList l, ErrorMessage error, int responseCode) {
		if (responseCode == 201) {
			// The list-creation call is popped before the populate call is registered with p as
			// its arguments.
			ServicesApiEntryManager.getInstance().popPendingCall();
			Object[] p = new Object[1];
			// The new list's URL is its "self" entry; if that entry is null, the toString call
			// below throws NullPointerException.
			p[0] = l.items.get("self");
			MethodInfo m = new MethodInfo(this
					.getClass().getCanonicalName(), instance,
					DataUtils.getCallerMethodName(), p);
			ServicesApiEntryManager.getInstance().setPendingCall(m);
			// Sends OrderManager.cartId, which loadOrderSummary sets; if that method never ran,
			// null is sent.
			WSManagerCheckoutApi.getInstance().populateList(
					this,
					p[0].toString(),
					DataUtils.getAuthToken("authorization.token"),
					"application/vnd.examplevendor.grocery-list+json", OrderManager.getInstance().cartId);		
        } else {
			// A failure to create the list is reported as ckmCreateListError, with the same 401
			// handling as the other callbacks.
			Intent i = new Intent(BusinessConstants.ckmCreateListError);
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
}
