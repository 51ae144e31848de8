/*
 * Holds a cart's subtotal and total, both kept as text.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class CartSummary implements Serializable {

    public String subtotal;
    public String total;

}
