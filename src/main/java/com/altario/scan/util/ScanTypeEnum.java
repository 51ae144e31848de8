package com.altario.scan.util;

/**
 * What a scan is for.
 */
public enum ScanTypeEnum {

    /** Only the scanned barcode is returned; no product is looked up. */
    RAW_SCAN,

    /** The product with the scanned barcode is looked up as well. */
    PRODUCT_SCAN
}
