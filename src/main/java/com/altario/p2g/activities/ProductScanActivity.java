/*
 * Scan-to-list screen built on ProductDetailsActivity. On a fresh start it adds a
 * BarCodeScannerFragment for the selected or default pseudo store, tagged "scanner". After
 * recreation it finds that fragment again by its tag. Either way it becomes the scanner's delegate
 * and passes the product API key. A scan shows a progress dialog. The result either replaces the
 * scanner with the details fragment or shows an alert that closes the screen or turns scanning
 * back on.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.ShopRiteCircular.R;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.fragments.ProductDetailsScanFragment;
import com.altario.scan.BarCodeScannerFragment;
import com.altario.scan.access.WebServiceError;
import com.altario.scan.callback.ScanDelegate;
import com.altario.scan.model.Product;
import com.altario.scan.util.ScanTypeEnum;
import com.altario.util.ActivityUtil;

/**
 * Scan to list: the barcode scanner looks the scanned code up on the product API for the store;
 * the product found then takes the scanner's place in ProductDetailsScanFragment (which sets its
 * title through ProductDetailsActivity), from where it is added to the shopping list.
 */
public class ProductScanActivity extends ProductDetailsActivity implements ScanDelegate {

    private BarCodeScannerFragment scannerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Started without "fromScreen", so ProductDetailsActivity opens no pager of its own.
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.homeScreen_scanToList_text));
        if (savedInstanceState == null) {
            // The selected store's pseudo id is used when one is chosen; otherwise the configured
            // default.
            String storeId = StoreManager.getInstance().selectedStore != null ? StoreManager.getInstance().selectedStore.pseudoStoreId
                    : ConfigurationManager.getInstance().getValue("DefaultPseudoStoreID");
            scannerFragment = BarCodeScannerFragment.newInstance(storeId, ScanTypeEnum.PRODUCT_SCAN);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, scannerFragment, "scanner").commit();
        } else {
            // The restored fragment is a new object, so its delegate and credentials are set again
            // below.
            scannerFragment = (BarCodeScannerFragment) getSupportFragmentManager().findFragmentByTag("scanner");
        }
        // Null after recreation once a found product has replaced the scanner, and then nothing is
        // wired.
        if (scannerFragment != null) {
            scannerFragment.delegate = this;
            scannerFragment.setCredentials(ConfigurationManager.getInstance().getKey("ProductApiKey"), null);
        }
    }

    @Override
    public void onScanned(String upc) {
        // The dialog stays up until onResult, which dismisses it whatever the outcome.
        ActivityUtil.showProgressDialog(this);
    }

    @Override
    public void onResult(Product product, WebServiceError error) {
        ActivityUtil.dismissProgressDialogForActivity(this);
        if (product != null) {
            // replace removes the scanner. The "parent" tag is the one ProductDetailsActivity's
            // pagers are found under.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, ProductDetailsScanFragment.newInstance(featuredProduct(product)), "parent").commit();
            return;
        }
        // The product API answers an empty list (204 here) when the store has no product with
        // the code; any other failure is a connection error.
        boolean noMatch = error != null && error.statusCode == 204;
        // For example, a 204 error gives the no-match title and message, while a 500 or a null
        // error gives no title and the generic connection message. The alert can't be cancelled,
        // so the user must pick one of the two buttons.
        new AlertDialog.Builder(this).setTitle(noMatch ? getString(R.string.mcSearchController_noMatchAlert_title) : null)
                .setMessage(getString(noMatch ? R.string.mcSearchController_noMatchAlert_message : R.string.message_genericConnectionError))
                .setCancelable(false)
                .setPositiveButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.mcSearchController_noMatchAlert_scanOtherButton_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The scanner is still in place here, because only a found product
                        // replaces it.
                        scannerFragment.setScanEnabled(true);
                    }
                }).show();
    }

    /**
     * A cancelled scan leaves the screen as it is.
     */
    @Override
    public void onCancelled() {
    }

    /**
     * The product as the shopping list keeps a product of the shopping app (see
     * ShoppingListDOMParser): at position 5, the code in title, the price in description2, the
     * size in price2.
     */
    private static FeaturedProduct featuredProduct(Product product) {
        FeaturedProduct item = new FeaturedProduct();
        item.setSource("ShoppingApp");
        item.setPosition(5);
        item.title = product.upc;
        item.setProductId(product.id);
        item.setCategoryId(product.categoryId);
        item.setName(product.name);
        item.brand = product.brand;
        item.setNote(product.description);
        item.description2 = product.price;
        item.price2 = product.size;
        return item;
    }
}
