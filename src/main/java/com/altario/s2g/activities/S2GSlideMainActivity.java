/*
 * Base for the shop screens built on NavigationActivity. It keeps the nav bar cart button in step
 * with CartManager's cart summary. onResume creates its receivers once, registers them for the
 * summary-ready, background-sync and summary-error broadcasts, and refreshes the button. onPause
 * unregisters them again. It also turns app events that carry a k_key into a product search launch
 * and routes nav bar clicks to search, cart and scan. It offers helpers for alerts, for loading
 * versus list visibility, and for the receivers of the view holders in productHolders.
 * productHolders exists only after onCreate.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.Category;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class S2GSlideMainActivity extends NavigationActivity {
    /**
     * Matches the background cart-products-ready broadcast. It is registered with
     * cartUpdateReceiver, so a sync refreshes the cart button as well.
     */
    private IntentFilter cartSyncFilter;
    protected IntentFilter cartUpdateFilter;
    /**
     * broadcast receiver for cart summary updates
     */
    protected BroadcastReceiver cartUpdateReceiver;
    /**
     * Only hides the cart progress indicator. It is registered for the summary-error broadcast, so
     * a failed summary stops the spinner without changing the text.
     */
    protected BroadcastReceiver cartProgressReceiver;
    protected IntentFilter cartProgressFilter;
    /**
     * toggleViewVisibility uses this field, so a subclass must assign it before calling that
     * method.
     */
    protected TextView statusText;
    protected ListView listView;
    /**
     * Released in unregisterReceivers together with navReceiver. Neither is assigned in this
     * class.
     */
    protected BroadcastReceiver userReceiver;
    /**
     * subtotal view
     */
    protected TextView subtotalText;
    protected BroadcastReceiver navReceiver;
    /**
     * alert dialog
     */
    private Dialog alertDialog;
    /**
     * Typed as Object, but updateHolderVisibility and refreshHolders cast every non-null element
     * to ProductListViewHolder. Any other type would throw ClassCastException.
     */
    public ArrayList<Object> productHolders;

    @Override
    public abstract int getLayoutResourceId();
    
    public abstract void setupSlider();
    
    /**
     * Updates the cart button text and the subtotal from the cart summary
     */
    private void handleStoresRetrieveSuccess() {
        // With no summary, nothing changes and the button keeps its previous text.
        if (CartManager.getInstance().cart.summary != null) {
            // The text size follows the subtotal's length. For example, "$1,234.56" has 9
            // characters and gets the nine-char size, while "$12,345.67" has 10 and gets the
            // ten-char size. At 12 characters or more no branch matches, and the current size
            // stays.
            if (CartManager.getInstance().cart.summary.subtotal.length() <= 9)
                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
            else if (CartManager.getInstance().cart.summary.subtotal.length() == 10)
                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
            else if (CartManager.getInstance().cart.summary.subtotal.length() == 11)
                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));

            navBarCartBtnText.setText(CartManager.getInstance().cart.summary.subtotal);

            // Only screens that set subtotalText get the subtotal line. On other screens it is
            // null and is skipped.
            if(subtotalText != null)
                subtotalText.setText(getString(R.string.cartScreen_subtotal_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
        }
    }

    /**
     * toggleView
     *
     * @param list View the inner cart list.
     * @param isLoading boolean if true, the list is hidden
     *          and the status text is shown.
     */
    public final void toggleViewVisibility(final View list,
                                         final boolean isLoading) {

        // Both views must be non-null. Loading hides the list and shows the status text; otherwise
        // the reverse.
        if (isLoading) {

            list.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);

        } else {

            list.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);

        }
    }

    /**
     * showAlert
     *
     * @param message String message to be displayed.
     * @param clickListen  Event to handle clicks.
     */
    public final void showAlert(final String message,
                              final DialogInterface.OnClickListener clickListen) {

        // The dialog is built again unless one is already showing, so each call shows its own
        // message and listener.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.alert_ok), clickListen).create();

        }

        // showing the alert
        if (!alertDialog.isShowing()) {
            // If a dialog is already showing, nothing new is shown, and this call's message and
            // listener are dropped.
            alertDialog.show();
        }
    }

    /**
     * unregisterReceivers
     */
    protected void unregisterReceivers() {

        // Subclasses may override this. StoreInformationActivity replaces it with an empty body,
        // so its onPause and onResume release only the cart receivers.
        ActivityUtil.unregisterReceiver(this, navReceiver);
        ActivityUtil.unregisterReceiver(this, userReceiver);
    }

    @Override
    public final void initNavigationControls() {
        final SharedPreferences prefs = DataUtils.getAppPreferences();
        // The preference is read here, but it is applied only after the parent has set up the
        // buttons, so shop mode overrides whatever the parent made visible.
        super.initNavigationControls();
        if (prefs.getBoolean("OnShop2Grow", false)) {
            navBarShoppingListBtn.setVisibility(View.GONE);
            navBarSearchBtn.setVisibility(View.VISIBLE);
            navBarCartBtn.setVisibility(View.VISIBLE);
            navBarScanBtn.setVisibility(View.VISIBLE);
            // Scan clicks then reach onClick below, which matches them by view id.
            navBarScanBtn.setOnClickListener(this);
            navBarAddBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Unregisters the receivers of all product holders
     */
    protected final void updateHolderVisibility() {
        // Despite the name, this unregisters all six receivers of each holder against that
        // holder's own activity. Null entries are skipped. refreshHolders registers them again.
        for (Object object : productHolders) {
            ProductListViewHolder viewHolder = (ProductListViewHolder) object;
            if (viewHolder!=null) {
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.itemAddedReceiver);
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.itemAddErrorReceiver);
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.productUpdatedReceiver);
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.productUpdateErrorReceiver);
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.stickyClearReceiver);
                ActivityUtil.unregisterReceiver(viewHolder.activity,
                        viewHolder.cartUpdateReceiver);
            }
        }
    }

    /**
     * refreshHolders
     */
    protected final void refreshHolders() {
        // Registers again, through each holder's own methods, what updateHolderVisibility
        // released. Null entries are skipped.
        for (int i = 0; i < productHolders.size(); i++) {
            ProductListViewHolder viewHolder = (ProductListViewHolder) productHolders
                    .get(i);

            if (viewHolder != null) {
                viewHolder.registerAddItemReceivers();
                viewHolder.registerCartReceivers();
                viewHolder.registerProductReceivers();
            }
        }
    }

    /**
     * get ListView
     *
     * @return ListView
     */
    public final ListView getListView() {

        return listView;
    }



    @Override
    public void onAppEvent(final String name, final String data) {
        super.onAppEvent(name, data);
        // data must not be null. For example, "k_key=milk&ad_origin_key=home" gives {k_key=milk,
        // ad_origin_key=home}. Entries without exactly one "=", such as "flag" or "a=b=c", are
        // skipped, and a repeated key keeps its last value.
        String[] dataArray = data.split("&");
        Map<String, String> eventData = new HashMap<String, String>();
        for (String entry : dataArray) {
            String[] entrySplit = entry.split("=");
            if (entrySplit.length == 2) {
                eventData.put(entrySplit[0], entrySplit[1]);
            }
        }
        // With no selected store, the event is ignored and no alert is shown.
        if (StoreManager.getInstance().selectedStore != null) {
            if(eventData.containsKey("k_key")) {
                String searchTerms = eventData.get("k_key");
                StringBuilder logBuilder = new StringBuilder();
                String storeId = StoreManager.getInstance().selectedStore.pseudoStoreId;
                // If ad_origin_key is missing, get returns null, and StringBuilder appends the
                // text "null".
                logBuilder.append("<PseudoStoreId>").append(storeId).append("</PseudoStoreId>");
                logBuilder.append("<AdOrigin>")
                        .append(eventData.get("ad_origin_key")).append("</AdOrigin>");
                logBuilder.append("<Keywords>").append(searchTerms)
                        .append("</Keywords>");
                Logger.getInstance().log(
                        LoggerEventId.MCOMM_PLP_LOAD, logBuilder.toString());
                StringBuilder urlToUse = new StringBuilder(
                        DataUtils.getServiceUrl("products.search"));
                // The separator depends on whether the configured search URL already has a query
                // string. Without "?", "?q=milk" is appended; with one, "&q=milk" is appended.
                if (urlToUse.toString().contains("?")) {
                    urlToUse.append("&q=").append(
                            DataUtils.urlEncode(searchTerms));
                }else {
                    urlToUse.append("?q=").append(
                            DataUtils.urlEncode(searchTerms));
                }

                Bundle bundle = new Bundle();
                bundle.putString("Url", urlToUse.toString());
                bundle.putString("ActivityContent", "ProductsFromAdLanding");
                bundle.putString("ad_origin_key", eventData.get("ad_origin_key"));
                // The query and a new Category titled with the ad-landing string are stored in the
                // shared managers before ProductListing is launched with the bundle.
                ProductManager.getInstance().query = searchTerms;

                Category cat = new Category();
                cat.name = getString(R.string.mcNavigation_adLanding_title);
                CategoryManager.getInstance().selectedCategory = cat;
                ActivityUtil.launchActivityWithBundle(this, ProductListing.class,
                        false, bundle, R.anim.slide_in_right,
                        R.anim.slide_out_left);

            } else {
                // Reached only when a store is selected but the event has no k_key.
                showNoAdsAlert();
            }
        }
    }

    /**
     * Handles the nav bar button clicks
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
        // Search and cart are matched by reference. Scan is matched by id, so both the nav bar
        // scan button and the slide-menu scan button trigger it.
        if (view == navBarSearchBtn) {

            ActivityUtil.launchActivityWithAnimationAndFlags(this, ProductSearch.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else if (view == navBarCartBtn) {

            ActivityUtil.launchActivityWithAnimationAndFlags(this, Cart.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
        } else if (view.getId() == R.id.nav_bar_btn_scan || view.getId() == R.id.slide_home_btn_scan) {

            onScanRequested(0);
            logCategoryHeaderGAEvent("Scan (Mcomm)");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productHolders = new ArrayList<Object>();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Releases what onResume registered, so no receiver stays registered while the screen is
        // paused.
        unregisterReceivers();
        ActivityUtil.unregisterReceiver(this, cartUpdateReceiver);
        ActivityUtil.unregisterReceiver(this, cartProgressReceiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Screens that register their receivers in onCreate register them again in their onResume
        // after this; releasing them first keeps one registration of each.
        unregisterReceivers();

        // verifying and setting receiver
        if (cartUpdateReceiver == null) {
            // Created only once per instance and reused afterwards, so onPause always unregisters
            // the same object that onResume registered.
            cartUpdateReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context,
                                      final Intent intent) {

                    handleStoresRetrieveSuccess();
                    navBarCartBtnProgress.setVisibility(View.GONE);
                }
            };
        }

        // verifying and setting filter
        if (cartUpdateFilter == null) {
            // Filters are also built once and kept in fields, so each resume reuses them.
            cartUpdateFilter = new IntentFilter(
                    BusinessConstants.cmCartSummaryReady);
        }
        
        if (cartSyncFilter == null) {
            cartSyncFilter = new IntentFilter(
                    BusinessConstants.cmBackgroundCartProductsReady);
        }

        if (cartProgressReceiver == null) {
            cartProgressReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(final Context context,
                                      final Intent intent) {

                    navBarCartBtnProgress.setVisibility(View.GONE);
                }
            };
        }

        // verifying and setting filter
        if (cartProgressFilter == null) {
            cartProgressFilter = new IntentFilter(
                    BusinessConstants.cmCartSummaryError);
        }

        registerReceiver(cartUpdateReceiver, cartUpdateFilter);
        registerReceiver(cartProgressReceiver, cartProgressFilter);
        
        // The same receiver is registered a second time for the sync filter. Android's
        // unregisterReceiver removes all filters of a receiver, so the single call in onPause
        // releases both.
        registerReceiver(cartUpdateReceiver, cartSyncFilter);

        // While a summary request is pending, the spinner shows until a ready or error broadcast
        // hides it.
        if (CartManager
                .getInstance().summaryPending) {
            navBarCartBtnProgress.setVisibility(View.VISIBLE);
        } else {
            navBarCartBtnProgress.setVisibility(View.GONE);
        }

        // updating the cart button with the current cart summary
        handleStoresRetrieveSuccess();

    }

}
