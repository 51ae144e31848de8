/*
 * Builds and drives a navigation menu of configurable entries. setMenuItems turns configuration
 * entries, each with a semicolon-separated setting, into GenericMenuItem objects. sortMenuItems
 * orders them, and createMenuRow inflates a row view tagged with its item. A tap reaches onClick,
 * which clears pending navigation state held in several manager singletons. It then either closes
 * the drawer for the already selected entry or passes the entry's type to navigateToMenuItem,
 * which launches an activity, another app, a store listing or a dialog, or asks for sign-in or
 * store selection first. onResume relabels or hides the sign-in row once the user is signed in or
 * the OnShop2Grow preference is set, and can replay a pending S2G tap.
 */
package com.altario.common.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.Category;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.common.activities.BaseActivity;
import com.altario.common.activities.NavigationActivity;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.activities.AboutActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.ClippedCouponsActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.FsnBarcodeActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.MyMixxActivity;
import com.altario.p2g.activities.ReceiptListingActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RewardsPointsActivity;
import com.altario.p2g.activities.ShoppingListActivity;
import com.altario.p2g.activities.callback.ScanNavigationCallback;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.p2g.business.UserManager;
import com.altario.s2g.activities.Cart;
import com.altario.s2g.activities.CategoriesBrowse;
import com.altario.s2g.activities.Lists;
import com.altario.s2g.activities.OrderListing;
import com.altario.s2g.activities.ProductListing;
import com.altario.s2g.activities.ProductSearch;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.activities.StoreInformationActivity;
import com.altario.s2g.activities.StoreLocator;
import com.altario.s2g.activities.UserDefined;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.util.ActivityUtil;
import com.altario.util.BrowserUtils;
import com.altario.util.DataUtils;
import com.altario.util.TintUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The host activity must implement ScanNavigationCallback. Several branches also cast it to
 * BaseActivity or NavigationActivity, which throws ClassCastException if the host is not of that
 * type.
 */
public class BaseMenuFragment extends Fragment implements View.OnClickListener {

    public ConfigurationManager configurationManager = ConfigurationManager.getInstance();
    /**
     * App preferences used as persistent state across taps: OnShop2Grow, S2GAlertMessageCounter,
     * UserFSN, StoreId and PseudoStoreId are read or written here. The field is set when the
     * fragment object is constructed, before onAttach.
     */
    final SharedPreferences sharedPreferences = DataUtils.getAppPreferences();
    public LayoutInflater layoutInflater;
    /**
     * Set in onAttach; createMenuRow and the S2G branch read this field, so they need the fragment
     * attached first.
     */
    public Resources resources;
    /**
     * Replaced as a whole by each setMenuItems call and kept in configuration order; sorting is a
     * separate step.
     */
    public List<GenericMenuItem> menuItems;
    /**
     * Starts empty in onCreate. onResume only inspects rows held here, and each must be tagged
     * with a GenericMenuItem as createMenuRow does, because onResume casts the tag and reads its
     * type.
     */
    public List<View> menuViews;
    public View containerView;
    public View contentView;
    /**
     * Set in onAttach and non-null afterwards; requestScan forwards both scan entries to it.
     */
    public ScanNavigationCallback scanCallback;
    /**
     * Entry that launched the host activity; onClick closes the drawer instead of navigating when
     * this entry is tapped again.
     */
    private MenuEnum selectedMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        resources = getResources();
        // Attaching to an activity without the callback fails at once with IllegalStateException,
        // so scanCallback is never null once attached.
        if(activity instanceof ScanNavigationCallback) {
            scanCallback = (ScanNavigationCallback) activity;
        }
        else {
            throw new IllegalStateException("you must implement ScanNavigationCallback to attach this Fragment to your Activity.");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuViews = new ArrayList<>();
        // Reads the same "Menu Item Clicked" key that navigateToMenuItem puts in the bundle it
        // passes on; the value is null when the launching intent has no such extra. getActivity()
        // is non-null here because onCreate follows onAttach.
        selectedMenu = (MenuEnum) getActivity().getIntent().getSerializableExtra("Menu Item Clicked");
    }

    /**
     * Builds a menu item from static configuration plus a setting string. label comes from the
     * configuration's url field, menuId from position and level from titleResId; getIconDrawable
     * later treats level as a color resource id for tinting.
     */
    public static GenericMenuItem parseMenuItem(String menuConfig, GenericMenuItemConfiguration configurationItem)
    {
        GenericMenuItem item = new GenericMenuItem();
        item.label = configurationItem.url;
        item.iconResId = configurationItem.iconResId;
        item.type = configurationItem.type;
        item.menuId = configurationItem.position;
        item.level = configurationItem.titleResId;

        // menuConfig is "sortOrder;displayOrder;selected;enabled"
        if(!DataUtils.isBlank(menuConfig)) {
            // A blank setting skips parsing and leaves sortOrder, displayOrder, selected and
            // enabled as a new GenericMenuItem has them. StringTokenizer drops empty tokens, so
            // "3;;1" yields only two tokens and 1 lands in displayOrder, not selected.
            StringTokenizer st = new StringTokenizer(menuConfig, ";");
            int i = 0;
            while (st.hasMoreTokens()) {
                String val = st.nextToken();

                // Token position picks the field: "3;1;0;1" gives sortOrder 3, displayOrder 1,
                // selected left unset and enabled true. Tokens after the fourth are counted but
                // ignored, and a non-numeric token throws NumberFormatException out of this
                // method.
                switch (i) {
                    case 0:
                        item.sortOrder = Integer.parseInt(val);
                        break;
                    case 1:
                        item.displayOrder = Integer.parseInt(val);
                        break;
                    case 2:
                        // Only the value 1 sets a flag; any other number leaves it as it was, so
                        // parsing never turns a flag off.
                        if (Integer.parseInt(val) == 1) {
                            item.selected = true;
                        }
                        break;
                    case 3:
                        if (Integer.parseInt(val) == 1) {
                            item.enabled = true;
                        }
                        break;
                }
                i++;
            }
        }

        return item;
    }

    /**
     * Inflates one row for menuItem and tags it with the item, which onClick and onResume read
     * back via getTag. The view id becomes menuId, the configuration position. Rows are inflated
     * with a null parent, so the caller must add them to a layout.
     */
    final public View createMenuRow(GenericMenuItem menuItem, LayoutInflater layoutInflater, int menuTextColor) {

        View view;
        // The scan-and-search row wires both its scan button and its search field to this
        // fragment's onClick and shows only an icon, with no label.
        if(menuItem.type == MenuEnum.SCAN_AND_SEARCH_BUTTON) {
            view = layoutInflater.inflate(R.layout.s2g_slide_scan_and_search_row, null);
            ImageButton scanButton = (ImageButton) view.findViewById(R.id.slide_home_btn_scan);
            EditText searchButton = (EditText) view.findViewById(R.id.slide_home_row_search_btn);
            scanButton.setOnClickListener(this);
            searchButton.setOnClickListener(this);

            scanButton.setImageDrawable(getIconDrawable(menuItem));
        } else {
            // Other types use the standard drawer row with a tinted icon and a label that
            // Html.fromHtml renders from markup in the configured text.
            view = layoutInflater.inflate(R.layout.common_item_drawer, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.slide_menu_entry_image);
            imageView.setImageDrawable(getIconDrawable(menuItem));

            TextView textView = ((TextView) view.findViewById(R.id.slide_menu_entry_text));
            textView.setText(Html.fromHtml(menuItem.label));
            textView.setTextColor(menuTextColor);

            // Enabled items get the icon shifted right by the divider margin dimension; items not
            // enabled by parseMenuItem keep the layout's own margin.
            if(menuItem.enabled) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                params.leftMargin = resources.getDimensionPixelSize(R.dimen.menu_row_divider_marginLeft);
                imageView.setLayoutParams(params);
            }
        }

        view.setTag(menuItem);
        view.setId(menuItem.menuId);

        return view;
    }

    /**
     * Loads the icon with the activity theme and tints it with the color resource held in level
     * when TintUtils.hasTint accepts that id; otherwise the drawable is returned as loaded. This
     * getDrawable overload needs API level 21.
     */
    private Drawable getIconDrawable(GenericMenuItem menuItem) {
        Resources resources = getResources();
        Drawable drawable = resources.getDrawable(menuItem.iconResId, getActivity().getTheme());

        if(TintUtils.hasTint(resources, menuItem.level)) {
            return TintUtils.tintDrawable(drawable, resources.getColor(menuItem.level));
        }
        else return drawable;
    }

    /**
     * Dispatches on the entry type. Every branch gets the same bundle, pre-filled with the type
     * under "Menu Item Clicked", the key onCreate reads from the activity intent; some branches
     * add keys before launching. Types without a case do nothing, and a null type throws
     * NullPointerException at the switch.
     */
    final public void navigateToMenuItem(MenuEnum menuItem) {
        final Bundle args = new Bundle();
        args.putSerializable("Menu Item Clicked", menuItem);
        switch (menuItem) {
            case HOME_ITEM:
                ActivityUtil.launchActivityClearTop(getActivity(), HomeActivity.class, true, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case S2G_HOME_ITEM:
                ActivityUtil.launchActivityClearTop(getActivity(), S2GFeaturedActivity.class, false,
                        args, R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;

            case CIRCULAR_PAGE_VIEW_ITEM:
                ActivityUtil.launchActivityClearTop(getActivity(), CircularPageViewActivity.class, true,
                        args, R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case LOCATOR_ITEM:
                ActivityUtil.launchActivityClearTop(getActivity(), StoreLocator.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            // Delegates to the host NavigationActivity, which checks whether the target can open.
            // The same call serves clipped coupons and MY_MIXX with other target classes.
            case SHOPPING_LIST_ITEM:
                ((NavigationActivity) getActivity()).checkShoppingListAvailability(ShoppingListActivity.class);
                break;

            case SEARCH:
                ActivityUtil.launchActivityClearTop(getActivity(), ProductSearch.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case SPECIAL_ITEM:
                // Records the target in StoreManager.serviceClass before showing the store alert;
                // the next onClick resets that field to null.
                if (isStoreNotSelected()) {
                    StoreManager.getInstance().serviceClass = CircularPageViewActivity.class;
                    ((BaseActivity) getActivity()).showPleaseSelectStoreAlert();
                } else {
                    ActivityUtil.launchActivityClearTop(getActivity(), CircularPageViewActivity.class, false,
                            args, R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case CART:
                args.putString("ActivityStartMode", "FromSlideMenu");
                ActivityUtil.launchActivityClearTop(getActivity(), Cart.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case MY_LISTS:
                ActivityUtil.launchActivityClearTop(getActivity(), Lists.class, false, args,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;

            case BROWSE_SPECIALS:
                args.putString("ActivityContent", "CategoriesSpecials");
                ActivityUtil.launchActivityClearTop(getActivity(), CategoriesBrowse.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case BROWSE_CATEGORIES:
                args.putString("ActivityContent", "Categories");
                ActivityUtil.launchActivityClearTop(getActivity(), CategoriesBrowse.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case CANT_FIND_IT:
                ActivityUtil.launchActivityClearTop(getActivity(), UserDefined.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case PAST_PURCHASES:
                // Resets the shared selected category to a new empty Category before the listing
                // opens with the past-purchases URL and content type.
                CategoryManager.getInstance().selectedCategory = new Category();
                args.putString("Url",
                        DataUtils.getServiceUrl("list.past-purchases"));
                args.putString("ActivityContent", "PastPurchases");
                ActivityUtil.launchActivityClearTop(getActivity(), ProductListing.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case STORE_INFO:
                ActivityUtil.launchActivityClearTop(getActivity(), StoreInformationActivity.class, false,
                        args, R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;

            case ORDERS:
                ActivityUtil.launchActivityClearTop(getActivity(), OrderListing.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case COUPONS_ITEM:
                openCoupons(args);
                break;

            case CLIPPED_COUPONS:
                ((NavigationActivity) getActivity()).checkShoppingListAvailability(ClippedCouponsActivity.class);
                break;

            case RECIPES_ITEM:
                args.putInt("SCREEN_ID", 1);
                ActivityUtil.launchActivityClearTop(getActivity(), RecipesCategoriesActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            // Both scan entries go through requestScan, which passes -1 to the host callback.
            case SCAN_TO_LIST_ITEM:
                requestScan();
                break;

            case QR_CODE_READER_ITEM:
                requestScan();
                break;

            case BLOG_ITEM:
                Logger.getInstance().logPageView("/general/blog/");
                args.putSerializable("browser.Page", BrowserEnum.MARKET_MIXX);
                // The blog page opens with launchActivityWithBundle, not the clear-top launcher
                // the other browser pages use.
                ActivityUtil.launchActivityWithBundle(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case VIRTUAL_PANTRY_ITEM:
                openVirtualPantry(args);
                break;

            case DELI_ITEM:
                openDeli(args);
                break;

            case CALENDAR_OF_EVENTS_ITEM:
                args.putSerializable("browser.Page", BrowserEnum.CALENDAR_OF_EVENTS_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case TELL_FRIEND:
                Logger.getInstance().logPageView("/general/TellAFriend/");
                // Builds an email intent. The subject is formatted from the chain name. The HTML
                // body is formatted from the chain name, the chain name again, the AppStoreLink
                // property and the chain name once more, in that argument order.
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.more_friendEmail_title),
                              getString(R.string.retailerConfig_chainName)));


                Email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(getString(R.string.more_friendEmail_body),
                        getString(R.string.retailerConfig_chainName),
                        getString(R.string.retailerConfig_chainName),
                        ConfigurationManager.getInstance().getProperty("AppStoreLink"),
                        getString(R.string.retailerConfig_chainName))));

                // startActivity throws ActivityNotFoundException when nothing handles the intent,
                // so handlers are queried first and an alert is shown when there are none.
                PackageManager pm = getActivity().getPackageManager();
                List<ResolveInfo> emailClient = pm.queryIntentActivities(Email, 0);

                if (!emailClient.isEmpty()) {
                    startActivity(Email);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.message_131);
                    builder.setPositiveButton(R.string.alert_ok, null);
                    builder.show();
                }
                break;

            case YOUR_POINTS_ITEM:
                // Signed-out users get the sign-in alert, with RewardsPointsActivity recorded as
                // the StoreManager target.
                if (!SignInManager.getInstance().isSignedIn()) {
                    StoreManager.getInstance().serviceClass = RewardsPointsActivity.class;
                    ((BaseActivity) getActivity()).showSignInMessageAlert(false, getString(R.string.signInAlert_shoppingList_noStore), true);
                } else {
                    ActivityUtil.launchActivityClearTop(getActivity(), RewardsPointsActivity.class, false,
                            args, R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case FACEBOOK_LIKE_ITEM:
                args.putSerializable("browser.Page", BrowserEnum.FACEBOOK_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case TWITTER_ITEM:
                args.putSerializable("browser.Page", BrowserEnum.TWITTER_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case INSTAGRAM_ITEM:
                Logger.getInstance().logPageView("/general/Instagram/");
                // Double-brace initialisation creates an anonymous HashMap subclass holding the
                // event id, screen name and chain id. The same pattern repeats for the other
                // social entries and in openDeli.
                Logger.getInstance().dispatch(new HashMap<String, Object>(){{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/Instagram/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                args.putSerializable("browser.Page", BrowserEnum.INSTAGRAM_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case ABOUT_ITEM:
                ActivityUtil.launchActivityClearTop(getActivity(), AboutActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case TY_CARD_ITEM:
                // A non-blank UserFSN preference opens the card screen directly. Otherwise
                // FsnBarcodeActivity is recorded in SignInManager.menuClass before the sign-in
                // alert.
                if (!DataUtils.isBlank(sharedPreferences.getString("UserFSN", ""))) {
                    ActivityUtil.launchActivityClearTop(getActivity(), FsnBarcodeActivity.class, false,
                            args, R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    SignInManager.getInstance().menuClass = FsnBarcodeActivity.class;
                    ((BaseActivity)getActivity()).showSignInMessageAlert(false, getString(R.string.signInAlert_card), false);
                }
                break;

            case PINTEREST_ITEM:
                Logger.getInstance().logPageView("/general/pinterest/");
                Logger.getInstance().dispatch(new HashMap<String, Object>(){{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/pinterest/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                args.putSerializable("browser.Page", BrowserEnum.PINTEREST_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case FOURSQUARE_ITEM:
                Logger.getInstance().logPageView("/general/foursquare/");
                Logger.getInstance().dispatch(new HashMap<String, Object>(){{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/foursquare/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                // getLaunchIntentForPackage returns null when the package is not installed, so the
                // package's store listing opens instead.
                Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.joelapenna.foursquared");
                if (i == null) {
                    BrowserUtils.openPlayStoreListing(getActivity(), "com.joelapenna.foursquared");
                } else{
                    startActivity(i);
                }
                break;

            case YOUTUBE_ITEM:
                Logger.getInstance().logPageView("/general/youtube/");
                Logger.getInstance().dispatch(new HashMap<String, Object>(){{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/youtube/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                args.putSerializable("browser.Page", BrowserEnum.YOUTUBE_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case PHARMACY_ITEM:
                Logger.getInstance().logPageView("/general/RX/");
                Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/RX/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                // The package name comes from the PharmacyIntentName property. If launching throws
                // ActivityNotFoundException, the error is only printed and the tap has no visible
                // effect.
                Intent intent1 = getActivity().getPackageManager().getLaunchIntentForPackage(ConfigurationManager.getInstance().getProperty("PharmacyIntentName"));
                if (intent1 == null) {
                    BrowserUtils.openPlayStoreListing(getActivity(), ConfigurationManager.getInstance().getProperty("PharmacyIntentName"));
                } else{
                    try{
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case WRITE_A_REVIEW:
                Logger.getInstance().logPageView("/general/WriteaReview/");
                Logger.getInstance().dispatch(new HashMap<String, Object>(){{
                    put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                    put("KeyLotameScreenName", "/general/WriteaReview/");
                    put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
                }});
                // Opens the store listing for this app's own package.
                BrowserUtils.openPlayStoreListing(getActivity(), getActivity().getPackageName());
                break;

            case EDIT_PREFERENCES_ITEM:
                Logger.getInstance().logPageView("/general/EditPreferences/");
                args.putSerializable("browser.Page", BrowserEnum.EDIT_PREFERENCES_ITEM);
                ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case MY_MIXX:
                ((NavigationActivity) getActivity()).checkShoppingListAvailability(MyMixxActivity.class);
                break;

            case S2G_ITEM:
                // Set before the branch chain, so every S2G outcome leaves HomeActivity as the
                // StoreManager target.
                StoreManager.getInstance().serviceClass = HomeActivity.class;
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Dialogs built on this builder can only be closed with their buttons, not with
                // the back key.
                builder.setCancelable(false);
                // The checks run in a fixed order: sign-in with no store, sign-in with a store,
                // store selection, sister-store switch, store locator, first-visits confirmation,
                // then a direct launch. selectedStore is dereferenced only after
                // isStoreNotSelected has returned false.
                boolean needsSignIn = isStoreNotSelected() && !SignInManager.getInstance().isSignedIn();
                if(needsSignIn) {
                    // onResume reads this value to replay an S2G tap while the host is
                    // HomeActivity.
                    SignInManager.getInstance().menu = MenuEnum.S2G_ITEM;
                    ((BaseActivity) getActivity()).showSignInMessageAlert(false,
                        resources.getString(R.string.signInAlert_shoppingList_noStore), true);

                }
                else if (!SignInManager.getInstance().isSignedIn()) {
                    SignInManager.getInstance().menu = MenuEnum.S2G_ITEM;
                    ((BaseActivity) getActivity()).showSignInMessageAlert(false,
                       resources.getString(R.string.signInAlert_shoppingList_withStore), false);
                }
                else if (isStoreNotSelected()) {
                    ((BaseActivity) getActivity()).showPleaseSelectStoreAlert();
                }
                else if (!StoreManager.getInstance().selectedStore.isShop2Gro && StoreManager.getInstance().selectedStore.isSisterStore) {
                    // The sister store's name fills both placeholders of the change-store message.
                    final String tempMessage = String.format(getString(R.string.message_sisterStoreChange),
                            StoreManager.getInstance().getSisterStore().name,
                            StoreManager.getInstance().getSisterStore().name);
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On Yes, the current store's ids are written before selectStore
                            // switches to the sister store. The preferences therefore keep the ids
                            // of the store that was selected when the dialog opened.
                            SharedPreferences.Editor sharedEditor = sharedPreferences.edit();
                            sharedEditor.putBoolean("OnShop2Grow", true);
                            sharedEditor.putString("PseudoStoreId",
                                    StoreManager.getInstance().selectedStore.pseudoStoreId);
                            sharedEditor.putString("StoreId",
                                    StoreManager.getInstance().selectedStore.storeId);
                            sharedEditor.apply();
                            if (StoreManager.getInstance().getSisterStore() != null) {
                                StoreManager.getInstance().selectStore(StoreManager.getInstance().
                                        getSisterStore());
                            }
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("menuVisible", true);
                            ActivityUtil.launchActivityClearTop(getActivity(),
                                    S2GFeaturedActivity.class, false, bundle,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    };
                    builder.setMessage(tempMessage)
                            .setPositiveButton(resources.getString(R.string.alert_yes), listener)
                            .setNegativeButton(resources.getString(R.string.alert_no), null);
                    builder.show();
                }
                else if (!StoreManager.getInstance().selectedStore.isShop2Gro) {
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing the store locator records S2G_ITEM in SignInManager.menu
                            // before the locator opens.
                            SignInManager.getInstance().menu = MenuEnum.S2G_ITEM;
                            ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(),
                                    StoreLocator.class, false, R.anim.slide_in_right,
                                    R.anim.slide_out_left, true);
                        }
                    };
                    builder.setMessage(getString(R.string.message_storeDoesntSupportS2G))
                            .setPositiveButton(resources.getString(R.string.alert_storeLocator), listener)
                            .setNegativeButton(resources.getString(R.string.alert_cancel), null);
                    builder.show();
                }
                // The confirmation alert is shown on the first five visits only
                else if (sharedPreferences.getInt("S2GAlertMessageCounter", 0) <= 4) {
                    // The counter rises each time the dialog is shown, whatever the answer. A
                    // stored 4 shows the dialog and saves 5, and the next tap, reading 5, launches
                    // directly.
                    int counter = sharedPreferences.getInt("S2GAlertMessageCounter", 0);
                    sharedPreferences.edit().putInt("S2GAlertMessageCounter",counter + 1).apply();
                    final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sharedPreferences.edit().putBoolean("OnShop2Grow", true).apply();
                            final Bundle bundle = new Bundle();
                            bundle.putBoolean("menuVisible", true);
                            ActivityUtil.launchActivityClearTop(getActivity(),
                                    S2GFeaturedActivity.class, false, bundle,
                                    R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    };
                    builder.setMessage(getString(R.string.message_enterS2GSection))
                            .setPositiveButton(resources.getString(R.string.alert_yes), listener)
                            .setNegativeButton(resources.getString(R.string.alert_no), null);
                    builder.show();
                }
                else {
                    // Past the confirmation limit, the flag is set and the S2G screen opens with
                    // menuVisible true in the shared bundle.
                    sharedPreferences.edit().putBoolean("OnShop2Grow", true).apply();
                    args.putBoolean("menuVisible", true);
                    ActivityUtil.launchActivityClearTop(getActivity(),
                            S2GFeaturedActivity.class, false, args,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case SIGN_IN_ITEM:
                if (!SignInManager.getInstance().isSignedIn()) {
                    // When not signed in, the sign-in entry is recorded and requiresSignIn is set
                    // before launchSignIn is called with a null argument.
                    SignInManager.getInstance().menu = MenuEnum.SIGN_IN_ITEM;
                    SignInManager.getInstance().requiresSignIn = true;
                    ((BaseActivity) getActivity()).launchSignIn(null);
                } else {
                    // A signed-in tap signs the user out: the session is reset and the user goes
                    // home, opened as the home entry so that its Sign In entry works there.
                    UserManager.getInstance().resetSession();
                    args.putSerializable("Menu Item Clicked", MenuEnum.HOME_ITEM);
                    ActivityUtil.launchActivityClearTop(getActivity(), HomeActivity.class, false, args,
                            R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case MAIN_MENU:
                ((BaseActivity) getActivity()).showP2GNavigationAlert();
                break;

            case GIFT_CARDS_ITEM:
                openGiftCards(args);
                break;

            case RECEIPT_ITEM:
                // Signed-in users go through the NavigationActivity drawer launcher. Others get
                // ReceiptListingActivity recorded in SignInManager.menuClass and a sign-in alert
                // whose first argument is true, unlike the other sign-in alerts here.
                if (SignInManager.getInstance().isSignedIn()) {
                    ((NavigationActivity) getActivity()).launchActivityFromDrawer(ReceiptListingActivity.class);
                } else {
                    SignInManager.getInstance().menuClass = ReceiptListingActivity.class;
                    ((BaseActivity) getActivity()).showSignInMessageAlert(true,
                                                    getString(R.string.signInAlert_receipts), false);
                }
                break;
        }
    }

    /**
     * Looks up each configuration entry's setting by its label and parses it with parseMenuItem.
     * Items keep configuration order; sortMenuItems or SortOrderComparator reorders them.
     */
    public void setMenuItems(ArrayList<GenericMenuItemConfiguration> configurationItems) {
        menuItems = new ArrayList<>();
        for(final GenericMenuItemConfiguration configurationItem : configurationItems ) {
            String menuConfig = configurationManager.getSetting(configurationItem.label);
            GenericMenuItem item = parseMenuItem(menuConfig, configurationItem);
            menuItems.add(item);
        }
    }

    /**
     * Sorts the list in place by displayOrder, lowest first. Collections.sort is stable, so
     * displayOrders 2, 1, 2 end up as 1, 2, 2, with the two 2s in their original order.
     * SortOrderComparator orders by sortOrder instead.
     */
    final public void sortMenuItems(List<GenericMenuItem> menuItemList) {
        Collections.sort(menuItemList, new Comparator<GenericMenuItem>() {
            @Override
            public int compare(GenericMenuItem lhs, GenericMenuItem rhs) {
                // Returns 0 when both items share the same displayOrder.
                return (lhs.displayOrder < rhs.displayOrder) ? -1 : ((lhs.displayOrder > rhs.displayOrder) ? 1 : 0);
            }
        });
    }

    /**
     * Reads the selection live from StoreManager on each call.
     */
    private static boolean isStoreNotSelected() {
        return StoreManager.getInstance().selectedStore == null;
    }

    /**
     * Adds the browser page key to the caller's bundle, so that bundle is changed for the caller
     * too.
     */
    public void openGiftCards(final Bundle args) {
        args.putSerializable("browser.Page", BrowserEnum.GIFT_CARD_ITEM);
        ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openVirtualPantry(final Bundle args) {
        args.putSerializable("browser.Page", BrowserEnum.VIRTUAL_PANTRY_ITEM);
        ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false, args,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing or empty CouponsURL property opens
     * the native coupon listing. The browser page key is added either way.
     */
    public void openCoupons(final Bundle args) {
        args.putSerializable("browser.Page", BrowserEnum.COUPONS_ITEM);
        if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getProperty("CouponsURL"))) {
            ActivityUtil.launchActivityClearTop(getActivity(), BrowserActivity.class, false,
                    args, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        else {
            ActivityUtil.launchActivityClearTop(getActivity(), CouponListingActivity.class, false,
                    args, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void openDeli(final Bundle args) {
        Logger.getInstance().logPageView("/general/Deli/");
        Logger.getInstance().dispatch(new HashMap<String, Object>(){{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", "/general/Deli/");
            put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }});
        // biParams is present only when a caller supplies it. The bundle from navigateToMenuItem
        // holds just the menu entry, so that path never logs the deli link.
        final String webUrl = args.getString("biParams");
        if (webUrl != null) {
            Logger.getInstance().log(LoggerEventId.DELILINK_SELECTED, webUrl);
        }
        // Uses the same launch-or-store-listing pattern as the pharmacy entry, keyed by the
        // DeliIntentName property.
        Intent i = getActivity().getPackageManager().getLaunchIntentForPackage(ConfigurationManager.getInstance().getProperty("DeliIntentName"));
        if (i == null) {
            BrowserUtils.openPlayStoreListing(getActivity(), ConfigurationManager.getInstance().getProperty("DeliIntentName"));
        } else{
            try{
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The -1 argument reaches the host unchanged; its meaning depends on the
     * ScanNavigationCallback implementation.
     */
    private void requestScan() {
        scanCallback.onScanRequested(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the OnShop2Grow preference is true or a user is signed in.
        if(sharedPreferences.getBoolean("OnShop2Grow", false) || SignInManager.getInstance().isSignedIn()) {
            // Handles only the first sign-in row found. The row is hidden when SignOutEnabled is
            // off and relabelled as sign-out otherwise, and SignInManager.menu is cleared before
            // the loop stops.
            for (final View view : menuViews) {

                final GenericMenuItem menuItem = (GenericMenuItem) view.getTag();
                if (menuItem.type != MenuEnum.SIGN_IN_ITEM) {
                    continue;
                }
                if (!configurationManager.isEnabled("SignOutEnabled")) {
                    view.setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.slide_menu_entry_text)).
                            setText(getString(R.string.homeScreen_signOut_text));
                }
                SignInManager.getInstance().menu = null;
                break;
            }
            // A pending S2G entry replays the S2G row's click, but only while the host is
            // HomeActivity. The first matching row clears the pending value and ends the loop.
            if (SignInManager.getInstance().menu != null) {
                switch (SignInManager.getInstance().menu) {
                    case S2G_ITEM:
                        boolean fired;
                        for (final View view : menuViews) {

                            final GenericMenuItem menuItem = (GenericMenuItem) view.getTag();
                            fired = false;
                            if (menuItem.type == MenuEnum.S2G_ITEM && getActivity() instanceof HomeActivity) {
                                view.performClick();
                                SignInManager.getInstance().menu = null;
                                fired = true;
                            }
                            if (fired) {
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap first clears the sign-in and store targets, the resume-after-sign-in flag,
        // queued service calls and the pending request, so state recorded by an earlier unfinished
        // flow does not carry into this one.
        SignInManager.getInstance().menuClass = null;
        StoreManager.getInstance().serviceClass = null;
        SignInManager.getInstance().resumeAfterSignIn = false;
        ServicesApiEntryManager.getInstance().pendingCalls.clear();
        VolleyWebServiceManager.getInstance().pendingRequest = null;

        GenericMenuItem menuItem = (GenericMenuItem) v.getTag();

        // Views without a GenericMenuItem tag get only that reset.
        if(menuItem != null) {
            MenuEnum menuType = menuItem.type;

            // Tapping the entry that opened the current activity only closes the drawer.
            if(selectedMenu == menuType) {
                ((NavigationActivity) getActivity()).closeDrawer();
            }
            else {
                navigateToMenuItem(menuType);

                // The analytics category depends on the row's parent. The quick-menu layout gives
                // "Quick Links", and the shopping or planning layouts give "Slideout Navigation".
                // Any other parent leaves it blank, so no event is logged.
                String category = "";
                if (((View) v.getParent()).getId() == R.id.quick_menu_fragment_main_layout) {
                    category = "Quick Links";
                } else if (((View) v.getParent()).getId() == R.id.shopping_fragment_main_layout ||
                        ((View) v.getParent()).getId() == R.id.planning_fragment_main_layout) {
                    category = "Slideout Navigation";
                }

                // The label is logged as plain text, with its HTML markup removed by
                // Html.fromHtml.
                if (!DataUtils.isBlank(category) && !DataUtils.isBlank(menuItem.label)) {
                    ((BaseActivity) getActivity()).logCategoryMenuGAEvent(category, Html.fromHtml(menuItem.label).toString());
                }
            }
        }
    }
}
