/*
 * Builds a header screen that shows a grid of summary tiles, where configuration sets how many
 * tiles there are and which kind sits at each position. Creating the view fills a list of
 * placeholder items and binds it to the grid adapter. It then starts a category load and a
 * receipts request, with this fragment as the callback target for both. onResume and each callback
 * write a count, icon, label and type into the item at a configured index through
 * updateSummaryItem. Tapping a tile navigates by the item's type.
 */
package com.altario.p2g.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.MyMixxSummaryItem;
import com.altario.CircularData.p2g.data.enums.MenuEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.webservice.p2g.apis.WSManagerReceiptsApi;
import com.altario.common.fragments.BaseMenuFragment;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.business.ReceiptsManager;
import com.altario.p2g.business.ReceiptsManagerTotalSavingsHandler;
import com.altario.p2g.business.ShoppingListManager;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.ReceiptTotalSavingsDelegate;
import com.altario.p2g.gui.adapters.MyMixxGridAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMixxHeaderFragment extends BaseMenuFragment implements CircularCategoriesDelegate, ReceiptTotalSavingsDelegate {

    public ProgressBar couponsLoadingProgress;
    /**
     * The list index equals the grid position. Every configured position passed to
     * updateSummaryItem must be below MyMixxItemsNumber, or the lookup throws
     * IndexOutOfBoundsException.
     */
    List<MyMixxSummaryItem> summaryItems;
    MyMixxGridAdapter adapter;
    /**
     * Read once when the fragment is constructed. It supplies the user's first name for the
     * greeting and the store id for the category load.
     */
    private final SharedPreferences preferences = DataUtils.getAppPreferences();
    private GridView gridView;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.p2g_my_mixx_header, container, false);

        gridView = (GridView) view.findViewById(R.id.gridView);

        TextView welcomeMessageTextView = (TextView) view.findViewById(R.id.myMixx_welcomeMessage_textView);
        TextView viewAllTextView = (TextView) view.findViewById(R.id.myMixx_viewAll_textView);

        summaryItems = new ArrayList<MyMixxSummaryItem>();
        couponsLoadingProgress = (ProgressBar) view.findViewById(R.id.coupons_loading_progress);

        // The tile shown at each grid position is set by the configuration
        for (int i = 0; i < Integer.parseInt(ConfigurationManager.getInstance().getValue("MyMixxItemsNumber")); i++) {

            final MyMixxSummaryItem item = new MyMixxSummaryItem();

            if (i == Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxClippedCouponsPosition"))) {
                item.type = MenuEnum.CLIPPED_COUPONS;
                item.menuId = R.id.myMixx_clippedCoupons_tile;
            } else if (i == Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSavingsPosition"))) {
                item.type = MenuEnum.RECEIPT_ITEM;
                item.menuId = R.id.myMixx_totalSavings_tile;
            } else if (i == Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxShoppingListPosition"))) {
                item.type = MenuEnum.SHOPPING_LIST_ITEM;
                item.menuId = R.id.myMixx_shoppingList_tile;
            } else if (i == Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSpecialsPosition"))) {
                item.type = MenuEnum.SPECIAL_ITEM;
                item.menuId = R.id.myMixx_circular_tile;
            }

            // Items are added in increasing i, so this inserts at the end. For example, with
            // MyMixxItemsNumber 4 the list ends with indexes 0 to 3.
            summaryItems.add(i, item);

        }

        adapter = new MyMixxGridAdapter(getActivity(), summaryItems);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same list, so the clicked position indexes it
                // directly. The current type is read at tap time, so types updated by later
                // callbacks take effect.
                final MyMixxSummaryItem gmi = summaryItems.get(position);
                navigateToMenuItem(gmi.type);
            }
        });

        viewAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.launchActivityWithAnimationAndFlags(getActivity(), CouponListingActivity.class, false, R.anim.slide_in_right, R.anim.slide_out_left, true);
            }
        });

        // The first name is HTML-escaped before it goes into the HTML-formatted string, so markup
        // in a name shows as plain text. A missing name becomes an empty string.
        welcomeMessageTextView.setText(Html.fromHtml(String.format(getString(R.string.mymixx_welcome_text), TextUtils.htmlEncode(preferences.getString("UserFirstName", "")))));

        ReceiptsManager.getInstance();
        // Pending receipts requests are cancelled before the new receipts request so totals from
        // an earlier load are not shown with this one.
        ReceiptsManager.fetchReceipts();

        // A missing store id is sent as an empty string.
        SpecialsListManager.getInstance().loadCategories(this, preferences.getString("StoreId", ""));

        Facet sortFacet = new Facet();
        sortFacet.value = getResources().getStringArray(R.array.p2g_sort_criteria_values_array)[0];

        // Both facets take the first entry of their arrays and are marked selected.
        Facet filterFacet = new Facet();
        sortFacet.selected = true;
        filterFacet.value = getResources().getStringArray(R.array.p2g_filter_criteria_values_array)[0];
        filterFacet.selected = true;

        final ReceiptsManager receiptsManager = ReceiptsManager.getInstance();
        // The handler stores the result in the ReceiptsManager singleton, which then reports back
        // through the ReceiptTotalSavingsDelegate methods.
        WSManagerReceiptsApi.getInstance().getReceipts(new ReceiptsManagerTotalSavingsHandler(receiptsManager, this), sortFacet, filterFacet, "application/vnd.altario.receipts-summary-old+json");

        return view;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // This runs on every resume, so a shopping list count changed on another screen is shown
        // when the user returns here.
        int shoppingListPosition = Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxShoppingListPosition"));
        ShoppingListManager.getInstance();
        updateSummaryItem(shoppingListPosition, String.valueOf(ShoppingListManager.countUnsyncedChecked()), R.drawable.brandable_icon_main_shopping_list, getString(R.string.mymixx_items_shopping_list_text), MenuEnum.SHOPPING_LIST_ITEM);
    }

    /**
     * The item is changed in place, and its sortOrder becomes the index. The redraw is posted to
     * the grid so that notifyDataSetChanged runs on the UI thread even when a network callback
     * calls this method. The method needs onCreateView to have set gridView and summaryItems
     * first.
     */
    public final void updateSummaryItem(int index, String itemCount, int icon, String label, MenuEnum type) {
        final MyMixxSummaryItem item = summaryItems.get(index);
        item.summary = itemCount;
        item.iconResId = icon;
        item.sortOrder = index;
        item.label = label;
        item.type = type;
        this.gridView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public final void handleCategoriesSuccess() {
        // The tile is only updated while the fragment is added; the callbacks can arrive after
        // the view is gone.
        if (MyMixxHeaderFragment.this.isAdded()) {
            // On success the tile shows productCount and its type changes to
            // CIRCULAR_PAGE_VIEW_ITEM. Taps then navigate to that item instead of the SPECIAL_ITEM
            // set when the grid was built.
            updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSpecialsPosition")), String.valueOf(SpecialsListManager.getInstance().productCount), R.drawable.brandable_icon_main_weekly_ad, getString(R.string.mymixx_items_specials_text), MenuEnum.CIRCULAR_PAGE_VIEW_ITEM);
        }
    }

    @Override
    public final void handleCategoriesError(ErrorMessage errorMessage) {
        if (MyMixxHeaderFragment.this.isAdded()) {
            // On failure the tile keeps the same icon but shows the literal text "Error code" and
            // a different label string.
            updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSpecialsPosition")), "Error code", R.drawable.brandable_icon_main_weekly_ad, getString(R.string.homeScreen_specials_text), MenuEnum.CIRCULAR_PAGE_VIEW_ITEM );
        }
    }


    @Override
    public final void handleReceiptTotalSavingsSuccess() {
        if (MyMixxHeaderFragment.this.isAdded()) {
            // The totalSavings string from the singleton is shown unchanged as the summary.
            // getActivity is non-null here because the fragment is added.
            updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSavingsPosition")), ReceiptsManager.getInstance().totalSavings, R.drawable.brandable_icon_main_receipts, getActivity().getResources().getString(R.string.mymixx_items_savings_text), MenuEnum.RECEIPT_ITEM);
        }
    }


    @Override
    public final void handleReceiptTotalSavingsError() {
        if (MyMixxHeaderFragment.this.isAdded()) {
            // On failure the savings tile shows "Error code" and uses the receipts label instead
            // of the savings label.
            updateSummaryItem(Integer.valueOf(ConfigurationManager.getInstance().getValue("MyMixxSavingsPosition")), "Error code", R.drawable.brandable_icon_main_receipts, getActivity().getResources().getString(R.string.homeScreen_receipts_text), MenuEnum.RECEIPT_ITEM);
        }
    }
}
