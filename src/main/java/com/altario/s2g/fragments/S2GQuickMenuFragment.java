/*
 * Builds the home quick menu as a vertical column of rows. Five entries are always configured, and
 * Virtual Pantry and Coupons are added only when their URL setting is non-empty. setMenuItems
 * turns each configuration into a GenericMenuItem using the menu configuration stored under its
 * label, the base class sorts them, and each item with an icon becomes a clickable row.
 * openVirtualPantry and openCoupons add analytics values to the bundle before handing it to the
 * base class.
 */
package com.altario.s2g.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.GenericMenuItemConfiguration;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.common.fragments.BaseMenuFragment;

import java.util.ArrayList;

/**
 * Quick menu fragment for s2g
 */
public class S2GQuickMenuFragment extends BaseMenuFragment implements View.OnClickListener {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.p2g_quick_menu, container, false);
		// Each row spans the full width and takes its height from the nav_bar_height integer
		// resource.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getInteger(R.integer.nav_bar_height));
		menuItems = new ArrayList<GenericMenuItem>();
		ArrayList<GenericMenuItemConfiguration> menuItems2 = new ArrayList<GenericMenuItemConfiguration>();

		// Each configuration's label is what setMenuItems uses to look up its stored menu
		// configuration.
		menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_PastPurchasesPosition", getString(R.string.panelView_pastPurchases_text), R.drawable.brandable_icon_quickmenu_past_purchases, R.color.branded_quick_menu_s2g_icon,
                MenuEnum.PAST_PURCHASES));

		menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_SpecialsPosition", getString(R.string.panelView_browseSpecials_text), R.drawable.brandable_icon_quickmenu_browse_specials, R.color.branded_quick_menu_s2g_icon,
                MenuEnum.BROWSE_SPECIALS));

		menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_CategoriesPosition", getString(R.string.panelView_browseCategories_text), R.drawable.brandable_icon_quickmenu_browse_categories,
                R.color.branded_quick_menu_s2g_icon, MenuEnum.BROWSE_CATEGORIES));

		menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_SearchPosition", getString(R.string.mcSearchController_searchBar_placeholder), R.drawable.brandable_icon_quickmenu_search_product, R.color.branded_quick_menu_s2g_icon,
                MenuEnum.SEARCH));

		menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_ListsPosition", getString(R.string.panelView_myLists_text), R.drawable.brandable_icon_quickmenu_my_lists, R.color.branded_quick_menu_s2g_icon,
                MenuEnum.MY_LISTS));

		// TextUtils.isEmpty is also true for null, so a missing setting hides the entry just as a
		// blank one does.
		if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getValue("VirtualPantryURL"))) {
			menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_VirtualPantryPosition", getString(R.string.panelView_virtualPantry_text), R.drawable.brandable_icon_quickmenu_virtual_pantry,
                    R.color.branded_quick_menu_s2g_icon, MenuEnum.VIRTUAL_PANTRY_ITEM));
		}

        if (!TextUtils.isEmpty(ConfigurationManager.getInstance().getValue("CouponsURL"))) {
			menuItems2.add(new GenericMenuItemConfiguration("Home_S2G_CouponsPosition", getString(R.string.panelView_coupons_text), R.drawable.brandable_icon_quick_menu_coupons,
                    R.color.branded_quick_menu_s2g_icon, MenuEnum.COUPONS_ITEM));
		}

		// Fills menuItems with one parsed item per configuration, in the same order.
		setMenuItems(menuItems2);

		this.sortMenuItems(menuItems);

		for (GenericMenuItem item : menuItems) {
			// items without an icon are not shown
			if (item.iconResId != 0) {
			    // Rows are built by the base class with black as the color argument, and clicks go
			    // to this fragment as the View.OnClickListener.
			    View quickMenuItem = createMenuRow(item, inflater, Color.BLACK);
			    quickMenuItem.setOnClickListener(this);

                layout.addView(quickMenuItem, layoutParams);
                // menuViews keeps each created row, one per shown item.
                menuViews.add(quickMenuItem);
            }
		}

		return layout;
	}

	@Override
	public final void setMenuItems(ArrayList<GenericMenuItemConfiguration> configurations) {

		// A new list is started on each call, so repeated calls do not append to earlier items.
		menuItems = new ArrayList<GenericMenuItem>();

		for (GenericMenuItemConfiguration config : configurations) {
			// parseMenuItem receives both the stored configuration string and the configuration it
			// was looked up for.
			String newConfig = configurationManager.getMenuConfiguration(config.label);

			GenericMenuItem itemToAdd = parseMenuItem(newConfig, config);
			menuItems.add(itemToAdd);
		}
	}

	@Override
	public final void openVirtualPantry(Bundle bundle) {
		// Both values are put in the bundle before the base call so that it receives them; coupons
		// use the same biParams string.
		bundle.putString("gaPageView", "General/Virtual Pantry");
		bundle.putString("biParams", "<ShopType>S2G</ShopType><SourceLocation>Home Menu</SourceLocation>");
		super.openVirtualPantry(bundle);
	}

	@Override
	public final void openCoupons(Bundle bundle) {
		bundle.putString("gaPageView", "mComm/Coupons");
		bundle.putString("biParams", "<ShopType>S2G</ShopType><SourceLocation>Home Menu</SourceLocation>");
		super.openCoupons(bundle);
	}
}
