/*
 * Records a dated transaction with its type and reference text.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

public class Transaction implements Serializable {
    public Date date;
    public String type;
    public String reference;
}
