package com.altario.scan.model;

/**
 * Product found for a scanned UPC; Gson fills it from the first element of the product API's JSON
 * array. No caller reads a product field, so none is declared.
 */
public class Product {
}
