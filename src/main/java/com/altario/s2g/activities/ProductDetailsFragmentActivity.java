/*
 * Shows a swipeable list of products, one ProductDetailsFragment per page in a ViewPager, with a
 * "current of total" counter. The "ActivityContent" intent extra picks which list is shown: the
 * cart list, a single scanned product, or a ProductManager list tied to the selected category.
 * When the user reaches the last loaded page, the next batch is requested with the current filters
 * and sort. Broadcast receivers registered in setupSlider then refresh the pager, show a retry
 * dialog on error, or update the cart button. A notes toolbar lets the user edit the current
 * product's quantityLabel, which is sent to CartManager.
 */
package com.altario.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.ShopRiteCircular.R;
import com.altario.common.views.BackAwareEditText;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.s2g.business.BusinessConstants;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;
import com.altario.s2g.fragments.ProductDetailsFragment;
import com.altario.s2g.gui.delegates.KeyboardDelegate;
import com.altario.util.ActivityUtil;
import com.altario.util.AdParams;
import com.altario.util.AdViewHelper;
import com.altario.util.DataUtils;
import com.altario.util.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements KeyboardDelegate so that dismissing the keyboard from the notes field reverts the
 * text and hides the notes toolbar. Click handling for the slide arrows goes through the inherited
 * onClick.
 */
public class ProductDetailsFragmentActivity extends S2GSlideMainActivity implements KeyboardDelegate {

    RelativeLayout mainLayout;
    private Category category;
    /**
     * Holds the list that backs the pager. In most modes it is the same list object held by
     * ProductManager or CartManager, so items the manager adds become visible here once
     * productCount is refreshed.
     */
    public List<Product> products;
    private TextView slideCountText;
    /**
     * Sets the page to open first, read from the "ProductListId" extra. getInt yields 0 when that
     * extra is absent.
     */
    int productListIndex;
    /**
     * Gives the page count that the adapter reports. It changes only in
     * handleStoresRetrieveSuccess, so the pager size can lag behind products until that method
     * runs.
     */
    public int productCount;
    public BackAwareEditText notesEditText;
    public RelativeLayout notesToolbar;
    boolean fromCart = false;
    public PagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Set while a next-page request is in flight so that repeated page changes do not send
     * duplicate fetches. It is cleared by both the retrieved broadcast and the error broadcast.
     */
    boolean loadingMore;
    /**
     * Stores the last next-page URL built in onPageSelected, so the Retry button in the error
     * dialog can request the same batch again.
     */
    String nextPageUrl;
    /**
     * True only for the ad-landing source. It is sent along with every product fetch and makes the
     * counter use the category's productCount instead of sortOrder.
     */
    boolean fromAdLanding;
    public LinearLayout adLayout;
    /**
     * Created lazily on the first setupSlider call and reused when the receivers are registered
     * again.
     */
    private IntentFilter filterPrimary;
    private IntentFilter filterSecondary;
    private IntentFilter filterTertiary;

    /**
     * This method updates the "item of" display in this activity to indicate the current listing item's position in the subset of data
     */
    private void updateSlideCount(int currentNum, int totalProd) {
        // Fills the localized progress format with the two numbers. Callers pass a zero-based
        // index plus one, so index 2 out of 43 shows as 3 of 43.
        slideCountText.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), currentNum, totalProd));
    }

    /**
     * This method retrieves the product details from the server
     */
    private static void fetchProductDetails(String url) {
        // Fetches asynchronously: no result is returned here, and the outcome comes back through
        // ProductManager.
        ProductManager productManager = ProductManager.getInstance();
        // Packs the request as an Object array of the URL, the accepted media type and a false
        // flag, in the order that fetchProductNutrition reads them.
        Object[] data = {url, "application/vnd.acmeshop.product+json", false};
        productManager.fetchProductNutrition(data);
    }

    /**
     * Copies the list size into productCount. It must run before notifyDataSetChanged so that
     * getCount reports any newly appended products. A null list leaves the previous count in
     * place.
     */
    final void handleStoresRetrieveSuccess() {
        if (this.products != null) {
            this.productCount = this.products.size();
        }
    }

    @Override
    public final void onKeyboardDismissed(BackAwareEditText editText) {
        // Builds the analytics event with double-brace initialisation, using the same keys as the
        // notes OK button.
        HashMap<String, Object> receiver = new HashMap<String, Object>() {{
            put("KeyEventCategory", "Product Detail");
            put("KeyEventAction", "Add Notes");
            put("KeyEventLabel", "");
            put("KeyEventValue", -1);
        }};

        Logger.getInstance().logAnalytics(receiver);

        // Reloads the field from the current product's saved label, which discards unsaved typing
        // when the keyboard closes. A blank label becomes an empty string.
        if (DataUtils.isBlank(this.products.get(this.viewPager.getCurrentItem()).quantityLabel)) {
            editText.setText("");
        } else {
            editText.setText(this.products.get(this.viewPager.getCurrentItem()).quantityLabel);
        }
        this.adLayout.setVisibility(View.VISIBLE);
        this.notesToolbar.setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutResourceId() {
        return R.layout.s2g_product_details;
    }

    /**
     * Called from onResume, so it runs on every resume. The receivers and filters are built once,
     * but registerReceiver is called on each pass. navReceiver serves two actions through two
     * filters.
     */
    @Override
    public final void setupSlider() {

        if (this.navReceiver == null) {
            this.navReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // New products arrived: the count is refreshed first so the pager grows, then
                    // paging is unblocked and the progress dialog shown for the fetch is closed.
                    if (intent.getAction().equals(BusinessConstants.ACTION_PRODUCTS_RETRIEVED)) {

                        handleStoresRetrieveSuccess();

                        pagerAdapter.notifyDataSetChanged();

                        loadingMore = false;

                        ActivityUtil.dismissProgressDialog(ProductDetailsFragmentActivity.this);


                    } else if (intent.getAction().equals(BusinessConstants.ACTION_CART_UPDATED)) {
                        navBarCartBtnProgress.setVisibility(View.GONE);
                        // For sources that page through ProductManager's list, the cart state is
                        // re-marked on that list. For a scanned SKU, the cart item with the same
                        // SKU supplies its maxQuantity to the selected product.
                        if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById") ||
                                getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases") ||
                                getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch") ||
                                getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists") ||
                                getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials") ||
                                getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
                            ProductManager.markCartItems(ProductManager.getInstance().products);
                        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
                            for (Product cartProd : CartManager.getInstance().products) {
                                if (cartProd.sku.equals(ProductManager.getInstance().selectedProduct.sku)) {
                                    ProductManager.getInstance().selectedProduct.maxQuantity = cartProd.maxQuantity;
                                }
                            }
                        }
                        // Because getItemPosition returns POSITION_NONE, this rebuilds every page
                        // fragment and also refreshes the counter.
                        pagerAdapter.notifyDataSetChanged();
                        if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
                            updateSlideCount(productListIndex + 1, CartManager.getInstance().products.size());
                        }

                        // Picks the cart button's text size from the subtotal's length. Up to 9
                        // characters, such as "$1,234.56", uses the nine-character size, while 10
                        // and 11 have their own sizes. At 12 or more the size stays unchanged, but
                        // the text is still set.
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


                    }
                }
            };
        }

        if (this.userReceiver == null) {
            this.userReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A failed product fetch clears loadingMore so that a later page change can
                    // trigger paging again. A missing "Error Message" extra falls back to the
                    // generic connection message.
                    if (intent.getAction().equals(BusinessConstants.ACTION_PRODUCTS_ERROR)) {

                        loadingMore = false;

                        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");

                        if (errorMessage == null) {
                            errorMessage = new ErrorMessage();
                            errorMessage.message = getString(R.string.message_genericConnectionError);
                        }

                        // Retry shows the progress dialog and fetches nextPageUrl again with the
                        // same fromAdLanding flag that the first request used.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();

                                ActivityUtil.showProgressDialog(ProductDetailsFragmentActivity.this);

                                Object[] data = {nextPageUrl, fromAdLanding};
                                ProductManager.getInstance().fetchProducts(data);
                            }
                        };
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailsFragmentActivity.this);
                        // Marked not cancelable, so the dialog closes only through Retry or
                        // Cancel.
                        builder.setMessage(errorMessage.message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.alert_retry), listener)
                                .setNegativeButton(getString(R.string.alert_cancel), negListener);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            };
        }

        if (this.filterPrimary == null) {
            this.filterPrimary = new IntentFilter(BusinessConstants.ACTION_PRODUCTS_RETRIEVED);
        }
        if (this.filterSecondary == null) {
            this.filterSecondary = new IntentFilter(BusinessConstants.ACTION_PRODUCTS_ERROR);
        }
        if (this.filterTertiary == null) {
            this.filterTertiary = new IntentFilter(BusinessConstants.ACTION_CART_UPDATED);
        }
        this.registerReceiver(this.navReceiver, this.filterPrimary);
        // userReceiver listens on the products-error filter.
        this.registerReceiver(this.userReceiver, this.filterSecondary);
        this.registerReceiver(this.navReceiver, this.filterTertiary);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Steps one page left or right. ViewPager clamps the target to the valid range, and each
        // change fires onPageSelected.
        if (v.getId() == R.id.product_left_slide) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.product_right_slide) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        TextView title = (TextView) this.findViewById(R.id.title_bar_title_text);

        ImageButton leftSlideBtn = (ImageButton) this.findViewById(R.id.product_left_slide);
        ImageButton rightSlideBtn = (ImageButton) this.findViewById(R.id.product_right_slide);

        leftSlideBtn.setOnClickListener(this);
        rightSlideBtn.setOnClickListener(this);

        this.slideCountText = (TextView) this.findViewById(R.id.product_slide_count);
        this.adLayout = (LinearLayout) this.findViewById(R.id.product_details_ad_layout);
        this.notesToolbar = (RelativeLayout) this.findViewById(R.id.product_add_notes_toolbar);
        Button button = (Button) this.findViewById(R.id.product_add_notes_ok_btn);
        // OK saves the trimmed note, with double quotes escaped, as the current product's
        // quantityLabel. It then counts a pending cart request before calling updateProduct with
        // the product's "self" link, the product itself and its maxQuantity, and finally restores
        // the ad and hides the keyboard.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> receiver = new HashMap<String, Object>() {{
                    put("KeyEventCategory", "Product Detail");
                    put("KeyEventAction", "Add Notes");
                    put("KeyEventLabel", "");
                    put("KeyEventValue", -1);

                }};

                Logger.getInstance().logAnalytics(receiver);

                products.get(viewPager.getCurrentItem()).quantityLabel = DataUtils.escapeCharacter(notesEditText.getText().toString().trim(), '"');
                // The pending counter is raised before the update call, so it already includes
                // this request when CartManager starts the update.
                CartManager.getInstance().pendingProductRequests += 1;
                Object[] data = {products.get(viewPager.getCurrentItem()).extras.get("self"), products.get(viewPager.getCurrentItem()), products.get(viewPager.getCurrentItem()).maxQuantity};
                CartManager.getInstance().updateProduct(data);
                adLayout.setVisibility(View.VISIBLE);
                notesToolbar.setVisibility(View.GONE);
                notesEditText.clearFocus();
                DisplayUtils.hideKeyboard(mainLayout, ProductDetailsFragmentActivity.this);
            }
        });

        this.mainLayout = (RelativeLayout) findViewById(R.id.product_details_main_layout);
        this.mainLayout.requestFocus();

        this.fromAdLanding = false;

        // Cart mode reads CartManager's list and uses its size as the total. SKU mode wraps the
        // selected product in a new one-item list. Every other mode needs a selected category;
        // without one, products stays null and the pager shows no pages.
        if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
            this.fromCart = true;
            title.setText(getString(R.string.panelView_cart_text));
            this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
            this.products = CartManager.getInstance().products;
            if (this.products != null) {
                updateSlideCount(productListIndex + 1, this.products.size());
            }
        } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
            title.setText(getString(R.string.mcSearchController_scanResults));
            // Because this list is built locally, later broadcasts do not add to it, so the pager
            // always holds exactly one page here.
            this.products = new ArrayList<Product>();
            this.products.add(ProductManager.getInstance().selectedProduct);
            final String path = "/mcom/search/scan".replace("{UPC}", ProductManager.getInstance().selectedProduct.upc);
            Logger.getInstance().logPageView(path);

            HashMap<String, Object> receiver = new HashMap<String, Object>() {{
                put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                put("KeyLotameScreenName", path);
                put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
            }};

            Logger.getInstance().dispatch(receiver);
            // Each source sets its own ad page number: 11, 10, 8 or 9. The cart and ad-landing
            // modes keep the value inherited from the base class.
            adPage = 11;
        } else {
            this.category = CategoryManager.getInstance().selectedCategory;
            if (this.category != null) {
                if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")) {
                    title.setText(this.category.name);
                    this.products = ProductManager.getInstance().products;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    // The counter's total is the category's sortOrder rather than the loaded list
                    // size. With 10 products loaded out of 43, the first page shows 1 of 43, and
                    // onPageSelected keeps paging until the loaded size reaches that sortOrder.
                    updateSlideCount(productListIndex + 1, this.category.sortOrder);
                    final StringBuilder eventPath = new StringBuilder((String) getIntent().getExtras().get("GAEventPath"));
                    Logger.getInstance().logPageView(eventPath.toString());
                    HashMap<String, Object> receiver = new HashMap<String, Object>() {{
                        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                        put("KeyLotameScreenName", eventPath.toString());
                        put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
                    }};

                    Logger.getInstance().dispatch(receiver);
                    adPage = 11;
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")) {
                    title.setText(getString(R.string.mcSearchController_searchBar_placeholder));
                    TextView searchTitle = (TextView) this.findViewById(R.id.title_bar_title_text);
                    searchTitle.setVisibility(View.VISIBLE);
                    // Shows the query followed by the total in parentheses, for example "milk
                    // (43)".
                    searchTitle.setText(ProductManager.getInstance().query + " " + "(" + this.category.sortOrder + ")");
                    this.products = ProductManager.getInstance().products;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    updateSlideCount(productListIndex + 1, this.category.sortOrder);
                    adPage = 11;
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")) {
                    title.setText(this.category.name);
                    this.products = ProductManager.getInstance().products;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    updateSlideCount(productListIndex + 1, this.category.sortOrder);
                    final String path = (String) getIntent().getExtras().get("GAEventPath");
                    Logger.getInstance().logPageView(path);

                    HashMap<String, Object> receiver = new HashMap<String, Object>() {{
                        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_APP);
                        put("KeyLotameScreenName", path);
                        put("KeyLotameChainId", ConfigurationManager.getInstance().getString("ChainID"));
                    }};

                    Logger.getInstance().dispatch(receiver);
                    adPage = 10;
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases")) {
                    title.setText(getString(R.string.panelView_pastPurchases_text));
                    this.products = ProductManager.getInstance().products;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    updateSlideCount(productListIndex + 1, this.category.sortOrder);
                    adPage = 8;
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
                    title.setText(this.category.name);
                    this.products = ProductManager.getInstance().suggestedProducts;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    // The ad-landing source uses suggestedProducts and counts against productCount
                    // instead of sortOrder. The same choice is repeated wherever fromAdLanding is
                    // checked.
                    updateSlideCount(productListIndex + 1, this.category.productCount);
                    this.fromAdLanding = true;
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists")) {
                    title.setText((String) getIntent().getExtras().get("MyListName"));
                    this.products = ProductManager.getInstance().products;
                    this.productListIndex = (Integer) getIntent().getExtras().getInt("ProductListId");
                    updateSlideCount(productListIndex + 1, this.category.sortOrder);
                    adPage = 9;
                }
            }
        }
        // Sets productCount before the adapter is attached, so the first getCount already reflects
        // the chosen list.
        handleStoresRetrieveSuccess();
        this.viewPager = (ViewPager) this.findViewById(R.id.product_details_view_pager);
        this.pagerAdapter = new ProductDetailsFragmentActivity.ScreenSlidePagerAdapter(this, this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // Opens on the tapped item. With a count of 0 the pager has no page to show.
        this.viewPager.setCurrentItem(this.productListIndex);
        this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public final void onPageSelected(int position) {
                // Any page change hides the keyboard and closes an open notes toolbar, so a note
                // is never edited against a different product than the one shown.
                DisplayUtils.hideKeyboard(mainLayout, ProductDetailsFragmentActivity.this);
                if (notesToolbar.getVisibility() == View.VISIBLE) {
                    notesToolbar.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                }
                if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
                    updateSlideCount(position + 1, CartManager.getInstance().products.size());
                } else {
                    if (fromAdLanding) {
                        updateSlideCount(position + 1, CategoryManager.getInstance().selectedCategory.productCount);
                    } else {
                        updateSlideCount(position + 1, CategoryManager.getInstance().selectedCategory.sortOrder);
                    }
                }
                // last loaded page reached: request the next batch of products
                if (position + 1 == products.size() && !loadingMore && !getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart") && products.size() < CategoryManager.getInstance().selectedCategory.sortOrder) {
                    // Starts from the list URL in the "Url" extra and appends the selected facets,
                    // sort, and take/skip values for the next batch.
                    StringBuilder sb = new StringBuilder((String) getIntent().getExtras().get("Url"));
                    // include filter query params in next page call
                    if (ProductManager.getInstance().selectedFacets != null && !ProductManager.getInstance().selectedFacets.isEmpty()) {
                        // If the URL already has a "Filter=" parameter, the facet values are
                        // appended to it after an encoded pipe. Otherwise a new filter parameter
                        // starts with "?" or "&", depending on whether a query string exists.
                        if (sb.toString().contains("Filter=")) {
                            sb.append(DataUtils.urlEncode("|"));
                        } else if (sb.toString().contains("?")) {
                            sb.append("&filter=");
                        } else {
                            sb.append("?filter=");
                        }

                        List<FacetOption> facetList = new ArrayList<FacetOption>(ProductManager.getInstance().selectedFacets.values());
                        for (FacetOption facet : facetList) {
                            // Places an encoded pipe between facet values but not after the last
                            // one, so values a, b, c become a, pipe, b, pipe, c. The last element
                            // is found with indexOf on the copied list.
                            if (facetList.indexOf(facet) != facetList.size() - 1) {
                                sb.append(facet.value).append(DataUtils.urlEncode("|"));
                            } else {
                                sb.append(facet.value);
                            }

                        }

                    }

                    if (ProductManager.getInstance().sortLink != null) {
                        if (sb.toString().contains("?")) {
                            sb.append("&sort=");
                        } else {
                            sb.append("?sort=");
                        }

                        // Appends the sort link's url as the sort value, using "?" or "&" in the
                        // same way as the filter.
                        sb.append(ProductManager.getInstance().sortLink.url);
                    }

                    if (sb.toString().contains("?")) {
                        sb.append("&take=");
                    } else {
                        sb.append("?take=");
                    }
                    // Requests batches of 10, skipping the products already loaded. With 20
                    // loaded, the URL ends in "take=10&skip=20".
                    sb.append(10);
                    sb.append("&skip=");
                    sb.append(products.size());
                    // Blocks further paging and saves the URL for the retry dialog before the
                    // fetch starts. The retrieved or error broadcast then clears the flag.
                    loadingMore = true;
                    nextPageUrl = sb.toString();

                    ActivityUtil.showProgressDialog(ProductDetailsFragmentActivity.this);

                    Object[] data = {sb.toString(), fromAdLanding};
                    ProductManager.getInstance().fetchProducts(data);
                }
            }
        });
        // Converts the configured margin from dp to pixels and applies it negated, so adjacent
        // pages overlap by that many pixels.
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.details_view_pager_margin), getResources().getDisplayMetrics()));
        this.viewPager.setPageMargin(-margin);

        AdViewHelper adViewHelper = new AdViewHelper();

        // Builds the ad request from the inherited tile index and the page number chosen above.
        AdParams.Builder rdm = new AdParams.Builder();
        rdm.tileIndex = adTile;
        rdm.pageNumber = adPage;
        AdParams adParams = rdm.build();

        adView = adViewHelper.createAdView(this, adParams, this);

        // The ad view is created in every mode but added to the layout only when the source is not
        // the ad landing page.
        if (!getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
            if (adView != null)
                adLayout.addView(adView);
        }

        // Loads an ad only when an ad view exists and adPage is not -1.
        if (adView != null && adPage != -1) {
            adViewHelper.loadAd(this, adView, adParams);
        }

    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        notesToolbar.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        if (notesEditText != null)
            DisplayUtils.hideKeyboard(this.notesEditText, getApplicationContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        handleStoresRetrieveSuccess();
        ProductManager.markCartItems(this.products);
        this.pagerAdapter.notifyDataSetChanged();
        this.setupSlider();
    }

    /**
     * Creates one fragment per product position. FragmentStatePagerAdapter keeps only the
     * fragments near the current page alive and recreates the others on demand.
     */
    class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        final ProductDetailsFragmentActivity activity;

        public ScreenSlidePagerAdapter(ProductDetailsFragmentActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public final Fragment getItem(int position) {
            // Each fragment receives its position, the cart flag and the product at that position
            // from the shared list.
            ProductDetailsFragment productDetailsFragment = ProductDetailsFragment.newInstance(position, activity.fromCart);
            productDetailsFragment.product = this.activity.products.get(position);

            if (activity.products != null) {
                if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")
                        || getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")
                        || getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")
                        || getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")
                        || getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases")
                        || getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
                    // The details link comes from the product at the pager's current item, not
                    // from position. The "self" link is used when that product's maxQuantity is 0
                    // or less and the link is not blank; otherwise the "product" link is used if
                    // present.
                    if (!DataUtils.isBlank(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("self")) && activity.products.get(activity.viewPager.getCurrentItem()).maxQuantity <= 0) {
                        fetchProductDetails(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("self"));
                    } else if (!DataUtils.isBlank(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product"))) {
                        fetchProductDetails(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product"));
                    }
                } else if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists")) {
                    // For saved lists, only the "product" link is used to fetch details.
                    if (!DataUtils.isBlank(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product")))
                        fetchProductDetails(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product"));
                }
            } else {
                if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
                    activity.fromCart = true;
                    if (!DataUtils.isBlank(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product"))) {
                        fetchProductDetails(activity.products.get(activity.viewPager.getCurrentItem()).extras.get("product"));
                    }
                }
            }
            return productDetailsFragment;
        }

        @Override
        public final int getCount() {
            // Reports productCount rather than the list size, so the pager grows only after
            // handleStoresRetrieveSuccess runs.
            return activity.products != null
                    ? activity.productCount : 0;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Runs for each page during notifyDataSetChanged, recomputing the counter from the
            // current item and the total for the mode. The cart mode uses CartManager's size, the
            // ad-landing mode uses productCount, and the others use sortOrder.
            if (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
                activity.updateSlideCount(activity.viewPager.getCurrentItem() + 1, CartManager.getInstance().products.size());
            } else {
                if (CategoryManager.getInstance().selectedCategory != null) {
                    if (activity.fromAdLanding) {
                        activity.updateSlideCount(activity.viewPager.getCurrentItem() + 1, CategoryManager.getInstance().selectedCategory.productCount);
                    } else {
                        activity.updateSlideCount(activity.viewPager.getCurrentItem() + 1, CategoryManager.getInstance().selectedCategory.sortOrder);
                    }
                }
            }
            // Returning POSITION_NONE makes the pager drop and recreate every fragment, so each
            // refresh calls getItem again and can request product details again.
            return POSITION_NONE;
        }

    }

}
