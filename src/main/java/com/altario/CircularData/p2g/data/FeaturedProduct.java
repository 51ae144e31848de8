/*
 * Adds promotional display fields, such as a badge, a second price and a link, to ProductItem, and
 * keeps ProductItem's equality and serialized form.
 */
package com.altario.CircularData.p2g.data;

public class FeaturedProduct extends ProductItem {
    public String title;
    public String badge;
    public String description2;
    public String price2;
    public String imageUrl;
    public String link;

    public FeaturedProduct() {}
}
