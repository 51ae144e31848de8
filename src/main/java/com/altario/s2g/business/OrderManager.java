/*
 * Singleton for orders. loadOrderSummary and loadOrderDetail register a pending call and send
 * requests whose answers come back through the OrderDelegate callbacks. Those callbacks store
 * state and broadcast intents; on 401 they cancel the cart timer and request authorization,
 * leaving the pending call registered. loadOrders instead uses the OrderManager$1 completion
 * handler, which writes ordersByStatus and tells the caller's OrdersGETDelegate, with no pending
 * call and no broadcast. loadOrderSummary needs a loaded cart and checkout, and loadOrderDetail
 * needs the order that onOrder stores, so the calls must run in that order.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.s2g.apis.WSManagerOrderApi;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.s2g.business.callbacks.OrdersGETDelegate;
import com.altario.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Responsible for handling order-related operations.
 */
public class OrderManager implements OrderDelegate {
	/** Context for broadcasting messages. */
	private Context 				context;
	/**
	 * Every onOrderId call sets this to true, whatever its status code; nothing in this class sets
	 * it back.
	 */
	public boolean					orderSubmitted;
	public Order					order;
    /**
     * Written only by OrderManager$1 after a successful fetch.
     */
    public HashMap<String, ArrayList<Order>>   ordersByStatus;
    /**
     * Package-private so CheckoutManager.onCheckoutList can pass it to populateList; it holds the
     * cart's storeId.
     */
    String cartId;

    public		static OrderManager instance;

	private OrderManager() {
		context = DataUtils.getAppContext();
	}
	public static OrderManager getInstance() {
		if (instance == null) {
			instance = new OrderManager();
		}
		return instance;
	}

	/**
	 * Requires a loaded cart and a loaded checkout. The cart's items (the Items array the cart
	 * parser keeps) are captured here, before the order empties the cart, for the list
	 * CheckoutManager populates.
	 */
	public final void loadOrderSummary() {		
		// The value kept is the cart's storeId; a null cart throws NullPointerException before any
		// pending call is registered.
		cartId = CartManager.getInstance().cart.storeId;
		// The order URL comes from the loaded checkout's "order" metadata entry; a missing key
		// gives null.
		String url = CheckoutManager.getInstance().checkout.metadata.get("order");
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this
				.getClass().getCanonicalName(), instance,
				DataUtils.getCallerMethodName(), null));
		WSManagerOrderApi.getInstance().putOrder(this, url,
				DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.order-summary+json");
	}

	/**
	 * Fetches the user's orders. OrderManager$1 stores them in ordersByStatus and then tells the
	 * delegate.
	 */
	public final void loadOrders(OrdersGETDelegate delegate) {
		// No pending call is registered, so a 401 here is not routed to requestAuthorization;
		// failures reach the delegate only as an ErrorMessage.
		WSManagerOrderApi.getInstance().fetchOrders(DataUtils.getServiceUrl("orders"),
				DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.orders+json",
				new OrderManager$1(this, delegate));
	}

	/**
	 * Requires order, normally set by onOrder, and requests its "self" link.
	 */
	public final void loadOrderDetail() {
		ServicesApiEntryManager.getInstance().setPendingCall(new MethodInfo(this
				.getClass().getCanonicalName(), instance, DataUtils
				.getCallerMethodName(), null));
		WSManagerOrderApi.getInstance().fetchOrderDetails(this,
				order.links.get("self"),
				DataUtils.getAuthToken("authorization.token"), "application/vnd.examplevendor.order-detail+json");

	}

    /**
     * Success is 201; the returned order replaces the field before omPutOrderReady is broadcast.
     */
    @Override
    public final void onOrder(Order o, ErrorMessage error, int responseCode) {
        if (responseCode == 201) {
            ServicesApiEntryManager.getInstance().popPendingCall();
            order = o;
            context.sendBroadcast(new Intent(
                    BusinessConstants.omPutOrderReady));
        } else {
            Intent i = new Intent(BusinessConstants.omPutOrderError);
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
    public final void onOrderId(String msg, ErrorMessage error, int responseCode) {
    	// Set before the status check, so it is true after any answer, including a failure.
    	orderSubmitted = true;
        // Success is 204 and broadcasts omCancelOrderSuccess with no extras.
        if (responseCode == 204) {
            ServicesApiEntryManager.getInstance().popPendingCall();
            Intent i = new Intent(BusinessConstants.omCancelOrderSuccess);
            context.sendBroadcast(i);
        } else {
            Intent i = new Intent(BusinessConstants.omCancelOrderError);
            // The failure intent carries msg under "Message" as well as the code and ErrorMessage.
            i.putExtra("Message", msg);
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
    public final void onAuthenticationError(ErrorMessage error, int responseCode) {
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, responseCode);
    }

	/**
	 * The order is not stored; on 200 it travels to receivers as the "ExtraOrder" extra.
	 */
	@Override
	public final void onOrderStatus(Order order2, int responseCode) {
        if (responseCode == 200) {
            ServicesApiEntryManager.getInstance().popPendingCall();
            Intent i = new Intent(BusinessConstants.omOrderDetailsReady);
            i.putExtra("ExtraOrder", order2);
            context.sendBroadcast(i);
        } else {
        	Intent i = new Intent(BusinessConstants.omOrderDetailsError);
            i.putExtra("Error code", responseCode);
            // The cast picks the Serializable overload of putExtra, since a bare null would match
            // more than one overload; receivers find the key present with a null value.
            i.putExtra("Error Message", (Serializable) null);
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
