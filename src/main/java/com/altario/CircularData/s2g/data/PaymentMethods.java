/*
 * Holds the payments on offer, the selected payment's id and a promo code.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentMethods implements Serializable {

    public String selectedPaymentId;

    public PromoCode promoCode;

    public ArrayList<Payment> payments;
}
