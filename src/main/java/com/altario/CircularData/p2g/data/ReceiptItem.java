/*
 * Holds one line of a receipt, adding prices, tax, discount and savings to CircularItem. Its own
 * fields use default serialization after CircularItem's custom level.
 */
package com.altario.CircularData.p2g.data;

public class ReceiptItem extends CircularItem {
    public double price3;
    public double tax;
    public double discount;
    public String sku;
    public String unit2;
    public String category2;
    public String productName;
    public double regularPrice;
    public double purchasedPrice;
    public double amountSaved;
    public String regularPriceFormatted;
    public String purchasedPriceFormatted;
    public String amountSavedFormatted;

    public ReceiptItem() {}
}
