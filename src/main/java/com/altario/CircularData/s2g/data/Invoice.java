/*
 * Holds an invoice id and status; children nests invoices of the same type, forming a tree.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class Invoice implements Serializable {
    public String invoiceId;
    public String status;

    public ArrayList<Invoice> children;
}
