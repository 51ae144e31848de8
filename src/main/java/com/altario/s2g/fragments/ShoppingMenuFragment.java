/*
 * Builds the sliding shopping menu from a fixed list of entry configurations and runs the S2G
 * session start-up chain behind it. onCreateView sorts the entries, groups them into sections by
 * sortOrder, and adds one row per entry under a header for each section after the first. onResume
 * registers two broadcast receivers: one reacts to success broadcasts and one shows alerts for
 * failures. Together they drive the chain from authorization token to service URLs to cart
 * summary, and from a scanned barcode to a product lookup by SKU. onPause unregisters both
 * receivers. All alerts go through showDialog and the shared dialog field, so only one alert is on
 * screen at a time.
 */
package com.altario.s2g.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.s2g.callback.AuthorizationTokenPOSTDelegate;
import com.altario.common.activities.BaseActivity;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.common.fragments.SortOrderComparator;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.activities.ProductDetailsFragmentActivity;
import com.altario.s2g.activities.ProductSearch;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShoppingMenuFragment extends BaseMenuFragment implements
        AuthorizationTokenPOSTDelegate {

    /**
     * Handles the success actions: authorization parsed, service URLs ready, cart summary ready
     * and SKU lookup ready. It is created once in onResume and reused on later resumes.
     */
    private BroadcastReceiver mainReceiver;
    /**
     * Handles the failure actions: service URL error, cart summary error and SKU lookup error.
     * Like mainReceiver, it is built once in onResume.
     */
    private BroadcastReceiver errorReceiver;

    /**
     * Holds the SKU lookup error action, which errorReceiver handles.
     */
    private IntentFilter noMatchFilter;

    /**
     * Text view of the cart row, captured in onCreateView when that row is built;
     * isStoreNotSelected writes the subtotal into it.
     */
    private TextView cartLabel;

    /**
     * Holds the cart summary error action, which errorReceiver handles.
     */
    private IntentFilter cartSummaryFilter;
    /**
     * Holds the cart summary ready action, which mainReceiver handles.
     */
    private IntentFilter clearCartFilter;

    /**
     * Holds the service URLs error action, which errorReceiver handles.
     */
    private IntentFilter cartErrorFilter;

    /**
     * Holds the SKU lookup ready action, which mainReceiver handles.
     */
    private IntentFilter productDetailsFilter;

    /**
     * Holds the service URLs ready action, which mainReceiver handles.
     */
    private IntentFilter cartUpdateFilter;

    /**
     * The one dialog that showDialog tracks. A new alert replaces it only while it is not showing,
     * so an alert that arrives while another is up is dropped.
     */
    private Dialog dialog;

    /**
     * SKU lookup URL built in onActivityResult; the retry button in the SKU error alert reuses it.
     * It stays empty until a non-blank barcode has been handled.
     */
    String pendingLookupUrl = "";

    // Called to have the fragment instantiate its user interface view.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater and the root view are kept in fields: the section loop below inflates
        // headers with the inflater, and onResume finds the welcome text view in the root.
        layoutInflater = inflater;
        containerView = inflater.inflate(R.layout.s2g_shopping_menu, container, false);
        LinearLayout mainLayout = (LinearLayout) containerView.findViewById(R.id.shopping_fragment_main_layout);

        // Header strings are indexed by section number minus one, because section 0 gets no
        // header.
        String[] menuHeader = resources.getStringArray(R.array.s2g_menu_header_array);
        // Every row, including the one moved to index 1, is added with this full-width height
        // taken from an integer resource.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getInteger(R.integer.nav_bar_height));

        // The item list is rebuilt on every view creation; the sort and grouping below run on it
        // after setMenuItems.
        menuItems = new ArrayList<GenericMenuItem>();
        ArrayList<GenericMenuItemConfiguration> menuConfiguration = new ArrayList<GenericMenuItemConfiguration>();
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_P2GPosition", getString(R.string.panelView_main_menu_text),
                R.drawable.brandable_navigation_back_arrow, R.color.branded_drawer_s2g_icon, MenuEnum.MAIN_MENU ));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelCartPosition", getString(R.string.panelView_cart_text),
                R.drawable.generic_nav_cart_icon, R.color.branded_drawer_s2g_icon, MenuEnum.CART));
        // The scan entry is the only configuration built with no label text.
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelScanPosition", null,
                R.drawable.brandable_scan_button_selector, R.color.branded_drawer_s2g_icon, MenuEnum.SCAN_AND_SEARCH_BUTTON));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelPastPurchasesPosition", getString(R.string.panelView_pastPurchases_text),
                R.drawable.brandable_icon_slider_past_purchases, R.color.branded_drawer_s2g_icon, MenuEnum.PAST_PURCHASES));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelCircularsPosition", getString(R.string.panelView_browseSpecials_text),
                R.drawable.brandable_icon_slider_browse_specials, R.color.branded_drawer_s2g_icon, MenuEnum.BROWSE_SPECIALS));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelMyListsPosition", getString(R.string.panelView_myLists_text),
                R.drawable.brandable_icon_slider_my_lists, R.color.branded_drawer_s2g_icon, MenuEnum.MY_LISTS));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelBrowseCategoriesPosition", getString(R.string.panelView_browseCategories_text),
                R.drawable.brandable_icon_slider_browse_categories, R.color.branded_drawer_s2g_icon, MenuEnum.BROWSE_CATEGORIES));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelCantFindItPosition", getString(R.string.panelView_cantFindIt_text),
                R.drawable.brandable_icon_slider_cant_find_it, R.color.branded_drawer_s2g_icon, MenuEnum.CANT_FIND_IT));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelManageOrdersPosition", getString(R.string.panelView_manageOrders_text),
                R.drawable.brandable_icon_slider_manage_orders, R.color.branded_drawer_s2g_icon, MenuEnum.ORDERS));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelStoreLocatorPosition", getString(R.string.panelView_storeLocator_text),
                R.drawable.brandable_icon_slider_s2g_store_locator, R.color.branded_drawer_s2g_icon, MenuEnum.LOCATOR_ITEM));
        menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelHomePosition", getString(R.string.panelView_featured_text),
                R.drawable.brandable_icon_slider_s2g_featured, R.color.branded_drawer_s2g_icon, MenuEnum.S2G_HOME_ITEM));

        // The virtual pantry entry is added only when its configured URL is non-empty, so the menu
        // can have a different number of rows on different setups.
        if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getValue("VirtualPantryURL"))) {
            menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelVirtualPantryPosition", getString(R.string.panelView_virtualPantry_text),
                    R.drawable.brandable_icon_slider_s2g_virtual_pantry, R.color.branded_drawer_s2g_icon, MenuEnum.VIRTUAL_PANTRY_ITEM));
        }
        // The coupons entry is likewise added only when the CouponsURL configuration value is
        // non-empty.
        if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getValue("CouponsURL"))) {
            menuConfiguration.add(new GenericMenuItemConfiguration("S2G_PanelVirtualPantryPosition", getString(R.string.panelView_coupons_text),
                    R.drawable.brandable_icon_slider_s2g_coupons, R.color.branded_drawer_s2g_icon, MenuEnum.COUPONS_ITEM));
        }
        setMenuItems(menuConfiguration);

        //Sort the menu items before grouping them into sections
        Collections.sort(menuItems, new SortOrderComparator(this));
        // The loop runs until every sorted item has been grouped, so an item alone in the last
        // section is still shown. Sections are found by sortOrder, and a section number with no
        // items still emits its header.
        for (int sectionPosition = 0, iterator = 0; iterator < menuItems.size(); sectionPosition++) {

            // Collects the run of consecutive items whose sortOrder equals the current section.
            // For sortOrders 0,0,1,3 the passes give section 0 two items, section 1 one item,
            // section 2 none (its header, menuHeader[1], is still added) and section 3 one item
            // under menuHeader[2].
            List<GenericMenuItem> sectionList = new ArrayList<GenericMenuItem>();
            while ((iterator < menuItems.size()) && (menuItems.get(iterator).sortOrder == sectionPosition)) {
                sectionList.add(menuItems.get(iterator++));
            }

            // Section 0 is added with no header, so menuHeader[0] belongs to section 1.
            if (sectionPosition != 0) {
                String sectionText = menuHeader[sectionPosition - 1];
                // Inflated with a null parent, so the header is added with default layout
                // parameters rather than lp.
                TextView sliderSectionMenuItem =  (TextView) this.layoutInflater.inflate(R.layout.common_menu_header_section, null);
                sliderSectionMenuItem.setText(sectionText);
                mainLayout.addView(sliderSectionMenuItem);
            }

            // Within a section the items are ordered again by sortMenuItems before their rows are
            // created.
            sortMenuItems(sectionList);
            for (GenericMenuItem menuEntry: sectionList) {
                View sliderRow = createMenuRow(menuEntry, layoutInflater, getResources().getColor(R.color.white));
                // The fragment handles clicks for every row; onClick passes each click to the base
                // class first.
                sliderRow.setOnClickListener(this);

                //Some customization were necesary for S2G to P2G menu row
                if (menuEntry.type == MenuEnum.MAIN_MENU) {
                    // The main menu row gets its own background, loses the disclosure arrow and
                    // has its icon tinted white.
                    sliderRow.setBackgroundResource(R.drawable.menu_row_s2g_to_p2g_selector);
                    sliderRow.findViewById(R.id.slide_menu_entry_disclosure_indicator).setVisibility(View.GONE);
                    ImageView mainMenuImageView =(ImageView) sliderRow.findViewById(R.id.slide_menu_entry_image);
                    mainMenuImageView.setColorFilter(Color.WHITE);

                    // The main menu row is inserted at child index 1 whatever section it belongs
                    // to, so mainLayout must already hold at least one child when it is reached.
                    mainLayout.addView(sliderRow, 1, lp);
                } else {
                    mainLayout.addView(sliderRow, lp);

                    //Save the Cart Menu Item so we can update it later
                    if (menuEntry.type == MenuEnum.CART) {
                        // The cart label is captured here and filled at once, so a subtotal that
                        // is already loaded shows without waiting for the next summary broadcast.
                        cartLabel = (TextView) sliderRow.findViewById(R.id.slide_menu_entry_text);
                        this.isStoreNotSelected();
                    }
                }
            }
        }

        // This empty, never-shown dialog only lets the isShowing check in showDialog pass on the
        // first alert.
        dialog = new Dialog(getActivity());

        // The cart summary error count is set back to 3 on each view creation; onTokenPosted sets
        // the same value again before it requests a summary.
        CartManager.getInstance().summaryErrorCount = 3;
        SignInManager.getInstance().resumeAfterSignIn = false;

        return containerView;
    }

    // Called when an activity you launched exits, giving you the requestCode you started it with,
    // the resultCode it returned, and any additional data from it.
    // The resultCode will be RESULT_CANCELED if the activity explicitly returned that,
    // didn't return any result, or crashed during its operation.
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 0 is handled here, which is the code every scan request in this class
        // passes. A cancelled scan or any other code does nothing.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String sku = data.getStringExtra("barcode");
            // A blank barcode gets a non-cancelable alert and no lookup is made.
            if (DataUtils.isBlank(sku)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.message_invalidSKU));
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.alert_ok), null);
                this.showDialog(builder);
            } else {
                String url = DataUtils.getServiceUrl("product.sku");
                url = DataUtils.removePlaceholders(url);
                // When the URL carries the isMember query, the SKU goes before the first question
                // mark. For example, "/sku/?isMember=1" with SKU 123 gives "/sku/123?isMember=1";
                // without that query, 123 is appended to the end.
                if (url.contains("?isMember")) {
                    String before = url.substring(0, url.indexOf("?"));
                    String after = url.substring(url.indexOf("?"), url.length());
                    url = before + sku + after;
                } else {
                    url = url + sku;
                }
                // The URL is saved before the request, so the retry button in the SKU error alert
                // can repeat exactly this lookup.
                pendingLookupUrl = url;
                ActivityUtil.showProgressDialog(getActivity());
                // The progress dialog stays up until mainReceiver or errorReceiver gets the SKU
                // lookup ready or error action and dismisses it.
                ProductManager.getInstance().fetchProductNutrition(url, "application/vnd.examplevendor.grocery-item+json", true);
            }
        }
    }

    /**
     * Handles a failed token post. It dismisses the progress dialog, falls back to the
     * entry-points message when no error is given, and shows a non-cancelable alert. Its OK button
     * clears the OnShop2Grow preference, cancels the cart timer and returns to HomeActivity, the
     * same exit path errorReceiver uses for service URL errors.
     */
    @Override
    public final void onTokenPostError(ErrorMessage errorMessage) {
        ActivityUtil.dismissDialogForActivity(getActivity());
        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.message = this.getString(R.string.message_entryPoints);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(errorMessage.message);
        builder.setCancelable(false);

        builder.setPositiveButton(getString(R.string.alert_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", false).apply();
                        CartManager.getInstance().cancelTimer();
                        ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
                    }
                });

        this.showDialog(builder);
    }

    /**
     * Called directly and from mainReceiver when a token is parsed. If all twelve service URLs
     * checked here are non-blank, the cart summary is requested at once and the error count is set
     * back to 3. Otherwise the URLs are fetched for the selected store, and the service URLs ready
     * broadcast that mainReceiver handles then requests the summary. onResume repeats the same
     * twelve-URL check.
     */
    @Override
    public final void onTokenPosted() {
        if (!DataUtils.isBlank(DataUtils.getServiceUrl("categories")) && !DataUtils.isBlank(DataUtils.getServiceUrl("categories.special")) &&
                !DataUtils.isBlank(DataUtils.getServiceUrl("products.search")) && !DataUtils.isBlank(DataUtils.getServiceUrl("product.sku")) &&
                !DataUtils.isBlank(DataUtils.getServiceUrl("products.suggest")) && !DataUtils.isBlank(DataUtils.getServiceUrl("cart")) &&
                !DataUtils.isBlank(DataUtils.getServiceUrl("cart.merge")) && !DataUtils.isBlank(DataUtils.getServiceUrl("list.past-purchases")) &&
                !DataUtils.isBlank(DataUtils.getServiceUrl("list.lists")) && !DataUtils.isBlank(DataUtils.getServiceUrl("orders")) &&
                !DataUtils.isBlank(DataUtils.getServiceUrl("checkout")) && !DataUtils.isBlank(DataUtils.getServiceUrl("fulfillments"))) {
            CartManager.getInstance().summaryErrorCount = 3;
            ActivityUtil.showProgressDialog(getActivity());
            CartManager.getInstance().requestCartSummary(true);
        } else {
            ActivityUtil.showProgressDialog(getActivity());
            ServicesApiEntryManager.getInstance().fetchServicesUrls(StoreManager.getInstance().selectedStore, true);
        }
    }

    @Override
    public final void openVirtualPantry(Bundle data) {
        // Adds the analytics page name and the BI parameters for this menu to the caller's bundle,
        // which must not be null, and then defers to the base class.
        data.putString("gaPageView", "General/Virtual Pantry");
        data.putString("biParams", "<ShopType>S2G</ShopType><SourceLocation>Sliding Menu</SourceLocation>");
        super.openVirtualPantry(data);
    }

    @Override
    public final void openCoupons(Bundle data) {
        // Same as openVirtualPantry, but with the coupons page name.
        data.putString("gaPageView", "mComm/Coupons");
        data.putString("biParams", "<ShopType>S2G</ShopType><SourceLocation>Sliding Menu</SourceLocation>");
        super.openCoupons(data);
    }

    @Override
    public final void onResume() {

        super.onResume();
        // The header shows the selected store's name, or the generic welcome label when no store
        // is selected.
        TextView storeNameTextView = (TextView) containerView.findViewById(R.id.slidingMenu_welcomeMessage_textView);
        if (StoreManager.getInstance().selectedStore != null) {
            storeNameTextView.setText(StoreManager.getInstance().selectedStore.name);
        }
        else {
            storeNameTextView.setText(resources.getString(R.string.welcome_welcomeLabel_text));
        }

        // Receivers and filters are created only on the first resume and reused after that,
        // because onPause unregisters them without clearing the fields.
        if (mainReceiver == null) {
            mainReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {

                    if (intent.getAction().equals(BusinessConstants.semCreateAuthorizationParsed)) {

                        // A new session token: the links are fetched if any is missing, then the summary.
                        onTokenPosted();

                    } else if (intent.getAction().equals(BusinessConstants.semServiceUrlsReady)) {

                        // Service URLs have arrived, so the chain moves on to the cart summary
                        // with a progress dialog shown.
                        ActivityUtil.showProgressDialog(getActivity());
                        CartManager.getInstance().requestCartSummary(true);

                    } else if (intent.getAction().equals(BusinessConstants.cmCartSummaryReady)) {

                        // Once the summary is in, the cart label is refreshed, the cart timer is
                        // restarted and the progress dialog opened for the request is dismissed.
                        ShoppingMenuFragment.this.isStoreNotSelected();
                        CartManager.getInstance().restartTimer();
                        ActivityUtil.dismissDialogForActivity(getActivity());

                    } else if (intent.getAction().equals(BusinessConstants.pmProductSearchBySkuReady)) {

                        // The product found by SKU is not carried in this bundle; the bundle only
                        // tells ProductDetailsFragmentActivity to show the SKU details.
                        Bundle data = new Bundle();
                        data.putString("ActivityContent", "ProductDetailsBySku");

                        ActivityUtil.dismissDialogForActivity(getActivity());
                        ActivityUtil.launchActivityClearTop(getActivity(), ProductDetailsFragmentActivity.class, false, data, R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            };
        }

        if (errorReceiver == null) {
            errorReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {

                    // A service URL failure ends the session: after OK the OnShop2Grow preference
                    // is cleared, the cart timer is cancelled and HomeActivity is opened.
                    if (intent.getAction().equals(BusinessConstants.semServiceUrlsError)) {

                        ActivityUtil.dismissDialogForActivity(getActivity());
                        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        if (errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.message = ShoppingMenuFragment.this.getString(R.string.message_entryPoints);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(errorMessage.message).setCancelable(false).setPositiveButton(getString(R.string.alert_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int i) {
                                        di.dismiss();
                                        DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", false).apply();
                                        CartManager.getInstance().cancelTimer();
                                        ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), HomeActivity.class, true, R.anim.slide_in_right, R.anim.slide_out_left, true);
                                    }
                                });

                        showDialog(builder);

                    } else if (intent.getAction().equals(BusinessConstants.cmCartSummaryError)) {

                        // The boolean extra decides whether an alert is shown at all. When it is
                        // false, the progress dialog is only dismissed and the failure passes
                        // silently.
                        boolean cartSummaryErrorCounter = intent.getExtras().getBoolean("cartSummaryErrorCounter");
                        ActivityUtil.dismissDialogForActivity(getActivity());

                        if (cartSummaryErrorCounter) {
                            ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                            if (errorMessage == null) {
                                errorMessage = new ErrorMessage();
                                errorMessage.message = ShoppingMenuFragment.this.getString(R.string.message_cartSummaryError);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(errorMessage.message).setCancelable(false).setPositiveButton(getString(R.string.alert_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di, int i) {
                                            di.dismiss();
                                        }
                                    });

                            showDialog(builder);
                        }

                    } else if (intent.getAction().equals(BusinessConstants.pmProductSearchBySkuError)) {

                        ErrorMessage errorMessage;
                        // A missing error code reads as -1, so it takes the generic branch below,
                        // which offers a retry.
                        int errorCode = intent.getIntExtra("Error code", -1);

                        errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
                        ActivityUtil.dismissDialogForActivity(getActivity());
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);

                        // A 404 means no product matched. Its alert puts Cancel on the positive
                        // button, and its negative button starts another scan with request code 0.
                        if (errorCode == 404) {
                            if (errorMessage == null) {
                                errorMessage = new ErrorMessage();
                                errorMessage.message = ShoppingMenuFragment.this.getString(R.string.mcSearchController_noMatchAlert_message);
                            }
                            builder.setMessage(errorMessage.message).setTitle(ShoppingMenuFragment.this.getString(R.string.mcSearchController_noMatchAlert_title))
                                    .setPositiveButton(getString(R.string.alert_cancel), null).setNegativeButton(getString(R.string.mcSearchController_noMatchAlert_scanOtherButton_title),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ShoppingMenuFragment.this.scanCallback.onScanRequested(0);
                                        }
                                    });
                        } else {

                            // Any other error offers OK to retry the lookup stored in
                            // pendingLookupUrl with a new progress dialog, or Cancel to give up.
                            if (errorMessage == null) {
                                errorMessage = new ErrorMessage();
                                errorMessage.message = ShoppingMenuFragment.this.getString(R.string.message_genericConnectionError);
                            }
                            builder.setMessage(errorMessage.message).setPositiveButton(getString(R.string.alert_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            ActivityUtil.showProgressDialog(getActivity());
                                            // Retry uses the lookup URL stored in onActivityResult.
                                            ProductManager.getInstance().fetchProductNutrition(pendingLookupUrl, "application/vnd.examplevendor.grocery-item+json",
                                                    true);
                                        }
                                    }).setNegativeButton(getString(R.string.alert_cancel),
                                    null);
                        }
                        // Goes through showDialog, so this alert is dropped if another dialog is
                        // already on screen.
                        ShoppingMenuFragment.this.showDialog(builder);
                    }
                }
            };
        }

        // Each filter matches exactly one action, and the field names do not all match their
        // actions, so check the action constant before changing a filter.
        if (cartUpdateFilter == null) {
            cartUpdateFilter = new IntentFilter(BusinessConstants.semServiceUrlsReady);
        }
        if (cartErrorFilter == null) {
            cartErrorFilter = new IntentFilter(BusinessConstants.semServiceUrlsError);
        }
        if (clearCartFilter == null) {
            clearCartFilter = new IntentFilter(BusinessConstants.cmCartSummaryReady);
        }
        if (cartSummaryFilter == null) {
            cartSummaryFilter = new IntentFilter(BusinessConstants.cmCartSummaryError);
        }
        if (productDetailsFilter == null) {
            productDetailsFilter = new IntentFilter(BusinessConstants.pmProductSearchBySkuReady);
        }
        if (noMatchFilter == null) {
            noMatchFilter = new IntentFilter(BusinessConstants.pmProductSearchBySkuError);
        }

        // The same receiver is registered once per filter, each registration adding one action.
        // onPause unregisters each receiver once through ActivityUtil, so no action is handled
        // while the fragment is paused.
        getActivity().registerReceiver(mainReceiver, cartUpdateFilter);
        // Unlike the others, this filter is not cached and is built again on each resume.
        getActivity().registerReceiver(mainReceiver, new IntentFilter(BusinessConstants.semCreateAuthorizationParsed));
        getActivity().registerReceiver(mainReceiver, clearCartFilter);
        getActivity().registerReceiver(mainReceiver, productDetailsFilter);
        getActivity().registerReceiver(errorReceiver, cartErrorFilter);
        getActivity().registerReceiver(errorReceiver, cartSummaryFilter);
        getActivity().registerReceiver(errorReceiver, noMatchFilter);

        // The start-up chain and the analytics run only when the host is S2GFeaturedActivity.
        if (getActivity() instanceof S2GFeaturedActivity) {
            // A set authenticated flag is used up here: it is cleared, and this resume makes no
            // requests, so the next resume starts the chain.
            if (ServicesApiEntryManager.getInstance().authenticated) {
                ServicesApiEntryManager.getInstance().authenticated = false;
            } else if (DataUtils.isBlank(DataUtils.getAuthToken("authorization.token"))) {
                ActivityUtil.showProgressDialog(getActivity());
                ServicesApiEntryManager.getInstance().requestAuthorization();
            } else {
                if (!DataUtils.isBlank(DataUtils.getServiceUrl("categories")) && !DataUtils.isBlank(DataUtils.getServiceUrl("categories.special")) &&
                        !DataUtils.isBlank(DataUtils.getServiceUrl("products.search")) && !DataUtils.isBlank(DataUtils.getServiceUrl("product.sku")) &&
                        !DataUtils.isBlank(DataUtils.getServiceUrl("products.suggest")) && !DataUtils.isBlank(DataUtils.getServiceUrl("cart")) &&
                        !DataUtils.isBlank(DataUtils.getServiceUrl("cart.merge")) && !DataUtils.isBlank(DataUtils.getServiceUrl("list.past-purchases")) &&
                        !DataUtils.isBlank(DataUtils.getServiceUrl("list.lists")) && !DataUtils.isBlank(DataUtils.getServiceUrl("orders")) &&
                        !DataUtils.isBlank(DataUtils.getServiceUrl("checkout")) && !DataUtils.isBlank(DataUtils.getServiceUrl("fulfillments"))) {
                    ActivityUtil.showProgressDialog(getActivity());
                    CartManager.getInstance().requestCartSummary(true);
                } else {
                    ActivityUtil.showProgressDialog(getActivity());
                    ServicesApiEntryManager.getInstance().fetchServicesUrls(StoreManager.getInstance().selectedStore, true);
                }
            }
            // The page view and the browse event are logged on every resume in the featured
            // activity, along with the chain ID from configuration.
            Logger.getInstance().logPageView("/mcom/");
            Logger.getInstance().dispatch(new HashMap<String, Object>() {
                {
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/mcom/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getConfigValue("ChainID"));
                }
            });
        }
    }

    @Override
    public final void onPause() {

        // Unregistering here pairs with the registrations in onResume, so broadcasts sent while
        // the fragment is paused do not reach its receivers.
        super.onPause();
        ActivityUtil.unregisterReceiver(getActivity(), mainReceiver);
        ActivityUtil.unregisterReceiver(getActivity(), errorReceiver);
    }

    @Override
    public void onClick(View view) {

        // Base class handling runs first for every click; only the scan and search buttons are
        // handled here.
        super.onClick(view);
        int resourceId = view.getId();
        if (resourceId == R.id.slide_home_btn_scan) {
            // Request code 0 is the only code that onActivityResult accepts for a scan.
            this.scanCallback.onScanRequested(0);
            ((BaseActivity) getActivity()).logCategoryMenuGAEvent("Slideout Navigation", "Scan (Mcomm)");
        } else if (resourceId == R.id.slide_home_row_search_btn) {
            ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), ProductSearch.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
            ((BaseActivity) getActivity()).logCategoryMenuGAEvent("Slideout Navigation", "Search Products");
        }
    }

    /**
     * Shows the built alert only if the tracked dialog is not showing, and then tracks the new
     * one. While an alert is open, every later call is ignored rather than queued.
     */
    private void showDialog(AlertDialog.Builder b) {

        if (!dialog.isShowing()) {
            dialog = b.create();
            dialog.show();
        }
    }

    // Shows the cart summary value next to the cart menu entry
    final void isStoreNotSelected() {

        // Leaves the label as it is unless the cart, its summary and a non-blank subtotal all
        // exist. For example, a subtotal of 12.50 gives the cart text, two spaces, then 12.50.
        // cartLabel must already have been set by the cart row in onCreateView.
        if ((CartManager.getInstance().cart != null) && (CartManager.getInstance().cart.summary != null) && !DataUtils.isBlank(CartManager.getInstance().cart.summary.subtotal)) {
            cartLabel.setText(getString(R.string.panelView_cart_text) + "  " + CartManager.getInstance().cart.summary.subtotal);
        }
    }
}
