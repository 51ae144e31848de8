/*
 * Plain data holder; the amounts are kept as the text received, not as numbers.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * An order with its totals, fulfillment and links. It is passed to the order details screen in an
 * Intent, so it is Serializable.
 */
public class Order implements Serializable {
    public String orderId;
    public String status;
    public String datePlaced;
    public boolean availableToEdit;
    public String storeName;
    public String productTotal;
    public String serviceFeeName;
    public String serviceFee;
    public String specialPromotion;
    public String salesTaxTotal;
    public String discountTotal;
    public String orderTotal;
    public String fulfillmentType;
    /**
     * The only typed value; java.util.Date is Serializable, so it travels with the Order.
     */
    public Date fulfillmentDateTime;
    /**
     * ArrayList and HashMap are Serializable, but Product must be too for the Intent extra to
     * work.
     */
    public ArrayList<Product> items;
    public HashMap<String, String> links;
}
