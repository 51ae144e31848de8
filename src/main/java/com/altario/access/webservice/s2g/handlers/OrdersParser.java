/*
 * Holds only a public map, empty at construction, from a string key to a list of orders.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds orders grouped by key.
 */
public class OrdersParser {
	public HashMap<String, ArrayList<Order>> ordersByKey = new HashMap<String, ArrayList<Order>>();
}
