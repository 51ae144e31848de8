/*
 * Holds a purchase receipt as a shopping list entry: store and transaction details, totals both as
 * numbers and as preformatted text, tenders, and the purchased items.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Receipt extends ShoppingListItem implements Serializable {
    public String receiptNumber;
    public String storeName;
    public String storeId;
    public String address;
    public String cardNumber;
    public String cashier;
    public String terminal;
    public String transactionId;
    public Date date;
    public Map<String, String> metadata;
    /**
     * Maps each string key to its list of ReceiptItem entries.
     */
    public Map<String, List<ReceiptItem>> itemsByCategory;
    public double total;
    public String itemCount;
    public String totalAmountFormatted;
    public String totalSavingsAmountFormatted;
    public double totalSavingsAmount;
    public String totalTaxFormatted;
    public String subtotalFormatted;
    public Map<String, String> tenders;
    public String uri;
    public String emailRequestUri;

    public Receipt() {}
}
