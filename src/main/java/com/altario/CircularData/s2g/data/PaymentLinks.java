/*
 * Holds a single payment link URL.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;

public class PaymentLinks implements Serializable {

    public String url;

}
