/*
 * Plain data holder. Booleans default to false and the int limits default to 0 until they are set.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

/**
 * A payment method offered at checkout, with the input rules it needs and the choice made on it.
 * Kept in the Serializable PaymentMethods, so it is Serializable too.
 */
public class Payment implements Serializable {
    public int id;
    public String name;
    public String displayName;
    public String message;
    public String image;
    public boolean primaryOption;
    public boolean allowMultiple;
    public boolean requiresAmount;
    public boolean requiresCardNumber;
    public boolean requiresNumeric;
    public int maximumLength;
    public int minimumLength;
    /**
     * The card number and the amount are held as text, as entered.
     */
    public String cardNumber;
    public String amount;
    public boolean isVendor;
    public String successCallbackUri;
    public String cancelCallbackUri;
    public boolean selected;
    public boolean isSecondary;
    public int groupId;
    public String paymentType;
    public String paymentCode;
}
