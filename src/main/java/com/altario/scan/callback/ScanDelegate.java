package com.altario.scan.callback;

import com.altario.scan.access.WebServiceError;
import com.altario.scan.model.Product;

/**
 * Callback for scan results
 */
public interface ScanDelegate {

    /**
     * Called when a barcode is successfully scanned and retrieved from the scanner.
     */
    void onScanned(String upc);

    /**
     * Called when a barcode is successfully scanned and retrieved from the scanner and product information is returned.
     * @param product retrieved product
     * @param webServiceError the error if any
     */
    void onResult(Product product, WebServiceError webServiceError);

    /**
     * Called when the consumer cancels the scan
     */
    void onCancelled();
}
