/*
 * Lists one ad campaign's products. onCreate registers the receiver, shows a progress dialog and
 * starts the fetch. The receiver then closes the dialog and either binds the manager's
 * featuredProducts or shows an alert. Row taps open the details pager with the campaign extras,
 * and the row buttons go to the row's quantity handler.
 */
package com.altario.p2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.p2g.apis.WSManagerAdApi;
import com.altario.p2g.business.AdLandingPageProductsManager;
import com.altario.p2g.business.BusinessConstants;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.gui.adapters.FeaturedProductArrayAdapter;
import com.altario.p2g.gui.delegates.ProductRowDelegate;
import com.altario.p2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;

/**
 * The products of the ad campaign named by the "acid_key" extra. WSManagerAdApi loads them into
 * AdLandingPageProductsManager, which broadcasts when they are ready or could not be loaded.
 */
public class AdLandingPageProductsActivity extends P2GSlideMainActivity implements ProductRowDelegate {

    /**
     * Found in onCreate before the receiver is registered, so it is set whenever a broadcast
     * arrives.
     */
    private ListView productList;

    private final BroadcastReceiver productsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed for both outcomes, closing the dialog shown in onCreate.
            ActivityUtil.dismissProgressDialogForActivity(AdLandingPageProductsActivity.this);
            // Only the ready and error actions pass the filter, so the else branch is always the
            // error case.
            if (BusinessConstants.PLPM_PRODUCTS_READY.equals(intent.getAction())) {
                // The manager replaces its list on every load, so the adapter is built on the new one.
                productList.setAdapter(new FeaturedProductArrayAdapter(AdLandingPageProductsActivity.this,
                        AdLandingPageProductsManager.getInstance().featuredProducts, AdLandingPageProductsActivity.this));
            } else {
                new AlertDialog.Builder(AdLandingPageProductsActivity.this).setMessage(R.string.message_connectionError)
                        .setPositiveButton(R.string.alert_ok, null).create().show();
            }
        }
    };

    @Override
    public final int getLayoutResourceId() {
        return R.layout.p2g_ad_landing_page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(getString(R.string.adLandingPage_title));

        productList = (ListView) findViewById(R.id.ad_landing_products_list);

        IntentFilter filter = new IntentFilter(BusinessConstants.PLPM_PRODUCTS_READY);
        filter.addAction(BusinessConstants.PLPM_PRODUCTS_ERROR);
        // Registered before the fetch starts, so a broadcast sent as soon as loading ends is not
        // missed; onDestroy undoes it.
        registerReceiver(productsReceiver, filter);

        // The selected store's pseudo id is used when one is chosen, otherwise the configured
        // default.
        String pseudoStore = StoreManager.getInstance().selectedStore != null ? StoreManager.getInstance().selectedStore.pseudoStoreId
                : ConfigurationManager.getInstance().getString("DefaultPseudoStoreID");
        ActivityUtil.showProgressDialog(this);
        // The campaign id comes from the "acid_key" extra. The receiver later reads
        // featuredProducts from this same manager instance.
        WSManagerAdApi.fetchProducts(AdLandingPageProductsManager.getInstance(), pseudoStore, getIntent().getStringExtra("acid_key"));
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate before the activity goes away.
        ActivityUtil.unregisterReceiver(this, productsReceiver);
        super.onDestroy();
    }

    /**
     * A row tap: the details pager opens on this product of the campaign.
     */
    @Override
    public void onProductQuantityChanged(int position, ProductItem product) {
        Intent intent = new Intent(this, ProductDetailsActivity.class);
        // The campaign extras go along, because adding from the details logs them.
        intent.putExtras(getIntent());
        // The details screen reads the product id under the ProductItem canonical-name key, plus
        // the row position and category. AD_LANDING_PAGE makes ProductDetailsActivity open
        // ProductDetailsAdFragment with these three values.
        intent.putExtra(ProductItem.class.getCanonicalName(), product.getProductId());
        intent.putExtra("Position", position);
        intent.putExtra("categoryId", product.getCategoryId());
        intent.putExtra("fromScreen", ProductDetailsEnum.AD_LANDING_PAGE);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onProductButtonClicked(Button btn, ProductListViewHolder holder, ProductItem item) {
        // The item, its category and the row holder go to the row's own quantity handler, which
        // does the adding.
        holder.quantityHandlerView.getQuantityHandler().insertItemToList(item, item.getCategoryId(), holder);
    }

    @Override
    public void onProductImageButtonClicked(ImageButton imageButton, ProductListViewHolder holder, ProductItem item) {
        // Plus and minus are told apart by view id, and any other image button does nothing. "Ad
        // Landing Page" names this screen to the handler.
        if (imageButton.getId() == R.id.productRow_plus_button) {
            holder.quantityHandlerView.getQuantityHandler().incrementQuantity(item, holder, false, "Ad Landing Page");
        } else if (imageButton.getId() == R.id.productRow_minus_button) {
            // Minus goes through changeQuantity with the shopping-list section name looked up from
            // the item's category.
            holder.quantityHandlerView.getQuantityHandler().changeQuantity(item,
                    ShoppingListManager.getInstance().getSectionName(item.getCategoryId()), false, null, holder, "Ad Landing Page");
        }
    }
}
