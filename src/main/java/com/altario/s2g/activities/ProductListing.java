/*
 * Shows a paged list of products in one of several modes, chosen by the intent's ActivityContent
 * extra, and lets the user refine the list, page through it and change cart counts from each row.
 * onCreate builds a first-page URL with take=10 and passes it to ProductManager through
 * fetchProducts. The receivers registered in setupSlider react to the products-ready,
 * products-error and cart-summary-ready broadcasts by showing rows, alerts or the cart subtotal.
 * Paging, Apply and Clear rebuild the URL from the intent's Url plus facets, sort, take and skip,
 * and keep it in requestUrl for Retry.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.p2g.business.StoreManager;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.business.ServicesApiEntryManager;
import com.altario.s2g.gui.adapters.FilterExpandableListAdapter;
import com.altario.s2g.gui.adapters.ProductListArrayAdapter;
import com.altario.s2g.gui.adapters.SizesArrayAdapter;
import com.altario.s2g.gui.adapters.SortListAdapter;
import com.altario.s2g.gui.delegates.ProductListingRowDelegate;
import com.altario.s2g.gui.misc.ProductListViewHolder;
import com.altario.s2g.gui.misc.ResizeButtonAnimation;
import com.altario.util.ActivityUtil;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Class to display PLV
public class ProductListing extends S2GSlideMainActivity implements ProductListingRowDelegate {

    // Views

    private LinearLayout refineContainer;
    /**
     * Views of the refine panel. The filter list shows facet groups and the sort list shows sort
     * links. noFiltersLabel takes the filter list's place when there are no groups. The filter and
     * sort buttons act as tabs, and Apply and Clear each send a new first-page request.
     */
    private ExpandableListView filterList;
    private ListView sortList;
    private Button applyButton;
    private Button clearButton;
    private Button filterButton;
    private Button sortButton;
    private TextView noFiltersLabel;
    /**
     * Title-bar control that opens the refine panel. Its colours show whether a filter or sort is
     * in force; see setRefineHighlighted.
     */
    private LinearLayout titleBarRefineLayout;
    /**
     * Footer row added under the list in onCreate. onQuantityChanged removes it once the item
     * count matches the category counts.
     */
    private View loadingFooter;


    // Fields

    FilterExpandableListAdapter filterAdapter;

    /**
     * Both refine adapters are rebuilt from ProductManager's facets and sortLinks after each full
     * load. They stay null until then, which onClick checks before it uses filterAdapter.
     */
    SortListAdapter sortAdapter;

    /**
     * URL of the last request built: first load, Apply, Clear or next page. The Retry button in
     * the error alert sends it again unchanged. It starts empty so that onCreate knows it must
     * build the first-page URL.
     */
    String requestUrl = "";
    /**
     * Row index that showProducts restores with setSelectionFromTop. Apply and Clear reset it to 0
     * so new results open at the top.
     */
    private int listPosition;
    /**
     * Offset sent as the skip parameter. It grows by 10 per page, matching take=10, and Apply and
     * Clear reset it to 0. Example: after two extra pages it is 20, so the request asks for items
     * 21 to 30.
     */
    private int skipCount;
    /**
     * True while a next-page request is in flight. It stops onQuantityChanged from sending more
     * page requests. It also tells the products-ready receiver to notify the existing adapter
     * instead of rebuilding it. Both receivers clear it.
     */
    boolean loadingMore;
    /**
     * Set by Apply and cleared by Clear and onCreate. It decides whether the refine control is
     * highlighted and which fallback text the error alert shows.
     */
    boolean filterApplied;
    /**
     * True in the ProductsFromAdLanding mode. Rows then come from ProductManager.suggestedProducts
     * instead of ProductManager.products. onResume sets it again from the intent.
     */
    boolean adLandingMode;

    /**
     * Current rows. This points at one of ProductManager's lists, so edits to a row's product
     * change the objects in that shared list.
     */
    List<Product> products;

    /**
     * showProducts creates a new one on each full load, and the same object also serves as the
     * list's scroll listener.
     */
    ProductListArrayAdapter productAdapter;

    /**
     * CategoryManager.selectedCategory as it was at the end of onCreate. onResume writes it back,
     * because onQuantityChanged reads that category's counts while paging.
     */
    private Category savedCategory;

    /**
     * Filters for the three broadcast actions. setupSlider creates them once and reuses them on
     * each registration.
     */
    private IntentFilter productsLoadedFilter;
    private IntentFilter errorFilter;
    private IntentFilter cartUpdatedFilter;


    // Methods

    private void fetchProducts(String url) {
        // Nothing is returned. The screen learns the outcome only through the receivers registered
        // in setupSlider, and the ad-landing flag travels with the URL in the Object array.
        ProductManager productManager = ProductManager.getInstance();
        productManager.fetchProducts(new Object[]{url, this.adLandingMode});
    }


    /**
     * Shows either the mode's empty-state message or a fresh adapter over the given list. A null
     * list does nothing and leaves the screen as it is.
     */
    private void showProducts(List<Product> products) {
        if (products != null) {

            if (products.isEmpty() == true) {
                // An empty result switches to the status text. The message depends on
                // ActivityContent, and a mode not listed below leaves the text unchanged.
                toggleViewVisibility(listView, true);

                if (getIntent().getExtras().get( "ActivityContent" ).equals( "ProductsFromCategory" )) {
                    statusText.setText(getResources().getString( R.string.message_noItemsInCategory ));
                } else if (getIntent().getExtras().get( "ActivityContent" ).equals( "ProductsFromCategorySpecials" )) {
                    statusText.setText(getResources().getString(R.string.message_noSpecials));
                } else if (getIntent().getExtras().get( "ActivityContent" ).equals("ProductsSearch")) {
                    // Search also fills the title-bar total label with ProductManager's query,
                    // followed by the selected category's sortOrder in parentheses. This happens
                    // on both the empty and the non-empty path.
                    TextView totalItemTempLabel = (TextView)this.findViewById(R.id.title_bar_product_item_total);
                    totalItemTempLabel.setVisibility(View.VISIBLE);
                    totalItemTempLabel.setText(ProductManager.getInstance().query + "(" + CategoryManager.getInstance().selectedCategory.sortOrder + ")");
                    statusText.setText(getResources().getString(R.string.message_noSearchResults));
                } else if (getIntent().getExtras().get( "ActivityContent" ).equals( "MyLists" )) {
                    statusText.setText(getResources().getString( R.string.message_noItemsInCategory ));
                } else if (getIntent().getExtras().get( "ActivityContent" ).equals( "PastPurchases" )) {
                    statusText.setText(getResources().getString( R.string.message_noPastPurchases ));
                } else if (getIntent().getExtras().get( "ActivityContent" ).equals( "ProductsFromAdLanding" )) {
                    statusText.setText(getResources().getString( R.string.message_noItemsInCategory ));
                }

            } else {

                // Same label as in the empty case, but with a space before the parenthesis.
                if (getIntent().getExtras().get( "ActivityContent" ).equals( "ProductsSearch" ) ) {
                    TextView totalItemTempLabel = (TextView)this.findViewById(R.id.title_bar_product_item_total);
                    totalItemTempLabel.setVisibility(View.VISIBLE);
                    totalItemTempLabel.setText(ProductManager.getInstance().query + " (" + CategoryManager.getInstance().selectedCategory.sortOrder + ")");
                }

                // Builds a new adapter on each full load and replaces any earlier one, so the rows
                // are drawn again from the given list.
                productAdapter = new ProductListArrayAdapter(this, this, products, null, this, false);
                listView.setAdapter(productAdapter);
                // The adapter doubles as the scroll listener, so it must be attached again
                // whenever the adapter is replaced.
                listView.setOnScrollListener(productAdapter);
                // Restores the offset that onQuantityChanged saved. It is 0 after Apply or Clear.
                listView.setSelectionFromTop(listPosition, 0);

            }
        }
    }


    /**
     * Switches the refine control between two looks. The on look uses the refine-on background and
     * white for the label and disclosure arrow. The normal look uses the plain selector and the
     * branded subtitle colour. Both child views are looked up inside titleBarRefineLayout on each
     * call.
     */
    final void setRefineHighlighted(boolean highlighted) {
        TextView refineLabel = (TextView)titleBarRefineLayout.findViewById(R.id.title_bar_refine_text);
        ImageView refineDisclosure = (ImageView)titleBarRefineLayout.findViewById(R.id.title_bar_refine_disclosure);

        if (highlighted == true) {
            this.titleBarRefineLayout.setBackgroundResource(R.drawable.generic_refine_on_selector);
            refineLabel.setTextColor(Color.WHITE);
            refineDisclosure.setColorFilter(Color.WHITE);
        } else {
            this.titleBarRefineLayout.setBackgroundResource(R.drawable.generic_selector);
            refineLabel.setTextColor(getResources().getColor(R.color.branded_title_bar_subtitle));
            refineDisclosure.setColorFilter(getResources().getColor(R.color.branded_title_bar_subtitle));
        }
    }


    // Loads more items when user scrolls to the last entry visible in the listView
    @Override
    public final void onQuantityChanged(int visibleItem, int visibleItemCount, int totalItemCount) {
        if (CategoryManager.getInstance().selectedCategory == null) {
            Log.d("msg", "null here");
        }

        // Removing footer if no more items can be loaded
        if (totalItemCount - 1 == CategoryManager.getInstance().selectedCategory.productCount ||
                totalItemCount - 1 == CategoryManager.getInstance().selectedCategory.sortOrder) {
            // Removes the footer when the item count minus one equals the selected category's
            // productCount or its sortOrder. Example: with productCount 25, a totalItemCount of 26
            // removes it.
            listView.removeFooterView(loadingFooter);
        }

        // Builds the request URL and loads more items once the user reaches last item in the list view
        if (visibleItemCount != 0
                && (visibleItem + visibleItemCount) == (totalItemCount - 1)
                && loadingMore == false
                && skipCount < CategoryManager.getInstance().selectedCategory.sortOrder - 10) {

            // New list offset location so user doesn't scroll back to the top when list is updated
            listPosition = visibleItem - visibleItemCount;

            // A page is requested only when all of these hold: some rows are visible, the last
            // visible row reaches totalItemCount - 1, no page is in flight, and skipCount is below
            // sortOrder - 10. Example: visibleItem 12, visibleItemCount 8 and totalItemCount 21
            // give 20 == 20. With sortOrder 35 and skipCount 20, the test 20 < 25 passes and
            // skipCount becomes 30. The next check, 30 < 25, stops paging. listPosition was set
            // just above to 12 - 8 = 4.
            skipCount += 10;

            // Rebuilds the next-page URL from the intent's base Url each time, adding the current
            // facet filter and sort so the page matches the refined list, then take and skip.
            StringBuilder request = new StringBuilder((String)getIntent().getExtras().get("Url"));
            if (ProductManager.getInstance().selectedFacets != null && ProductManager.getInstance().selectedFacets.isEmpty() == false) {
                // If the base Url already contains 'Filter=', matched case-sensitively, the
                // options are joined onto it with an encoded pipe. Otherwise a filter parameter
                // starts with '&' or '?', depending on whether the URL already has a query.
                if (request.toString().contains("Filter=")) {
                    request.append(DataUtils.urlEncode("|"));
                } else {
                    if (request.toString().contains("?") == true) {
                        request.append("&filter=");
                    } else {
                        request.append("?filter=");
                    }
                }

                // Option values are joined with an encoded pipe, and none follows the last one.
                // Example: options a and b give a, pipe, b. The order follows selectedFacets'
                // values.
                ArrayList<FacetOption> facetOptions = new ArrayList<FacetOption>(ProductManager.getInstance().selectedFacets.values());
                for (FacetOption option : facetOptions) {
                    if (facetOptions.indexOf(option) != facetOptions.size() - 1) {
                        request.append(option.value).append(DataUtils.urlEncode("|"));
                    } else {
                        request.append(option.value);
                    }
                }
            }
            // sortLink.url becomes the sort value. A null sortLink adds no sort parameter.
            if (ProductManager.getInstance().sortLink != null) {
                if (request.toString().contains("?") == true) {
                    request.append("&sort=");
                } else {
                    request.append("?sort=");
                }
                request.append(ProductManager.getInstance().sortLink.url);
            }
            // Worked example: base 'list?cat=4', options a and b, sort s and skipCount 20 give
            // 'list?cat=4&filter=a|b&sort=s&take=10&skip=20', with the pipe in the form
            // DataUtils.urlEncode produces.
            if (request.toString().contains("?") == true) {
                request.append("&take=");
            } else {
                request.append("?take=");
            }
            request.append(10);
            request.append("&skip=");
            request.append(skipCount);

            // The flag is set before fetching so that later scroll callbacks cannot request the
            // same page again. requestUrl keeps the URL for Retry.
            loadingMore = true;
            this.requestUrl = request.toString();

            fetchProducts(request.toString());
        }
    }


    /**
     * Opens ProductDetailsFragmentActivity for the tapped row. The row position goes in as
     * ProductListId, and the list's ActivityContent is mapped to the matching details mode. The
     * bundle starts from this intent's extras, so a mode not listed below passes on its own
     * ActivityContent value.
     */
    @Override
    public final void onCategorySelected(int position, String categoryNameParam) {
        Bundle detailsBundle = getIntent().getExtras();
        detailsBundle.putInt("ProductListId", position);
        detailsBundle.putString("Url", getIntent().getExtras().getString("Url"));

        if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
            // Category and specials pass on the intent's GAEventPath, search uses a fixed path,
            // and ad landing passes on ad_origin_key instead.
            detailsBundle.putString("GAEventPath", (String)getIntent().getExtras().get("GAEventPath"));
            detailsBundle.putString("ActivityContent", "ProductDetailsById");

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
            detailsBundle.putString("GAEventPath", "/mcom/search/scan");
            detailsBundle.putString("ActivityContent", "ProductDetailsFromSearch");

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
            detailsBundle.putString("ActivityContent", "ProductDetailsFromAdLandingPage");
            detailsBundle.putString("ad_origin_key", getIntent().getExtras().getString("ad_origin_key"));

        } else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
            detailsBundle.putString("ActivityContent", "ProductDetailsFromMyLists");

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
            detailsBundle.putString("GAEventPath", (String)getIntent().getExtras().get("GAEventPath"));
            detailsBundle.putString("ActivityContent", "ProductDetailsFromSpecials");

        } else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
            detailsBundle.putString("ActivityContent", "ProductDetailsFromPastPurchases");
        }

        // Launches the details screen with a slide-in-right, slide-out-left transition.
        ActivityUtil.launchActivityWithBundle(this, ProductDetailsFragmentActivity.class, false, detailsBundle, R.anim.slide_in_right, R.anim.slide_out_left);

    }


    // Called when the a button is clicked for a product inside the listView
    @Override
    public final void onProductClicked(View v, final ProductListViewHolder holder, final String first, final int position) {
            // For the add button
            if (v.getId() == R.id.browse_product_row_add_to_cart_button) {
                // Add button. upc is read into a final local so that the analytics map below, an
                // anonymous HashMap subclass, can capture it. Each listed mode logs the same Add
                // to Cart action with its own event category and a value of -1. An unlisted mode
                // logs nothing here.
                final String upc = this.products.get(position).upc;

                if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Browse Category");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch" )) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Search");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                } else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "My List");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                } else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Past Purchases");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Browse Specials");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Advertisement");
                        put("KeyEventAction", "Add to Cart");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                    // Ad landing also logs an MCOMM_PLP_ADD event. Its payload is a tag-wrapped
                    // string of the selected store's pseudoStoreId, ProductManager's query, the
                    // intent's ad origin key and a product field.
                    StringBuilder params = new StringBuilder();
                    params.append("<PseudoStoreId>").append(StoreManager.getInstance().selectedStore.pseudoStoreId).append("</PseudoStoreId>");
                    params.append("<Keywords>").append(ProductManager.getInstance().query).append("</Keywords>");
                    params.append("<AdOrigin>").append(getIntent().getExtras().get("ad_origin_key")).append("</AdOrigin>");
                    params.append("<ProductId>").append(this.products.get(position).price).append("</ProductId>");

                    Logger.getInstance().log(LoggerEventId.MCOMM_PLP_ADD, params.toString());
                }

                // category and brand are copied into finals for the tracking map. This dispatch
                // runs for every add, whatever the mode.
                final String category = this.products.get(position).category;
                final String brand = this.products.get(position).brand;

                // Lotame tracking
                Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                    put("KeyEventId", LoggerEventId.LOTAME_ADD_TO_CART);
                    put("KeyLotameCategoryId", category);
                    put("KeyLotameBrandId", brand);
                }});

                // The row switches to its loading layout and the nav-bar cart shows progress.
                // summaryPending is set on CartManager before the add request goes out.
                this.products.get(position).isNew = true;
                holder.loadingLayout.setVisibility(View.VISIBLE);
                navBarCartBtnProgress.setVisibility(View.VISIBLE);
                CartManager.getInstance().summaryPending = true;

                // Saves the product's extras under its sku, so that the minus path can put them
                // back once the item has been removed from the cart.
                ProductManager.getInstance().facetValues.put(this.products.get(position).sku, this.products.get(position).extras);

                // maxQuantity holds the in-cart count that removeButton displays. Adding sets it
                // to 1.
                this.products.get(position).maxQuantity = 1;
                holder.removeButton.setText(Integer.toString(1));

                // Unless CartManager reports a removal in progress, the product is added to the
                // local cart map under its category. The category's list is created on first use,
                // so the first item of a new category makes a one-element list.
                if (CartManager.getInstance().removingProduct != true) {
                    if (CartManager.getInstance().cart.productsByCategory.containsKey(this.products.get(position).category)) {
                        CartManager.getInstance().cart.productsByCategory.get(this.products.get(position).category).add(this.products.get(position));
                    } else {
                        ArrayList<Product> productList = new ArrayList<Product>();
                        productList.add(this.products.get(position));
                        CartManager.getInstance().cart.productsByCategory.put(this.products.get(position).category, productList);
                    }
                }

                // pendingProductRequests goes up before addProduct is called with the cart service
                // URL, the product and quantity 1.
                CartManager.getInstance().pendingProductRequests += 1;
                CartManager.getInstance().addProduct(new Object[]{DataUtils.getServiceUrl("cart"), this.products.get(position), 1});

            // For the plus button
            } else if (v.getId() == R.id.browse_product_row_plus_button) {
                // Plus button. The count goes up by one and shows at once, while the server update
                // waits for the timer below.
                final String upc = this.products.get(position).upc;
                Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Shopping Cart");
                    put("KeyEventAction", "Increase Quantity");
                    put("KeyEventLabel", upc);
                    put("KeyEventValue", -1);
                }});

                navBarCartBtnProgress.setVisibility(View.VISIBLE);
                CartManager.getInstance().summaryPending = true;

                this.products.get(position).maxQuantity += 1;
                holder.removeButton.setText(Integer.toString(this.products.get(position).maxQuantity));

                // At the max_quantity resource value, decrementButton is disabled and faded with
                // wash_alpha. The minus branch enables it again once the count drops below that
                // limit.
                if (this.products.get(position).maxQuantity == getResources().getInteger(R.integer.max_quantity)) {
                    holder.decrementButton.setEnabled(false);
                    holder.decrementButton.getBackground().setAlpha(getResources().getInteger(R.integer.wash_alpha));
                }

                // checked records whether the last change has been sent. If it has, a new batch
                // starts: checked is cleared and pendingProductRequests counts one more request.
                // Later taps inside the window find checked false and add nothing, so three quick
                // taps from a sent state count a single request.
                if (this.products.get(position).checked == true) {
                    this.products.get(position).checked = false;

                    CartManager.getInstance().pendingProductRequests += 1;
                }

                // The row's timer is cancelled and replaced, because a cancelled java.util.Timer
                // cannot schedule again. This drops any update still waiting from an earlier tap.
                holder.timer.cancel();
                holder.timer.purge();
                holder.timer = new Timer();

                // The task runs on the Timer's own thread, 500 ms after the last tap. It marks the
                // batch as sent and asks CartManager to update the cart, passing the 'self' entry
                // from extras and the final count. Example: from count 1, three taps within 500 ms
                // send a single update with 4.
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        products.get(position).checked = true;
                        CartManager.getInstance().updateProduct(new Object[]{products.get(position).extras.get("self"), products.get(position), products.get(position).maxQuantity});
                    }
                };

                holder.timer.schedule(timerTask, 500);

            // For the minus button
            } else if (v.getId() == R.id.browse_product_row_minus_button) {
                // Progress and summaryPending are set before the count is checked, so this happens
                // for any count, including one that matches none of the branches below.
                navBarCartBtnProgress.setVisibility(View.VISIBLE);
                CartManager.getInstance().summaryPending = true;

                // Above 2, the decrease is debounced through the row timer in the same way as the
                // plus button.
                if (this.products.get(position).maxQuantity > 2) {
                    final String upc = this.products.get(position).upc;
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Shopping Cart");
                        put("KeyEventAction", "Decrease Quantity");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                    this.products.get(position).maxQuantity -= 1;
                    holder.removeButton.setText(Integer.toString(this.products.get(position).maxQuantity));

                    // Once the count drops below max_quantity, decrementButton is enabled again
                    // with max_alpha.
                    if (this.products.get(position).maxQuantity < getResources().getInteger(R.integer.max_quantity)) {
                        holder.decrementButton.setEnabled(true);
                        holder.decrementButton.getBackground().setAlpha(getResources().getInteger(R.integer.max_alpha));
                    }

                    if (this.products.get(position).checked == true) {
                        this.products.get(position).checked = false;

                        CartManager.getInstance().pendingProductRequests += 1;
                    }

                    holder.timer.cancel();
                    holder.timer.purge();
                    holder.timer = new Timer();

                    TimerTask timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            products.get(position).checked = true;
                            CartManager.getInstance().updateProduct(new Object[]{products.get(position).extras.get("self"), products.get(position), products.get(position).maxQuantity});
                        }
                    };

                    holder.timer.schedule(timerTask, 500);

                } else if (this.products.get(position).maxQuantity == 2) {
                    // Going from 2 to 1 sends the update at once instead of through the timer, and
                    // cancels any pending timer without replacing it. If checked is true, the last
                    // change was already sent, so this counts as a new request. Otherwise a batch
                    // was already counted; this call takes over its request and marks it sent.
                    final String upc = this.products.get(position).upc;
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Shopping Cart");
                        put("KeyEventAction", "Decrease Quantity");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                    this.products.get(position).maxQuantity -= 1;
                    holder.removeButton.setText(Integer.toString(this.products.get(position).maxQuantity));
                    holder.timer.cancel();
                    holder.timer.purge();

                    if (this.products.get(position).checked == true) {
                        CartManager.getInstance().pendingProductRequests += 1;
                    } else {
                        this.products.get(position).checked = true;
                    }

                    CartManager.getInstance().updateProduct(new Object[]{this.products.get(position).extras.get("self"), this.products.get(position), this.products.get(position).maxQuantity});

                } else if (this.products.get(position).maxQuantity == 1) {
                    // At 1, the minus button removes the item. All three row buttons are disabled
                    // while the add button shrinks to productRow_add_to_list_btn_width over 500
                    // ms, so no other tap can act on the row during the removal.
                    final String upc = this.products.get(position).upc;
                    Logger.getInstance().logAnalytics(new HashMap<String, Object>() {{
                        put("KeyEventCategory", "Shopping Cart");
                        put("KeyEventAction", "Remove Item");
                        put("KeyEventLabel", upc);
                        put("KeyEventValue", -1);
                    }});

                    holder.addButton.setEnabled(false);
                    holder.incrementButton.setEnabled(false);
                    holder.decrementButton.setEnabled(false);

                    Animation shrinkButton = new ResizeButtonAnimation(holder.addButton, DataUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.productRow_add_to_list_btn_width));
                    shrinkButton.setDuration(500);
                    shrinkButton.setAnimationListener(new AnimationListener() {

                        public void onAnimationEnd(Animation animation) {
                            // After the animation, the count becomes 0. Cart entries in the
                            // product's category list whose sku matches are removed by index. Then
                            // one more pending request is counted and removeProduct is called with
                            // the 'self' entry and the product.
                            products.get(position).maxQuantity = 0;
                            holder.removeButton.setText(Integer.toString(0));

                            for (int i = 0; i < CartManager.getInstance().cart.productsByCategory.get(products.get(position).category).size(); i++) {
                                if (CartManager.getInstance().cart.productsByCategory.get(products.get(position).category).get(i).sku.equals(products.get(position).sku)) {
                                    CartManager.getInstance().cart.productsByCategory.get(products.get(position).category).remove(i);
                                }
                            }

                            CartManager.getInstance().pendingProductRequests += 1;
                            CartManager.getInstance().removeProduct(new Object[]{products.get(position).extras.get("self"), products.get(position)});


                            // The extras saved under this sku by the add path replace the current
                            // ones. The saved entry stays in facetValues.
                            if (ProductManager.getInstance().facetValues.containsKey(products.get(position).sku)) {
                                products.get(position).extras = ProductManager.getInstance().facetValues.get(products.get(position).sku);
                            }

                            // The buttons are enabled again only here, after removeProduct has
                            // been called.
                            holder.addButton.setEnabled(true);
                            holder.incrementButton.setEnabled(true);
                            holder.decrementButton.setEnabled(true);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }

                    });

                    holder.addButton.startAnimation(shrinkButton);
                }

            // For the sizes button
            } else if (v.getId() == R.id.browse_product_row_sizes_button) {
                // Sizes button. details maps each size label to its sku. The dialog lists the
                // labels, and the adapter receives the product's current size.
                final ArrayList<String> sizesList = new ArrayList<String>(this.products.get(position).details.keySet());
                final SizesArrayAdapter sizesAdapter = new SizesArrayAdapter(this, sizesList, this.products.get(position).details, this.products.get(position).size);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setAdapter(sizesAdapter, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        sizesAdapter.selectedSize = sizesAdapter.sizes.get(id);

                        boolean foundProduct = false;

                        // Looks up the chosen size's sku in the local cart. A match replaces the
                        // row's product with the cart's object, so the row shows the count already
                        // in the cart. Once a match is found, the remaining loop passes do
                        // nothing.
                        for (String key : CartManager.getInstance().cart.productsByCategory.keySet()) {
                            for (Product product : CartManager.getInstance().cart.productsByCategory.get(key)) {
                                if (foundProduct == true) {
                                    break;
                                } else {
                                    if (product.sku.equals(products.get(position).details.get(sizesAdapter.selectedSize))) {
                                        products.set(position, product);
                                        foundProduct = true;
                                    }
                                }
                            }
                        }

                        if (foundProduct == false) {
                            // With no match in the cart, the row gets a copy of the product with
                            // the new size, its sku taken from details, and a count of 0.
                            Product newProduct = new Product(products.get(position));
                            newProduct.size = sizesAdapter.selectedSize;
                            newProduct.sku = products.get(position).details.get(sizesAdapter.selectedSize);
                            newProduct.maxQuantity = 0;

                            products.set(position, newProduct);
                        }

                        // Redraws the rows so the swapped product appears.
                        productAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }

                });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();

            }
    }


    // Inflates layout
    @Override
    public final int getLayoutResourceId() {
        // Layout this screen hands to its base activity.
        return R.layout.s2g_products_listing;
    }


    // Setup the broadcast listeners
    @Override
    public final void setupSlider() {
        // navReceiver handles the cart-summary and products-ready broadcasts, and userReceiver
        // handles product errors. Each receiver is built once and kept in fields this class
        // inherits.
        if (navReceiver == null) {
            navReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // Cart summary ready: hides the cart progress, marks again which listed
                    // products are in the cart, and redraws the visible rows without rebuilding
                    // the adapter.
                    if (intent.getAction().equals(BusinessConstants.cmCartSummaryReady)) {
                        navBarCartBtnProgress.setVisibility(View.GONE);

                        if (adLandingMode == true) {
                            ProductManager.getInstance().markCartItems(ProductManager.getInstance().suggestedProducts);
                        } else {
                            ProductManager.getInstance().markCartItems(ProductManager.getInstance().products);
                        }
                        listView.invalidateViews();

                        // The subtotal's length picks the text size: up to 9 characters, exactly
                        // 10, and exactly 11 each use a resource size. 12 or more keep the current
                        // size. Example: '$1,234.56' has 9 characters.
                        if (CartManager.getInstance().cart.summary != null) {
                            if (CartManager.getInstance().cart.summary.subtotal.length() <= 9) {
                                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
                            } else if (CartManager.getInstance().cart.summary.subtotal.length() == 10) {
                                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
                            } else if (CartManager.getInstance().cart.summary.subtotal.length() == 11) {
                                navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
                            }
                            navBarCartBtnText.setText(CartManager.getInstance().cart.summary.subtotal);
                        }

                    } else if (intent.getAction().equals(BusinessConstants.pmProductsReady)) {
                        Log.d("msg", "1");

                        // Products ready: products is pointed at the list for the current mode
                        // before anything reads it.
                        if (adLandingMode == true) {
                            products = ProductManager.getInstance().suggestedProducts;
                        } else {
                            products = ProductManager.getInstance().products;
                        }

                        // When not paging, this is a first load, an Apply or a Clear. The list is
                        // shown again, and the refine control is highlighted only if Apply was
                        // used and a facet or a sort is still selected.
                        if (loadingMore == false) {
                            toggleViewVisibility(listView, false);
                            if (filterApplied == true &&
                                    ((ProductManager.getInstance().selectedFacets != null && ProductManager.getInstance().selectedFacets.isEmpty() == false)
                                    || ProductManager.getInstance().sortLink != null)) {
                                setRefineHighlighted(true);
                            } else {
                                setRefineHighlighted(false);
                            }
                            // A search with exactly one result skips the list and opens that
                            // product's details at index 0.
                            if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch") && products.size() == 1 ) {
                                Bundle detailsBundle = new Bundle();
                                detailsBundle.putInt("ProductListId", 0);
                                detailsBundle.putString("Url", getIntent().getExtras().getString("Url"));
                                detailsBundle.putString("ActivityContent", "ProductDetailsFromSearch");

                                ActivityUtil.launchActivityWithBundle(ProductListing.this, ProductDetailsFragmentActivity.class, false, detailsBundle, R.anim.slide_in_right, R.anim.slide_out_left);

                            } else {
                                showProducts(products);
                            }
                            // The filter and sort adapters are rebuilt from the facets and sort
                            // links just returned, so the refine panel matches the new result.
                            filterAdapter = new FilterExpandableListAdapter(ProductListing.this, ProductManager.getInstance().facets, ProductListing.this);
                            sortAdapter = new SortListAdapter(ProductListing.this, ProductManager.getInstance().sortLinks);
                            ActivityUtil.dismissDialogForActivity(ProductListing.this);

                        } else {
                            // Next page: the flag is cleared so paging can continue, and the
                            // existing adapter is only notified. New rows show up only if they
                            // were added to the list that adapter was built over.
                            loadingMore = false;
                            ActivityUtil.dismissDialogForActivity(ProductListing.this);
                            productAdapter.notifyDataSetChanged();

                        }
                    }

                }
            };
        }

        if (userReceiver == null) {
            userReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Product error: loadingMore is reset so that scrolling can request again.
                    // skipCount keeps the value it had when the failed page was requested.
                    if (intent.getAction().equals(BusinessConstants.pmProductsError)) {
                        loadingMore = false;

                        // An 'Error code' extra of 204 is handled as an empty result and shows the
                        // mode's empty message instead of an alert. A missing code reads as -1.
                        if (intent.getIntExtra("Error code", -1) == 204) {
                            toggleViewVisibility(listView, true);
                            ActivityUtil.dismissDialogForActivity(ProductListing.this);

                            if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory") ||
                                    getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials") ||
                                    getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
                                statusText.setText(getResources().getString(R.string.message_noItemsInCategory));

                            } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
                                statusText.setText(getResources().getString(R.string.message_noSearchResults));

                            } else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
                                statusText.setText(getResources().getString(R.string.message_noPastPurchases));

                            } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
                                statusText.setText(getResources().getString(R.string.message_noItemsInCategory));

                            }

                        } else {

                            // Any other error notifies the refine adapters that exist and shows an
                            // alert that cannot be cancelled. It uses the server's message, or a
                            // fallback when there is none: the filter-update text after Apply,
                            // otherwise the generic connection text.
                            if (filterAdapter != null) {
                                filterAdapter.notifyDataSetChanged();
                            }
                            if (sortAdapter != null) {
                                sortAdapter.notifyDataSetChanged();
                            }

                            ActivityUtil.dismissDialogForActivity(ProductListing.this);
                            ErrorMessage em = (ErrorMessage) intent.getSerializableExtra("Error Message");

                            if (filterApplied == true) {
                                if (em == null) {
                                    em = new ErrorMessage();
                                    em.message = getString(R.string.message_filterUpdateFailed);
                                }
                                new AlertDialog.Builder(ProductListing.this)
                                        .setMessage(em.message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                // Retry shows the progress dialog and sends
                                                // requestUrl again, whichever path built it.
                                                ActivityUtil.showProgressDialog(ProductListing.this);
                                                fetchProducts(requestUrl);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();

                            } else {
                                if (em == null) {
                                    em = new ErrorMessage();
                                    em.message = getString(R.string.message_genericConnectionError);
                                }
                                new AlertDialog.Builder(ProductListing.this)
                                        .setMessage(em.message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                ActivityUtil.showProgressDialog(ProductListing.this);
                                                fetchProducts(requestUrl);
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create()
                                        .show();
                            }
                        }
                    }
                }
            };
        }

        // The IntentFilters are created once and reused. Registration runs on every call to
        // setupSlider, which happens from onCreate outside search and from every onResume.
        if (cartUpdatedFilter == null) {
            cartUpdatedFilter = new IntentFilter(BusinessConstants.cmCartSummaryReady);
        }

        if (productsLoadedFilter == null) {
            productsLoadedFilter = new IntentFilter(BusinessConstants.pmProductsReady);
        }

        if (errorFilter == null) {
            errorFilter = new IntentFilter(BusinessConstants.pmProductsError);
        }

        registerReceiver(navReceiver, cartUpdatedFilter);
        registerReceiver(navReceiver, productsLoadedFilter);
        registerReceiver(userReceiver, errorFilter);
    }


    // Call for various button click listeners
    @Override
    public void onClick(View v) {
        // The base class handles its own views first. The checks below compare against this
        // screen's views by identity.
        super.onClick(v);

        // Refine control: opens the panel. When there are facet groups, the filter list gets the
        // adapter, and each group whose facet name matches a selected facet key, ignoring case, is
        // expanded. Without groups, the no-filters label shows unless the sort tab is open. Before
        // the first load filterAdapter is null, so only the sort adapter is set.
        if (v == this.titleBarRefineLayout) {
            if (filterAdapter != null) {
                if (filterAdapter.getGroupCount() > 0) {
                    filterList.setAdapter(this.filterAdapter);
                    if (ProductManager.getInstance().selectedFacets != null) {
                        for (String facetName : ProductManager.getInstance().selectedFacets.keySet()) {
                            for (Facet facet : ProductManager.getInstance().facets) {
                                if (facet.name.equalsIgnoreCase(facetName)) {
                                    filterList.expandGroup(ProductManager.getInstance().facets.indexOf(facet));
                                }
                            }
                        }
                    }
                } else {
                    if (sortList.getVisibility() != View.VISIBLE) {
                        this.filterList.setVisibility(View.GONE);
                        this.noFiltersLabel.setVisibility(View.VISIBLE);
                    }
                }
            }

            this.sortList.setAdapter(this.sortAdapter);

            this.refineContainer.setVisibility(View.VISIBLE);

        } else if (v == filterButton) {
            // Filter tab: it is styled as selected and disabled so it cannot be pressed again, and
            // the sort tab is enabled. The filter list shows if there are groups; otherwise the
            // no-filters label shows.
            filterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_refine_filter_selector));
            filterButton.setTextColor(Color.WHITE);

            sortButton.setTextColor(getResources().getColor(R.color.branded_color_primary));

            sortButton.setEnabled(true);
            filterButton.setEnabled(false);

            this.sortList.setVisibility(View.GONE);
            if (filterAdapter != null && filterAdapter.getGroupCount() > 0) {
                this.filterList.setVisibility(View.VISIBLE);
            } else {
                this.noFiltersLabel.setVisibility(View.VISIBLE);
            }

        } else if (v == sortButton) {
            // Sort tab: mirrors the filter tab, and also hides the no-filters label.
            sortButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.generic_refine_sort_selector));

            sortButton.setEnabled(false);
            filterButton.setEnabled(true);

            sortButton.setTextColor(Color.WHITE);
            filterButton.setTextColor(getResources().getColor(R.color.branded_color_primary));

            this.filterList.setVisibility(View.GONE);
            this.noFiltersLabel.setVisibility(View.GONE);
            this.sortList.setVisibility(View.VISIBLE);

        } else if (v == applyButton) {
            // Apply: closes the panel and resets paging, so the refined list starts at the top
            // with the first page.
            refineContainer.setVisibility(View.GONE);
            listPosition = 0;
            skipCount = 0;

            ActivityUtil.showProgressDialog(this);

            // Builds the URL the same way as paging does, but without skip, so the first ten items
            // come back.
            StringBuilder request = new StringBuilder((String)getIntent().getExtras().get("Url"));
            if (ProductManager.getInstance().selectedFacets != null && ProductManager.getInstance().selectedFacets.isEmpty() == false) {
                if (request.toString().contains("Filter=")) {
                    request.append(DataUtils.urlEncode("|"));
                } else {
                    if (request.toString().contains("?") == true) {
                        request.append("&filter=");
                    } else {
                        request.append("?filter=");
                    }
                }

                ArrayList<FacetOption> facetOptions = new ArrayList<FacetOption>(ProductManager.getInstance().selectedFacets.values());
                for (FacetOption option : facetOptions) {
                    if (facetOptions.indexOf(option) != (facetOptions.size() - 1)) {
                        request.append(option.value).append(DataUtils.urlEncode("|"));
                    } else {
                        request.append(option.value);
                    }

                    // In PastPurchases, each selected option also logs a page view named
                    // '/mcom/PastPurchases/' followed by the option value, plus a tracking event
                    // that carries the ChainID setting. Example: option value '30' gives
                    // '/mcom/PastPurchases/30'.
                    if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
                        final String screenName = new StringBuilder("/mcom/PastPurchases/").append("{days}").toString().replace("{days}", option.value);
                        Logger.getInstance().logPageView(screenName);
                        Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", screenName);
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }});
                    }
                }
            }
            if (ProductManager.getInstance().sortLink != null) {
                if (request.toString().contains("?") == true) {
                    request.append("&sort=");
                } else {
                    request.append("?sort=");
                }
                request.append(ProductManager.getInstance().sortLink.url);

                // PastPurchases also logs the sort, as '/mcom/PastPurchases/list/' followed by the
                // sort url and a slash.
                if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
                    final String screenName = new StringBuilder("/mcom/PastPurchases/list/").append("{sort term}/").toString().replace("{sort term}", ProductManager.getInstance().sortLink.url);
                    Logger.getInstance().logPageView(screenName);
                    Logger.getInstance().dispatch(new HashMap<String, Object>() {
                        {
                            put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                            put("KeyLotameScreenName", screenName);
                            put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
                        }
                    });
                }
            }
            if (request.toString().contains("?") == true) {
                request.append("&take=");
            } else {
                request.append("?take=");
            }
            request.append(10);

            // resetPending is set on ProductManager before the request is sent. filterApplied
            // marks the refined state that the highlight and the error text depend on.
            ProductManager.getInstance().resetPending = true;
            filterApplied = true;
            this.requestUrl = request.toString();

            fetchProducts(request.toString());

        } else if (v == clearButton) {
            // Clear: closes the panel, drops the facet and sort selection, and asks again for the
            // first ten items of the bare base Url.
            refineContainer.setVisibility(View.GONE);

            listPosition = 0;

            // clear facet and sort
            ProductManager.getInstance().clearSelection();

            skipCount = 0;
            ActivityUtil.showProgressDialog(this);
            StringBuilder request = new StringBuilder((String)getIntent().getExtras().get("Url"));

            if (request.toString().contains("?") == true) {
                request.append("&take=");
            } else {
                request.append("?take=");
            }
            request.append(10);

            ProductManager.getInstance().resetPending = true;
            filterApplied = false;
            this.requestUrl = request.toString();

            fetchProducts(request.toString());
        }
    }


    // Set up the views and load the ad data and connect to the server to load the first few products
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Starts with no facet or sort selected, so choices from an earlier listing do not enter
        // this screen's requests.
        ProductManager.getInstance().clearSelection();
        this.listView = (ListView)this.findViewById(R.id.browse_products_list);
        this.titleBarRefineLayout = (LinearLayout)this.findViewById(R.id.title_bar_refine_layout);
        titleBarRefineLayout.setVisibility(View.VISIBLE);
        titleBarRefineLayout.setOnClickListener(this);

        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.browse_products_ad_layout);
        RelativeLayout titleContainerRel = (RelativeLayout)this.findViewById(R.id.title_bar_title_container);

        // Gives the title container equal left and right margins: the refine control's width plus
        // refine_margin. This keeps the title clear of the control and centred. Example: width 80
        // and refine_margin 10 give 90 on each side.
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)titleContainerRel.getLayoutParams();
        params.setMargins(titleBarRefineLayout.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin), 0, titleBarRefineLayout.getLayoutParams().width + getResources().getInteger(R.integer.refine_margin), 0);
        params.width = LayoutParams.FILL_PARENT;
        titleContainerRel.setLayoutParams(params);

        // The footer is inflated against the list without being attached, then added before any
        // adapter is set, as older Android versions require for footers.
        this.loadingFooter = inflater.inflate(R.layout.s2g_products_loading_footer, listView, false);
        this.listView.addFooterView(loadingFooter);
        this.statusText = (TextView)this.findViewById(R.id.product_listing_no_content_label);
        TextView titleTextLabel = (TextView)this.findViewById(R.id.title_bar_title_text);
        this.refineContainer = (LinearLayout)this.findViewById(R.id.browse_products_refine_view);

        this.filterButton = (Button)this.findViewById(R.id.browse_products_refine_view_filter_btn);
        this.filterButton.setOnClickListener(this);
        this.sortButton = (Button)this.findViewById(R.id.browse_products_refine_view_sort_btn);
        this.sortButton.setOnClickListener(this);
        this.clearButton = (Button)this.findViewById(R.id.browse_products_refine_view_clear_btn);
        this.clearButton.setOnClickListener(this);
        this.applyButton = (Button)this.findViewById(R.id.browse_products_refine_view_apply_btn);
        this.applyButton.setOnClickListener(this);
        this.noFiltersLabel = (TextView)this.findViewById(R.id.browse_products_refine_view_no_filters);

        this.filterList = (ExpandableListView)this.findViewById(R.id.browse_products_refine_view_filter_list);
        this.sortList = (ListView)this.findViewById(R.id.browse_products_refine_view_sort_list);

        // ActivityContent sets the title and the adPage number passed to loadAd. Ad landing
        // instead hides the ad area and turns on adLandingMode.
        if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategory")) {
            if (CategoryManager.getInstance().selectedCategory != null) {
                titleTextLabel.setText(CategoryManager.getInstance().selectedCategory.name);
            }
            adPage = 11;

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromCategorySpecials")) {
            if (CategoryManager.getInstance().selectedCategory != null) {
                titleTextLabel.setText(CategoryManager.getInstance().selectedCategory.name);
            }
            adPage = 10;

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {
            titleTextLabel.setText(getResources().getString(R.string.mcSearchController_searchBar_placeholder));
            adPage = 11;

        } else if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
            titleTextLabel.setText((String)getIntent().getExtras().get( "MyListName" ));
            adPage = 9;

        } else if (getIntent().getExtras().get("ActivityContent").equals("PastPurchases")) {
            titleTextLabel.setText(getResources().getString(R.string.panelView_pastPurchases_text));
            adPage = 8;

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
            titleTextLabel.setText(getResources().getString(R.string.mcNavigation_adLanding_title));
            adLayout.setVisibility(View.GONE);
            adLandingMode = true;
        }

        loadAd(adPage, R.id.browse_products_ad_layout);


        // Search reuses the list already held in ProductManager.products instead of fetching. Its
        // receivers are first registered in onResume.
        if (getIntent().getExtras().get("ActivityContent").equals("ProductsSearch")) {

            products = ProductManager.getInstance().products;

            if (products != null) {
                // The list is shown and the refine adapters are built here, because no
                // products-ready broadcast is awaited in this mode.
                toggleViewVisibility(listView, false);

                filterAdapter = new FilterExpandableListAdapter(this, ProductManager.getInstance().facets, this);
                sortAdapter = new SortListAdapter(this, ProductManager.getInstance().sortLinks);

                showProducts(products);
            }

        } else {

            // Other modes first clear the list their mode reads, so earlier rows are not reused
            // for this screen.
            if (adLandingMode == true) {
                if (ProductManager.getInstance().suggestedProducts != null && ProductManager.getInstance().suggestedProducts.isEmpty() == false) {
                    ProductManager.getInstance().suggestedProducts.clear();
                }
            } else {
                ProductManager.getInstance().clearProducts();
            }

            filterApplied = false;
            // The receivers are registered before the fetch, so they are already listening when
            // the result is reported.
            setupSlider();

            ActivityUtil.showProgressDialog(this);
            // First-page URL: the intent's Url plus take=10, with '?' or '&' chosen by whether a
            // query already exists. Example: 'list?cat=4' becomes 'list?cat=4&take=10', and 'list'
            // becomes 'list?take=10'.
            if (this.requestUrl.isEmpty()) {
                StringBuilder request = new StringBuilder();
                request.append((String)getIntent().getExtras().get("Url"));
                if (request.toString().contains("?") == true) {
                    request.append("&take=");
                } else {
                    request.append("?take=");
                }
                request.append(10);
                this.requestUrl = request.toString();
            }

            fetchProducts(this.requestUrl);
        }

        // Kept for onResume, which writes it back to CategoryManager.
        savedCategory = CategoryManager.getInstance().selectedCategory;

    }


    @Override
    public void onPause() {
        super.onPause();

        updateHolderVisibility();
    }


    // Function to execute when the App is put back into focus
    @Override
    public void onResume() {
        super.onResume();

        // adLandingMode is set from the intent again on each resume, by the same test onCreate
        // uses.
        adLandingMode = getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding");

        // Registers the receivers again. In search mode this is their first registration.
        setupSlider();
        refreshHolders();

        // MyLists and ad landing log a page view and a tracking event on every resume. The
        // ad-landing screen name keeps the literal '{Ad Name}' text.
        if (getIntent().getExtras().get("ActivityContent").equals("MyLists")) {
            Logger.getInstance().logPageView("/mcom/MyList/");
            Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", "/mcom/MyList/");
                put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
            }});

        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductsFromAdLanding")) {
            Logger.getInstance().logPageView("/mcom/advertisementproducts/{Ad Name}");
            Logger.getInstance().dispatch(new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", "/mcom/advertisementproducts/{Ad Name}");
                put("KeyLotameChainId", ConfigurationManager.getInstance().getValue("ChainID"));
            }});
        }

        // If ServicesApiEntryManager's authenticated flag is set, a progress dialog shows and the
        // flag is cleared, so this runs once for each time the flag is set.
        if (ServicesApiEntryManager.getInstance().authenticated == true) {
            ActivityUtil.showProgressDialog(this);
            ServicesApiEntryManager.getInstance().authenticated = false;
        }

        if (adLandingMode == true) {
            products = ProductManager.getInstance().suggestedProducts;
        } else {
            products = ProductManager.getInstance().products;
        }

        if (products != null) {
            // On each resume, the current rows are marked again against the cart and the adapter,
            // if one exists, is told to redraw.
            ProductManager.getInstance().markCartItems(products);
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
        }

        // Restores the category captured in onCreate, since paging reads its counts.
        CategoryManager.getInstance().selectedCategory = savedCategory;
    }

}
