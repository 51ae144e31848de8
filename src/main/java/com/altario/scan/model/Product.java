/*
 * Plain data holder for one product: the ids are numbers, while price and size are kept as the
 * text received.
 */
package com.altario.scan.model;

/**
 * Product found for a scanned UPC; Gson fills it from the first element of the product API's JSON
 * array.
 */
public class Product {
    public long id;
    public String upc;
    public String name;
    public String brand;
    public String description;
    public String size;
    public String price;
    public long categoryId;
}
