/*
 * Builds the rows of a drawer menu and keeps two of them up to date. onCreateView assembles a list
 * of item configurations, some always present and others gated by configuration values, feature
 * flags or sign-in state. It hands that list to the inherited setMenuItems and sortMenuItems, then
 * inflates one clickable row for each item that has an icon. onResume runs after onCreateView in
 * the fragment lifecycle and rewrites the welcome text and the shopping list row through the
 * containerView and menuViews fields filled there. The open* overrides put extra string entries
 * into the given Bundle before delegating to BaseMenuFragment.
 */
package com.altario.p2g.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SignInManager;
import com.altario.p2g.business.StoreManager;
import com.altario.util.DataUtils;

import java.util.ArrayList;

/**
 * Menu shown in the sliding drawer.
 */
public class PlanningMenuFragment extends BaseMenuFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The "OnShop2Grow" preference is reset to false every time this view is built. apply()
		// updates the in-memory preferences at once and writes them to disk in the background.
		DataUtils.getAppPreferences().edit().putBoolean("OnShop2Grow", false).apply();

		// onResume reads the inherited containerView field later, so it must be assigned here.
		// attachToRoot is false because the fragment framework adds the returned view itself.
		containerView = inflater.inflate(R.layout.p2g_planning_menu, container, false);

		LinearLayout mainLayout = (LinearLayout) containerView.findViewById(R.id.planning_fragment_main_layout);

		// The integer resource is used as a raw pixel height. The single params object built next
		// is shared by every row added below, so all rows get full width and this same height.
		int height = resources.getInteger(R.integer.nav_bar_height);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);

		// Each configuration pairs a key string with a label, icon, icon colour, MenuEnum type
		// and, for most entries, a row layout id. Rows appear in the order menuItems has after
		// sortMenuItems, so the order of these add calls matters only as far as that sort keeps
		// it.
		ArrayList<GenericMenuItemConfiguration> menuItemConfigurations = new ArrayList<GenericMenuItemConfiguration>();

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_HomePosition", getString(R.string.homeScreen_featured_text),
				R.drawable.brandable_icon_slider_featured, R.color.branded_drawer_icon, MenuEnum.HOME_ITEM, R.id.slidingMenu_home_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_MyMixxPosition", getString(R.string.homeScreen_mymixx_text),
				R.drawable.brandable_icon_slider_mymixx, R.color.branded_drawer_mymixx_icon, MenuEnum.MY_MIXX, R.id.slidingMenu_myMixx_relativeLayout));

		// The label is computed once here, and isStoreNotSelected recomputes it on every resume.
		// The string resource must hold an integer format specifier, so a count of 3 appears in
		// the label as "3".
		int itemCount = ShoppingListManager.getInstance().countUnsyncedChecked();
		String shoppingListLabel = String.format(getString(R.string.homeScreen_shoppingList_text), itemCount);
		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_ShoppingListPosition", shoppingListLabel,
				R.drawable.brandable_icon_slider_shopping_list, R.color.branded_drawer_shopping_list_icon, MenuEnum.SHOPPING_LIST_ITEM,
				R.id.slidingMenu_shoppingList_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_RewardsPointsPosition", getString(R.string.homeScreen_rewards_text),
				R.drawable.branded_yourpoints_tile, R.color.branded_drawer_icon, MenuEnum.YOUR_POINTS_ITEM, R.id.slidingMenu_yourpoints_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_ScanToListPosition", getString(R.string.homeScreen_scanToList_text),
				R.drawable.brandable_icon_slider_scan_to_list, R.color.branded_drawer_icon, MenuEnum.SCAN_TO_LIST_ITEM,
				R.id.slidingMenu_scanToList_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_ClippedCouponsPosition", getString(R.string.homeScreen_clipped_coupons_text),
				R.drawable.brandable_icon_slider_clipped_coupons, R.color.branded_drawer_clipped_coupons_icon, MenuEnum.CLIPPED_COUPONS,
				R.id.slidingMenu_clippedCoupons_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_CouponsPosition", getString(R.string.homeScreen_coupons_text),
				R.drawable.brandable_icon_slider_coupons, R.color.branded_drawer_icon, MenuEnum.COUPONS_ITEM, R.id.slidingMenu_coupons_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_CircularsPosition", getString(R.string.homeScreen_specials_text),
				R.drawable.brandable_icon_slider_weekly_ad, R.color.branded_drawer_icon, MenuEnum.SPECIAL_ITEM, R.id.slidingMenu_circular_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_RecipesPosition", getString(R.string.homeScreen_recipes_text),
				R.drawable.brandable_icon_slider_recipes, R.color.branded_drawer_icon, MenuEnum.RECIPES_ITEM, R.id.slidingMenu_recipes_relativeLayout));

		// Gift cards and the virtual pantry appear only when their URL setting is non-blank. Both
		// use the constructor form without a row layout id.
		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("GiftCardsURL")))
			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_GiftCards", getString(R.string.homeScreen_giftCards_text),
					R.drawable.brandable_icon_slider_gift_cards, R.color.branded_drawer_icon, MenuEnum.GIFT_CARDS_ITEM));

		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("VirtualPantryURL")))
			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_VirtualPantryPosition", getString(R.string.homeScreen_virtualPantry_text),
					R.drawable.brandable_icon_slider_virtual_pantry, R.color.branded_drawer_icon, MenuEnum.VIRTUAL_PANTRY_ITEM));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_BarcodePosition", getString(R.string.homeScreen_barcode_text),
				R.drawable.brandable_icon_slider_price_plus_club_card, R.color.branded_drawer_icon, MenuEnum.TY_CARD_ITEM,
				R.id.myThankYouCard_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_FacebookPosition", getString(R.string.homeScreen_facebook_text),
				R.drawable.brandable_icon_slider_facebook, R.color.branded_drawer_icon, MenuEnum.FACEBOOK_LIKE_ITEM, R.id.slidingMenu_facebook_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_LocatorPosition", getString(R.string.homeScreen_locator_text),
				R.drawable.brandable_icon_slider_store_locator, R.color.branded_drawer_icon, MenuEnum.LOCATOR_ITEM, R.id.slidingMenu_storeLocator_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_QRCodeReaderPosition", getString(R.string.homeScreen_qrCodeReader_text),
				R.drawable.brandable_icon_slider_qr_code_reader, R.color.branded_drawer_icon, MenuEnum.QR_CODE_READER_ITEM,
				R.id.slidingMenu_qrCodeReader_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_AboutPosition", getString(R.string.aboutScreen_title),
				R.drawable.brandable_icon_slider_about, R.color.branded_drawer_icon, MenuEnum.ABOUT_ITEM, R.id.slidingMenu_about_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_TwitterPosition", getString(R.string.homeScreen_twitter_text),
				R.drawable.brandable_icon_slider_twitter, R.color.branded_drawer_icon, MenuEnum.TWITTER_ITEM, R.id.slidingMenu_twitter_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_ReceiptsPosition", getString(R.string.homeScreen_receipts_text),
				R.drawable.brandable_icon_slider_receipts, R.color.branded_drawer_receipts_icon, MenuEnum.RECEIPT_ITEM,
				R.id.slidingMenu_receipts_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_WriteReviewPosition", getString(R.string.homeScreen_writeAReview_text),
				R.drawable.brandable_icon_slider_write_a_review, R.color.branded_drawer_icon, MenuEnum.WRITE_A_REVIEW,
				R.id.slidingMenu_writeReview_relativeLayout));

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_TellAFriendPosition", getString(R.string.homeScreen_tellFriend_text),
				R.drawable.brandable_icon_slider_tell_a_friend, R.color.branded_drawer_icon, MenuEnum.TELL_FRIEND,
				R.id.slidingMenu_tellFriend_relativeLayout));

		if (configurationManager.hasValue("PharmacyIntentName")) {

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_PharmacyPosition", getString(R.string.homeScreen_pharmacy_text),
					R.drawable.brandable_icon_slider_pharmacy, R.color.branded_drawer_icon, MenuEnum.PHARMACY_ITEM,
					R.id.slidingMenu_pharmacy_relativeLayout));
		}

		if (configurationManager.hasValue("DeliIntentName")) {

			// The deli row takes its label from the DeliLabel setting rather than a string
			// resource, so its text follows configuration.
			String deliLabel = ConfigurationManager.getInstance().getValue("DeliLabel");
			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_DeliPosition", deliLabel, R.drawable.brandable_icon_slider_order_deli,
					R.color.branded_drawer_icon, MenuEnum.DELI_ITEM, R.id.slidingMenu_deli_relativeLayout));
		}

		// There are no braces, so this flag governs only the single add statement after the blank
		// line. Any statement inserted before it would become the conditional one instead.
		if (ConfigurationManager.getInstance().isEnabled("FeatureFoursquareEnabled"))

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_FourSquarePosition",
					getString(R.string.homeScreen_foursquare_text), R.drawable.brandable_icon_slider_foursquare, R.color.branded_drawer_icon,
					MenuEnum.FOURSQUARE_ITEM, R.id.slidingMenu_foursquare_relativeLayout));

		if (!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("CalendarOfEventsURL")))
			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_CalendarOfEvents", getString(R.string.homeScreen_calendarOfEvents_text),
					R.drawable.brandable_icon_slider_calendar_of_events, R.color.branded_drawer_icon, MenuEnum.CALENDAR_OF_EVENTS_ITEM,
					R.id.slidingMenu_calendarOfEvents_relativeLayout));

		// The flag is inverted: the cart row is shown unless DisableS2G is enabled.
		if (!configurationManager.isEnabled("DisableS2G")) {

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_MCommercePosition", getString(R.string.homeScreen_shop2G_text),
					R.drawable.brandable_icon_slider_cart, R.color.branded_drawer_s2g_icon, MenuEnum.S2G_ITEM, R.id.slidingMenu_fromHome_relativeLayout));

		}

		// Signed-out users always get the sign-in row. Signed-in users get a sign-out row, with
		// the same key and MenuEnum type, only when SignOutEnabled is on. They also get an
		// edit-preferences row when EditPreferencesURL has a value, and with both off no sign-in
		// row exists at all.
		if (!SignInManager.getInstance().isSignedIn()) {
			menuItemConfigurations
					.add(new GenericMenuItemConfiguration("P2G_SignInPosition", getString(R.string.sign_in_message_benefit_statement_sign_in),
							R.drawable.brandable_icon_slider_sign_in_register, R.color.branded_drawer_icon, MenuEnum.SIGN_IN_ITEM,
							R.id.slidingMenu_signInRegister_relativeLayout));
		} else {
			GenericMenuItemConfiguration menuItem = new GenericMenuItemConfiguration("P2G_SignInPosition",
					 getString(R.string.homeScreen_signOut_text),
					R.drawable.brandable_icon_slider_sign_in_register, R.color.branded_drawer_icon, MenuEnum.SIGN_IN_ITEM,
					R.id.slidingMenu_signInRegister_relativeLayout);
			
			if(configurationManager.isEnabled("SignOutEnabled")){
				menuItemConfigurations.add(menuItem);
			}
			
			if (configurationManager.hasValue("EditPreferencesURL")) {
				
				menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_EditPreferencesPosition",
						getString(R.string.homeScreen_editPreferences_text), R.drawable.brandable_icon_slider_edit_profile, R.color.branded_drawer_icon,
						MenuEnum.EDIT_PREFERENCES_ITEM, R.id.slidingMenu_editMyPreferences_relativeLayout));
			
			}
		}

		// Each social media row below is added only when its URL key has a value. The blog row
		// after them is unconditional.
		if (configurationManager.hasValue("MediaInstagramURL")) {

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_InstagramPosition", getString(R.string.homeScreen_instagram_text),
					R.drawable.brandable_icon_slider_instagram, R.color.branded_drawer_icon, MenuEnum.INSTAGRAM_ITEM,
					R.id.slidingMenu_instagram_relativeLayout));
		}

		if (configurationManager.hasValue("MediaPinterestURL")) {

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_PinterestPosition", getString(R.string.homeScreen_pinterest_text),
					R.drawable.brandable_icon_slider_pinterest, R.color.branded_drawer_icon, MenuEnum.PINTEREST_ITEM,
					R.id.slidingMenu_pinterest_relativeLayout));
		}

		if (configurationManager.hasValue("MediaYouTubeURL")) {

			menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_YouTubePosition", getString(R.string.homeScreen_youtube_text),
					R.drawable.brandable_icon_slider_youtube, R.color.branded_drawer_icon, MenuEnum.YOUTUBE_ITEM, R.id.slidingMenu_youtube_relativeLayout));
		}

		menuItemConfigurations.add(new GenericMenuItemConfiguration("P2G_BlogPosition", getString(R.string.homeScreen_blog_text),
				R.drawable.brandable_icon_slider_blog, R.color.branded_drawer_icon, MenuEnum.BLOG_ITEM, R.id.slidingMenu_freshPress_relativeLayout));

		// The loop below iterates the inherited menuItems list as it stands after these two calls.
		// The configurations list is not used again.
		setMenuItems(menuItemConfigurations);
		sortMenuItems(menuItems);

		for ( GenericMenuItem menuItem : menuItems ) {
			// Items whose icon resource is 0 get no row, no click listener and no entry in
			// menuViews.
			if (menuItem.iconResId != 0) {
				View menuItemView = createMenuRow(menuItem, inflater, -1);
				// Row clicks go to the fragment itself, through the click-listener interface it
				// inherits from BaseMenuFragment.
				menuItemView.setOnClickListener(this);
				mainLayout.addView(menuItemView, params);
	            // menuViews keeps every row so that isStoreNotSelected can find the shopping list
	            // row later. That lookup casts each row's tag to GenericMenuItem, so every row
	            // must carry its item as its tag.
	            menuViews.add(menuItemView);
	            
	            // contentView ends up pointing at the sign-in or sign-out row. When neither row
	            // was added, it keeps whatever value it had before.
	            if(menuItem.type == MenuEnum.SIGN_IN_ITEM){
	            	this.contentView = menuItemView;
	            }
			}

		}
		return containerView;
	}

	@Override
	public final void openGiftCards(Bundle pageScreen) {
		// The source location is stored as an XML fragment string under "SourceLocation" for the
		// base implementation to read.
		pageScreen.putSerializable("SourceLocation", "<SourceLocation>Sliding Menu</SourceLocation>");
		super.openGiftCards(pageScreen);
	}

	@Override
	public final void openVirtualPantry(Bundle pageScreen) {
		// Both keys carry fixed text naming the sliding menu as the source. The base
		// openVirtualPantry receives the bundle with them already set.
		pageScreen.putString("biParams",
				"<ShopType>P2G</ShopType><SourceLocation>Sliding Menu</SourceLocation>");
		pageScreen.putString("gaPageView", "mComm/Virtual Pantry");
		super.openVirtualPantry(pageScreen);
	}
	@Override
	public final void openCoupons(Bundle pageScreen) {

		pageScreen.putString("gaPageView", "Planning/Coupons");
		pageScreen.putString("biParams", "<ShopType>P2G</ShopType><SourceLocation>Sliding Menu</SourceLocation>");
		
		super.openCoupons(pageScreen);
	}
	
	@Override
	public final void openDeli(Bundle pageScreen) {
		
		// The "biParams" value is built by joining XML elements. The configured deli value is
		// wrapped in CDATA so characters such as & or < do not break the markup. For a value X and
		// chain 7 the result is "<URL><![CDATA[X]]></URL><SourceLocation>Sliding
		// Menu</SourceLocation><ChainID>7</ChainID>", and a null value formats as the text "null".
		StringBuilder biParams = new StringBuilder();
		String openValue = ConfigurationManager.getInstance().getValue("DeliIntentName");
		String chainID = ConfigurationManager.getInstance().getStringValue("ChainID");
		
		biParams.append(String.format("<URL><![CDATA[%s]]></URL>", openValue)).
		append("<SourceLocation>Sliding Menu</SourceLocation>").
		append(String.format("<ChainID>%s</ChainID>", chainID));
		
		pageScreen.putString("biParams", biParams.toString());
		
		super.openDeli(pageScreen);
	}

	@Override
	public final void onResume() {
		super.onResume();
		// The welcome text shows the selected store's name, or the default welcome string when no
		// store is selected.
		TextView contentTextField = (TextView) containerView.findViewById(R.id.slidingMenu_welcomeMessage_textView);
		if (StoreManager.getInstance().selectedStore != null) {
			contentTextField.setText(StoreManager.getInstance().selectedStore.name);
		} else {
			contentTextField.setText(resources.getString(R.string.welcome_welcomeLabel_text));
		}
		
		// Runs on every resume so the shopping list row shows the count as of resuming, not the
		// count from onCreateView.
		isStoreNotSelected();
	}
	/**
	 * Updates the shopping list menu entry with the current item count.
	 */
	public final void isStoreNotSelected() {
			String shoppingListLabel = String.format(getString(R.string.homeScreen_shoppingList_text), ShoppingListManager.getInstance().countUnsyncedChecked());
			for (View menuView : menuViews) {
				// Every view in menuViews must have a GenericMenuItem tag, or the cast throws
				// ClassCastException. The shopping list row must also contain the
				// slide_menu_entry_text view.
				if (((GenericMenuItem) menuView.getTag()).type == MenuEnum.SHOPPING_LIST_ITEM) {
					((TextView) menuView.findViewById(R.id.slide_menu_entry_text)).setText(shoppingListLabel);
				}
			}
	}
}
