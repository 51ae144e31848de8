/*
 * Builds the home quick menu as a vertical list of rows. onCreateView collects
 * GenericMenuItemConfiguration entries, adding the fixed ones always and the optional ones only
 * when a configuration value is non-blank or a feature flag allows it. It then hands the list to
 * BaseMenuFragment, which sorts the resulting items. Each sorted item with an icon becomes a row
 * whose clicks come back to this fragment. The open* overrides add web-analytics and BI extras to
 * the launch bundle before delegating to the base implementation.
 */
package com.altario.p2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.util.DataUtils;

import java.util.ArrayList;

/**
 * Quick Menu Fragment.
 *
 */
public class QuickMenuFragment extends BaseMenuFragment {

    /**
     * Inflating with attachToRoot false returns the LinearLayout root itself, unattached, and the
     * fragment framework attaches the returned view. Rows are appended only after sorting, so the
     * order on screen comes from the base class's sort, not from the order of the adds below.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.p2g_quick_menu, container, false);
        // LayoutParams sizes are in pixels, so the integer resource is used as a raw pixel count:
        // a value of 48 gives 48 px rows whatever the screen density. One instance is shared by
        // every row added below.
        final LayoutParams menuItemParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getInteger(R.integer.nav_bar_height));

        // Full set of menu items available; optional ones depend on the configuration.
        final ArrayList<GenericMenuItemConfiguration> menuItems = new ArrayList<GenericMenuItemConfiguration>();

        // Virtual Pantry
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getConfigValue(
                "VirtualPantryURL"))) {
            // Added only when VirtualPantryURL is non-blank. This entry and the gift-card entry
            // use the constructor without a layout id, unlike the other entries.
            menuItems
                    .add(new GenericMenuItemConfiguration("Home_P2G_VirtualPantryPosition",
                    getString(R.string.homeScreen_virtualPantry_text),
                    R.drawable.brandable_icon_main_virtual_pantry, R.color.branded_quick_menu_icon,
                    MenuEnum.VIRTUAL_PANTRY_ITEM));
        }

        // Coupons
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_CouponsPosition",
                getString(R.string.homeScreen_coupons_text),
                R.drawable.brandable_icon_main_coupons, R.color.branded_quick_menu_icon,
                MenuEnum.COUPONS_ITEM, R.id.home_coupons_relativeLayout));

        // Rewards (Your Points)
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_RewardsPosition",
                getString(R.string.homeScreen_rewards_text),
                R.drawable.brandable_icon_main_your_points, R.color.brookshires_yourpoints_icon,
                MenuEnum.YOUR_POINTS_ITEM, R.id.home_yourpoints_relativeLayout));

        // Specials
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getConfigValue(
                "CircularServiceURL"))) {
            // Weekly specials appear only when CircularServiceURL is configured; otherwise the
            // sort works on one fewer entry.
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_CircularsPosition",
                    getString(R.string.homeScreen_specials_text),
                    R.drawable.brandable_icon_main_weekly_ad, R.color.branded_quick_menu_icon,
                    MenuEnum.SPECIAL_ITEM, R.id.home_weeklyAd_relativeLayout));
        }

        // Recipes
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_RecipesPosition",
                getString(R.string.homeScreen_recipes_text),
                R.drawable.brandable_icon_main_recipes, R.color.branded_quick_menu_icon,
                MenuEnum.RECIPES_ITEM, R.id.home_recipes_relativeLayout));

        // Gift Cards
        if (!DataUtils.isBlank(ConfigurationManager.getInstance()
                .getConfigValue("GiftCardsURL"))) {
            // Gated on GiftCardsURL, and, like virtual pantry, passes no layout id.
            menuItems
                    .add(new GenericMenuItemConfiguration("Home_P2G_GiftCards",
                    getString(R.string.homeScreen_giftCards_text),
                    R.drawable.brandable_icon_main_gift_cards, R.color.branded_quick_menu_icon,
                    MenuEnum.GIFT_CARDS_ITEM));
        }

        // Shopping List
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_ShoppingListPosition",
                getString(R.string.homeScreen_shoppingList_test_simple),
                R.drawable.brandable_icon_main_shopping_list, R.color.branded_quick_menu_icon,
                MenuEnum.SHOPPING_LIST_ITEM, R.id.home_shoppingList_relativeLayout));

        // Store locator
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_StoreLocatorPosition",
                getString(R.string.homeScreen_locator_text),
                R.drawable.brandable_icon_quickmenu_store_locator, R.color.branded_quick_menu_icon,
                MenuEnum.LOCATOR_ITEM, R.id.home_storeLocator_relativeLayout));

        // Facebook
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_FacebookPosition",
                getString(R.string.homeScreen_facebook_text),
                R.drawable.brandable_icon_main_facebook, R.color.branded_quick_menu_icon,
                MenuEnum.FACEBOOK_LIKE_ITEM, R.id.home_facebook_relativeLayout));

        // Pharmacy
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getConfigValue(
                "PharmacyIntentName"))) {
            // The pharmacy row needs a non-blank PharmacyIntentName.
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_PharmacyPosition",
                    getString(R.string.homeScreen_pharmacy_text),
                    R.drawable.brandable_icon_main_pharmacy, R.color.branded_quick_menu_icon,
                    MenuEnum.PHARMACY_ITEM, R.id.home_pharmacy_relativeLayout));
        }

        // Deli
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getConfigValue(
                "DeliIntentName"))) {
            // The deli label is read from configuration rather than from a string resource, so the
            // row text is whatever DeliLabel holds.
            final String deliLabel = ConfigurationManager.getInstance().getConfigValue(
                    "DeliLabel");
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_DeliPosition",
                    deliLabel,
                    R.drawable.brandable_icon_main_order_deli, R.color.branded_quick_menu_icon,
                    MenuEnum.DELI_ITEM, R.id.slidingMenu_deli_relativeLayout));
        }

        // ScanTo List
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_ScanToListPosition",
                getString(R.string.homeScreen_scanToList_text),
                R.drawable.brandable_icon_main_scan_to_list, R.color.branded_quick_menu_icon,
                MenuEnum.SCAN_TO_LIST_ITEM, R.id.home_scan_relativeLayout));

        // Calendar Of Events
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getConfigValue(
                "CalendarOfEventsURL"))) {
            // Needs CalendarOfEventsURL, and tints its icon with the branded action-button color
            // instead of the quick-menu icon color.
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_CalendarOfEvents",
                    getString(R.string.homeScreen_calendarOfEvents_text),
                    R.drawable.brandable_icon_main_calendar_of_events, R.color.branded_button_action,
                    MenuEnum.CALENDAR_OF_EVENTS_ITEM, R.id.home_calendarOfEvents_relativeLayout));
        }

        // Foursquare
        if (ConfigurationManager.getInstance().isFeatureEnabled(
                "FeatureFoursquareEnabled")) {
            // Unlike the URL-gated items, this one is switched on by an enabled feature flag.
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_FourSquarePosition",
                    getString(R.string.homeScreen_foursquare_text),
                    R.drawable.brandable_icon_main_foursquare, R.color.branded_quick_menu_icon,
                    MenuEnum.FOURSQUARE_ITEM, R.id.home_foursquare_relativeLayout));
        }

        // Shop online
        if (!ConfigurationManager.getInstance().isFeatureEnabled(
                "DisableS2G")) {
            // The check is negated: shop online is shown by default and hidden only when the
            // DisableS2G feature is enabled. It also uses its own cart icon color.
            menuItems.add(new GenericMenuItemConfiguration("Home_P2G_ShopOnlinePosition",
                    getString(R.string.homeScreen_shop2G_text),
                    R.drawable.brandable_icon_slider_s2g_cart,
                    R.color.branded_quick_menu_cart_icon,
                    MenuEnum.S2G_ITEM, R.id.home_fromHome_relativeLayout));
        }

        // Thank You Card
        menuItems.add(new GenericMenuItemConfiguration("Home_P2G_BarcodePosition",
                getString(R.string.homeScreen_barcode_text),
                R.drawable.brandable_icon_main_price_plus_club_card, R.color.branded_quick_menu_icon,
                MenuEnum.TY_CARD_ITEM, R.id.myThankYouCard_relativeLayout));


        // The configurations must be handed to the base class before sorting, because sorting
        // works on the base class's menuItems rather than on the local configuration list.
        super.setMenuItems(menuItems);

        // The loop below reads this.menuItems after this call, so whatever order the sort leaves
        // there becomes the display order.
        super.sortMenuItems(this.menuItems);

        // Only items with an icon get a row.
        for (final GenericMenuItem item : this.menuItems) {
            // 0 is never a valid Android resource id, so it marks an item without an icon. Such an
            // item gets no row and no entry in menuViews.
            if (item.iconResId != 0) {
                // The row view is built by the base class, with black passed as its color.
                final View view = createMenuRow(item, inflater, Color.BLACK);

                // This fragment is the listener for every row, so taps reach the onClick it
                // inherits.
                view.setOnClickListener(this);
                layout.addView(view, menuItemParams);
                // menuViews follows the rows actually added, not this.menuItems. If the second of
                // three items has no icon, menuViews holds two views, for items 0 and 2.
                menuViews.add(view);
            }
        }

        return layout;
    }

    /**
     * Unlike the other overrides, the BI source goes under its own SourceLocation key as a
     * Serializable String rather than inside biParams. No page-view name is added.
     */
    @Override
    public final void openGiftCards(final Bundle bundle) {
        // Additional info for BI
        bundle.putSerializable("SourceLocation",
                "<SourceLocation>Home Menu</SourceLocation>");

        // Extras are put first so the base implementation receives them in the same bundle it uses
        // to open the screen.
        super.openGiftCards(bundle);
    }

    /**
     * Tags the launch with a page-view name and a BI fragment that marks a P2G shop type opened
     * from the home menu, then lets the base class open the screen with that bundle.
     */
    @Override
    public final void openVirtualPantry(final Bundle bundle) {
        // Additional info for web analytics
        bundle.putString("gaPageView", "mComm/Virtual Pantry");

        // Additional info for BI
        bundle.putString("biParams",
                "<ShopType>P2G</ShopType>"
                        + "<SourceLocation>Home Menu</SourceLocation>");

        super.openVirtualPantry(bundle);
    }

    /**
     * Same pair of extras as openVirtualPantry, with the coupons page name.
     */
    @Override
    public final void openCoupons(final Bundle bundle) {
        // Additional info for web analytics
        bundle.putString("gaPageView", "Planning/Coupons");

        // Additional info for BI
        bundle.putString("biParams",
                "<ShopType>P2G</ShopType>"
                        + "<SourceLocation>Home Menu</SourceLocation>");

        super.openCoupons(bundle);
    }

    /**
     * biParams joins three XML elements. The first holds the deli intent name inside CDATA, so
     * characters such as & or < need no escaping; the others hold the source location and the
     * chain id. With DeliIntentName abc and ChainID 7 it becomes
     * <URL><![CDATA[abc]]></URL><SourceLocation>Home Menu</SourceLocation><ChainID>7</ChainID>.
     */
    @Override
    public final void openDeli(final Bundle bundle) {
        // Additional info for BI
        final StringBuilder biParams = new StringBuilder();
        final String url = ConfigurationManager.getInstance().getConfigValue(
                "DeliIntentName");
        final String chainId = ConfigurationManager.getInstance().getConfigValueText(
                "ChainID");

        // String.format writes a null argument as the text null, so an unset value still yields
        // the element with that text.
        biParams.append(String.format("<URL><![CDATA[%s]]></URL>", url))
            .append("<SourceLocation>Home Menu</SourceLocation>")
                .append(String.format("<ChainID>%s</ChainID>", chainId));
        bundle.putString("biParams", biParams.toString());

        super.openDeli(bundle);
    }
}
