/*
 * Holds a checkout id, its invoices and free-form string metadata for one checkout.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Checkout implements Serializable {
    public String checkoutId;
    public ArrayList<Invoice> invoices;

    public HashMap<String, String> metadata;
}
