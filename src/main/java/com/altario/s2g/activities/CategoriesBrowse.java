/*
 * Browses a category tree one level at a time, in regular or specials mode according to the
 * "ActivityContent" extra ("Categories" or "CategoriesSpecials"). Levels are requested through
 * CategoryManager.loadCategories and arrive as broadcasts. A ready broadcast caches and shows
 * CategoryManager's current list under the current depth; an error broadcast either shows a
 * no-content label (code 204) or a retry/cancel dialog. Tapping a "Subcategories" row raises
 * depth, pushes its name onto CategoryManager.categoryNames and a segment onto breadcrumbPath.
 * Back and a cancelled retry walk these back. A "Products" row opens ProductListing, and the depth
 * kept in CategoryManager.selectedCategoryIndex lets onResume reopen the same level afterwards.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.CategoryListArrayAdapter;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesBrowse extends S2GSlideMainActivity implements AdapterView.OnItemClickListener {

    /**
     * Only the layout for this screen; the list, title and no-content label are looked up in it.
     */
    @Override
    public final int getLayoutResourceId() {
        return R.layout.s2g_categories_listing;
    }

    /**
     * Current tree level, 0 being the root; copied into CategoryManager.selectedCategoryIndex so
     * onResume can restore it after leaving the screen.
     */
    int depth;
    /**
     * onResume only rebuilds the list while this is false; the ready broadcast and non-204 errors
     * set it back to false.
     */
    boolean categoriesLoading;
    /**
     * Set from ActivityContent when onResume reaches the root, then passed with every load request
     * and to the list adapter.
     */
    boolean specialsMode;
    /**
     * Set when a "Products" row opens the listing, so the next onResume drops that row's
     * breadcrumb segment and clears the flag.
     */
    private boolean productOpened;
    ListView categoryList;
    TextView titleText;
    /**
     * Starts as "/mcom/category" or "/mcom/weeklyad" and gains "/name" per tapped row, e.g.
     * tapping "Dairy" at the root gives "/mcom/category/Dairy"; it is logged as the page view.
     */
    StringBuilder breadcrumbPath;
    private IntentFilter categoryFilter;
    private IntentFilter errorFilter;
    /**
     * URL of the most recent load request, reused by the Retry button.
     */
    String pendingUrl = "";
    /**
     * Creates the two receivers and their filters once, then registers them on each call; onResume
     * calls it every time.
     */
    @Override
    public final void setupSlider() {
        if (navReceiver == null) {
            navReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // At depth 0 the title keeps its mode text; deeper, it shows the selected
                    // category whose children just arrived.
                    if (CategoriesBrowse.this.depth > 0) {
                        CategoriesBrowse.this.titleText.setText(CategoryManager.getInstance().selectedCategory.name);
                    }

                    // The level shown is kept under its depth, and the depth saved, so that resuming
                    // reopens this level.
                    CategoryManager.getInstance().categoriesById.put(CategoriesBrowse.this.depth, CategoryManager.getInstance().categories);
                    CategoryManager.getInstance().selectedCategoryIndex = CategoriesBrowse.this.depth;
                    // The list is shown before the loading flag is cleared.
                    showCategories(CategoryManager.getInstance().categories);
                    CategoriesBrowse.this.categoriesLoading = false;
                }
            };
        }

        if (userReceiver == null) {
            userReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent1) {
                    // An absent code defaults to -1 and falls into the generic error branch.
                    int errorCode = intent1.getIntExtra("Error code", -1);
                    // 204 means the requested level has no content: the list is hidden and a
                    // message is shown instead. The label text depends on the content type.
                    if (errorCode == 204) {
                        ActivityUtil.dismissDialogForActivity(CategoriesBrowse.this);
                        TextView noContent = (TextView) findViewById(R.id.browse_categories_no_content_label);
                        CategoriesBrowse.this.categoryList.setVisibility(View.GONE);
                        noContent.setVisibility(View.VISIBLE);
                        if (getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                            noContent.setText(getResources().getString(R.string.message_noCategories));
                        } else if (getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                            noContent.setText(getResources().getString(R.string.message_noSpecials));
                        }
                        // depth is not lowered here, so Back climbs one level and re-shows the
                        // list.
                        if (CategoriesBrowse.this.depth > 0) {
                            CategoriesBrowse.this.titleText.setText(CategoryManager.getInstance().selectedCategory.name);
                        }
                    } else {
                        // Any other code shows the message carried in the intent, or a generic
                        // connection message when none was sent.
                        ActivityUtil.dismissDialogForActivity(CategoriesBrowse.this);
                        CategoriesBrowse.this.categoriesLoading = false;
                        Serializable erMsg = intent1.getSerializableExtra("Error Message");
                        ErrorMessage erObj;

                        if (erMsg == null) {
                            erObj = new ErrorMessage();
                            erObj.message = getString(R.string.message_genericConnectionError);
                        } else {
                            erObj = (ErrorMessage) erMsg;
                        }

                        // The dialog cannot be dismissed without choosing, so every error ends in
                        // either a retry or an undo.
                        AlertDialog.Builder alert = new AlertDialog.Builder(CategoriesBrowse.this);
                        alert.setMessage(erObj.message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.alert_retry),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Retry repeats the last request with the same URL
                                                        // and mode; its result arrives again through these
                                                        // broadcasts.
                                                        CategoryManager.getInstance().loadCategories(new Object[]{pendingUrl, specialsMode});
                                                     }
                                                 })
                                 .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         dialog.dismiss();
                                         // Cancel undoes the step onItemClick made before loading,
                                         // e.g. depth 1 with "/mcom/category/Dairy" returns to
                                         // depth 0 and "/mcom/category". A failed root load has
                                         // nothing to undo.
                                         if (CategoriesBrowse.this.depth > 0) {
                                             CategoriesBrowse.this.depth--;
                                             CategoryManager.getInstance().categoryNames.remove(CategoryManager.getInstance().categoryNames.size() - 1);
                                             CategoriesBrowse.this.breadcrumbPath.delete(CategoriesBrowse.this.breadcrumbPath.lastIndexOf("/"), CategoriesBrowse.this.breadcrumbPath.length());
                                         }
                                     }
                                 });
                         AlertDialog dialog = alert.create();
                         dialog.show();
                     }
                }
            };
        }

        // The filters are built lazily and kept for later registrations.
        if (categoryFilter == null) {
            categoryFilter = new IntentFilter(BusinessConstants.cmCategoriesReady);
        }

        if (errorFilter == null) {
            errorFilter = new IntentFilter(BusinessConstants.cmCategoriesError);
        }

        registerReceiver(navReceiver, categoryFilter);
        registerReceiver(userReceiver, errorFilter);
    }

    //region Navigation
    @Override
    public void onBackPressed() {

        // Inside the tree, Back climbs one level instead of leaving; only at the root does the
        // base class handle it.
        if (this.depth > 0) {
            this.depth--;
            CategoryManager.getInstance().selectedCategoryIndex = this.depth;
            // The level shown next is taken from CategoryManager for the lowered depth.
            CategoryManager.getInstance().categories = CategoryManager.getInstance().getCategories(depth);

            // At the root the title reverts to the mode's heading.
            if (depth == 0) {
                if (this.specialsMode) {
                    this.titleText.setText(this.getString(R.string.panelView_browseSpecials_text));
                }
                else {
                    this.titleText.setText(this.getString(R.string.panelView_browseCategories_text));
                }
            }
            else {
                // Deeper, the title becomes the parent's name and the last name is popped; e.g.
                // names ["Dairy","Milk"] going from depth 2 to 1 gives the title "Dairy" and
                // leaves ["Dairy"].
                if (CategoryManager.getInstance().categoryNames.size() > 1) {
                    this.titleText.setText(CategoryManager.getInstance().categoryNames.get(CategoryManager.getInstance().categoryNames.size() - 2));
                    CategoryManager.getInstance().categoryNames.remove(CategoryManager.getInstance().categoryNames.size() - 1);
                }
                else if (CategoryManager.getInstance().categoryNames.size() == 1) {
                    // With a single name left, that name becomes the title and is removed.
                    this.titleText.setText(CategoryManager.getInstance().categoryNames.get(CategoryManager.getInstance().categoryNames.size() - 1));
                    CategoryManager.getInstance().categoryNames.remove(0);
                }
            }

            // The list is shown again and the label hidden, in case a 204 response hid the list.
            TextView noContent = (TextView) findViewById(R.id.browse_categories_no_content_label);
            this.categoryList.setVisibility(View.VISIBLE);
            noContent.setVisibility(View.GONE);

            showCategories(CategoryManager.getInstance().categories);

            // Removes the last segment, from the final "/" to the end of the breadcrumb.
            this.breadcrumbPath.delete(this.breadcrumbPath.lastIndexOf("/"), this.breadcrumbPath.length());
        }
        else {
            super.onBackPressed();
        }
    }
    //endregion

    // Overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Find UI Handles
        this.categoryList = (ListView) this.findViewById(R.id.browse_categories_category_list);
        this.categoryList.setOnItemClickListener(this);
        this.titleText = (TextView) this.findViewById(R.id.title_bar_title_text);

        // Create Breadcrumb
        CategoryManager.getInstance().selectedCategoryIndex = 0;
        CategoryManager.getInstance().categoriesById.clear();

        // The content type picks the breadcrumb root and the adPage value that is passed to
        // loadAd.
        if (this.getIntent().getExtras().get("ActivityContent").equals("Categories")) {
            breadcrumbPath = new StringBuilder("/mcom/category");
            this.adPage = 11;
        } else if (this.getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
            breadcrumbPath = new StringBuilder("/mcom/weeklyad");
            this.adPage = 10;
        }

        this.loadAd(this.adPage, R.id.browse_categories_ad_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register the category broadcast receivers
        setupSlider();

        // Analytics
        Logger.getInstance().logPageView(breadcrumbPath.toString());
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", breadcrumbPath.toString());
            put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }});

        // When ServicesApiEntryManager reports authenticated, a progress dialog is shown and the
        // flag is reset, so this happens only once per flag change.
        if (ServicesApiEntryManager.getInstance().authenticated) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().authenticated = false;
        }

        // Nothing is rebuilt while a load is still outstanding.
        if (!this.categoriesLoading) {
            ActivityUtil.showProgressDialog(this);

            // Restores the level kept in CategoryManager, e.g. after returning from
            // ProductListing.
            this.depth = CategoryManager.getInstance().selectedCategoryIndex;
            if (this.productOpened) {
                this.productOpened = false;
                // Drops the segment added for the product category that was opened.
                this.breadcrumbPath.delete(this.breadcrumbPath.lastIndexOf("/"), this.breadcrumbPath.length());
            }

            // At the root the mode and title come from ActivityContent. A cached root list is
            // reused; otherwise the root is requested from the "categories" or
            // "categories.special" service URL, and that URL is kept for Retry.
            if (this.depth == 0) {
                if (this.getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                    this.titleText.setText(this.getString(R.string.panelView_browseCategories_text));
                    this.specialsMode = false;
                } else if (this.getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                    this.titleText.setText(this.getString(R.string.panelView_browseSpecials_text));
                    this.specialsMode = true;
                }

                if (CategoryManager.getInstance().getCategories(this.depth) != null) {
                    showCategories(CategoryManager.getInstance().getCategories(this.depth));
                }
                // Otherwise load up root of main category tree
                else {
                    // Make the web services call
                    if (!this.specialsMode) {
                        this.pendingUrl = DataUtils.getServiceUrl("categories");
                        CategoryManager.getInstance().loadCategories(new Object[]{DataUtils.getServiceUrl("categories"), this.specialsMode});
                    } else {
                        this.pendingUrl = DataUtils.getServiceUrl("categories.special");
                        CategoryManager.getInstance().loadCategories(new Object[]{DataUtils.getServiceUrl("categories.special"), this.specialsMode});
                    }
                }
            } else {
                // Deeper levels are always shown from the CategoryManager cache for this depth.
                showCategories(CategoryManager.getInstance().getCategories(this.depth));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id) {
        // The clicked position indexes CategoryManager's current list, so that list must be the
        // one the adapter shows.
        ArrayList<Category> breadcrumbCats = CategoryManager.getInstance().categories;

        // The current level is cached under its depth before going deeper, so Back and resume can
        // restore it.
        CategoryManager.getInstance().categoriesById.put(this.depth, breadcrumbCats);

        Category selectedCategory = breadcrumbCats.get(position);
        // The breadcrumb is extended before logging, so the page view names the tapped category.
        this.breadcrumbPath.append("/").append(selectedCategory.name);

        // Register new page view
        Logger.getInstance().logPageView(breadcrumbPath.toString());
        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
            put("KeyLotameScreenName", breadcrumbPath.toString());
            put("KeyLotameChainId", ConfigurationManager.getInstance().getSetting("ChainID"));
        }});

        // navReceiver reads this back to set the title once the children arrive.
        CategoryManager.getInstance().selectedCategory = selectedCategory;

        // The row's code is compared case-insensitively; for a subcategory row, imageUrl holds the
        // next level's URL. Depth and names advance before the request, so the ready broadcast
        // caches the result under the new depth.
        if ("Subcategories".equalsIgnoreCase(selectedCategory.code)) {
            this.depth++;
            CategoryManager.getInstance().categoryNames.add(selectedCategory.name);
            ActivityUtil.showProgressDialog(this);
            this.pendingUrl = selectedCategory.imageUrl;
            CategoryManager.getInstance().loadCategories(new Object[]{selectedCategory.imageUrl, this.specialsMode});
        } else if ("Products".equalsIgnoreCase(selectedCategory.code)) {
            // Before leaving, the depth is saved and productOpened is set, so onResume can return
            // to this level and trim the breadcrumb.
            CategoryManager.getInstance().selectedCategoryIndex = this.depth;
            this.productOpened = true;
            Bundle b = new Bundle();
            b.putString("Url", selectedCategory.imageUrl);
            b.putString("GAEventPath", this.breadcrumbPath.toString());

            // The content type is mapped to its product-listing variant for ProductListing.
            if (this.getIntent().getExtras().get("ActivityContent").equals("Categories")) {
                b.putString("ActivityContent", "ProductsFromCategory");
            } else if (this.getIntent().getExtras().get("ActivityContent").equals("CategoriesSpecials")) {
                b.putString("ActivityContent", "ProductsFromCategorySpecials");
            }

            ActivityUtil.launchActivityWithBundle(this, ProductListing.class, false, b, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    //region Methods
    private void showCategories(ArrayList<Category> categories)
    {
        // A new adapter is built for each list, in the current mode. The progress dialog shown by
        // onResume or onItemClick is then dismissed.
        CategoryListArrayAdapter adapter = new CategoryListArrayAdapter(this, categories, this.specialsMode);
        this.categoryList.setAdapter(adapter);
        ActivityUtil.dismissDialogForActivity(this);
    }

    //endregion


}
