package com.altario.p2g.activities;

import android.os.Bundle;

import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;

/**
 * Details of a scanned product, shown by ProductDetailsScanFragment; that fragment sets its title
 * through ProductDetailsActivity, which picks the pager from the "fromScreen" extra. The product
 * comes in the "featuredProduct" extra.
 */
public class ProductScanActivity extends ProductDetailsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads it to choose the scan details pager.
        getIntent().putExtra("fromScreen", ProductDetailsEnum.SCAN);
        super.onCreate(savedInstanceState);
    }
}
