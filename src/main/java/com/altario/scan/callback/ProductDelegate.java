package com.altario.scan.callback;

import com.altario.scan.access.WebServiceError;
import com.altario.scan.model.Product;

/**
 * Callback for product lookups
 */
public interface ProductDelegate {

    /**
     * Called when the product lookup completes.
     * @param product retrieved product
     * @param webServiceError the error if any
     */
    void onResult(Product product, WebServiceError webServiceError);

    /**
     * Called when the consumer has no access to a product
     */
    void onForbidden();
}
