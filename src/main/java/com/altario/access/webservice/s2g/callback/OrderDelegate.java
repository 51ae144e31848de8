/*
 * Order callbacks: an order with status only, an order with an error, and an order id string with
 * an error.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;

public interface OrderDelegate extends AuthenticationDelegate {
	public void onOrderStatus(Order order, int statusCode);
	public void onOrder(Order order, ErrorMessage error, int statusCode);
	public void onOrderId(String orderId, ErrorMessage error, int statusCode);

}
