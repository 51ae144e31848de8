/*
 * Process-wide store of circular and specials state: the store's circulars, the chosen circular,
 * items, pages, items grouped by page, categories, and a cursor over the cached CATEGORIES table.
 * Each load method builds a URL from the CircularServiceURL and ChainID settings plus the store
 * ID. It then enqueues a tagged Volley request whose listener pair from WSManagerCircularApi is
 * built around one of the numbered handler classes, and those handlers write results into these
 * fields before calling the delegate. Static helpers decide whether a circular or item is current
 * or on sale, and two static methods cancel pending requests by tag.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyJsonArrayRequest;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$1;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$10;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$11;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$12;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$2;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$3;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$4;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$6;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$7;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$8;
import com.altario.access.webservice.p2g.apis.WSManagerCircularApi$9;
import com.altario.p2g.business.callbacks.CircularCategoriesDelegate;
import com.altario.p2g.business.callbacks.CircularItemsDelegate;
import com.altario.p2g.business.callbacks.CircularPagesDelegate;
import com.altario.p2g.business.callbacks.CircularsDelegate;
import com.altario.p2g.gui.delegates.ProximityProductDetailsDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class SpecialsListManager
{
    /**
     * Single shared instance, created on the first getInstance call and never reset.
     */
    private static SpecialsListManager instance;
    public List<Circular> circulars;
    public Circular circular;
    /**
     * Appended to by the category-items handler, replaced by the single notification item, and
     * searched by findItemById.
     */
    public List<CircularItem> items;
    /**
     * Sum of every category's sortOrder, recomputed after each successful categories load.
     */
    public int productCount;
    public CircularItem circularItem;
    public ProductItem productItem;
    public List<Category> categories;
    public Category selectedCategory;
    /**
     * True at start and again two hours after each successful categories load; the categories
     * handler sets it false.
     */
    public boolean categoriesStale;
    /**
     * Cursor over the CATEGORIES table; getCursor reopens it when it is null or closed, and the
     * categories handler requeries it after rewriting the table.
     */
    Cursor cursor;
    /**
     * Cleared by the bitmap Handler whenever it receives a message, whether or not a bitmap came
     * with it.
     */
    public boolean fetchInProgress;
    /**
     * Replaced rather than reused after each categories load, because a cancelled java.util.Timer
     * cannot schedule more tasks.
     */
    Timer refreshTimer;
    /**
     * Application context, used by the categories handler to read the localized catch-all category
     * name.
     */
    final Context context;
    List<CircularPage> pages;
    /**
     * Keyed by page ID; each value is the sorted item list from one loadPageItems reply, and a
     * later reply for the same page replaces it.
     */
    public Map<String, List<CircularItem>> itemsByPage;
    /**
     * Set by the Handler from messages whose what is 1.
     */
    public Bitmap bitmap;

    public static SpecialsListManager getInstance()
    {
        if (instance == null)
        {
            instance = new SpecialsListManager();
        }
        return instance;
    }

    /**
     * categoriesStale starts true, so the categories count as out of date until a load succeeds.
     * getCursor queries the cached table right away, before any network load.
     */
    private SpecialsListManager()
    {
        this.categoriesStale = true;
        this.fetchInProgress = false;
        this.refreshTimer = new Timer();
        this.context = DataUtils.getAppContext();
        this.items = new ArrayList<>();
        this.pages = new ArrayList<>();
        this.itemsByPage = new HashMap<>();
        this.getCursor();
    }

    /**
     * True only while the end date lies strictly after now, so a circular ending at this instant
     * is not current. A null runDate or endDate throws NullPointerException.
     */
    public static boolean isCircularCurrent(final Circular circular)
    {
        return circular.runDate.endDate.after(new Date());
    }

    /**
     * When date is set, it alone decides; otherwise a future startDate means current and a null
     * startDate means not. For example, date null with startDate tomorrow gives true, and date
     * yesterday gives false whatever startDate is.
     */
    public static boolean isItemCurrent(final CircularItem item)
    {
        return (item.date != null) ? item.date.after(new Date()) : (item.startDate != null && item.startDate.after(new Date()));
    }

    /**
     * Only cancels requests tagged GET_CIRCULAR_CATEGORIES; loadCategories is what sends that
     * request.
     */
    public static void fetchCategories()
    {
        VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_CIRCULAR_CATEGORIES);
    }

    /**
     * A non-blank pageUrl is parsed as a date with pattern yyyy-MM-dd HH:mm:ss Z, and the item is
     * on sale only if now is before it; an unparsable value counts as not on sale.
     */
    public static boolean isItemOnSale(final CircularItem item)
    {
        boolean isOnSale = true;

        if (!DataUtils.isBlank(item.pageUrl))
        {

            if (DateFormatUtils.parseDate(item.pageUrl, "yyyy-MM-dd HH:mm:ss Z") == null || !(new Date()).before(DateFormatUtils.parseDate(item.pageUrl, "yyyy-MM-dd HH:mm:ss Z")))
            {
                isOnSale = false;
            }

        }
        else
        {
            // Without a pageUrl, endDate decides the same way, and a null endDate means not on
            // sale.
            if (item.endDate == null || Calendar.getInstance().getTime() == null || !Calendar.getInstance().getTime().before(item.endDate))
            {
                isOnSale = false;
            }
        }
        return isOnSale;
    }

    /**
     * Only cancels requests tagged GET_CIRCULARS_ITEMS, a tag shared by loadPageItems and
     * handleProductDetailsNotification.
     */
    public static void fetchCircularItems()
    {
        VolleyWebServiceManager.getInstance().cancelAll(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
    }
    
    /**
     * Linear search of items for the first matching product ID; returns null when none matches,
     * including when items is empty.
     */
    public final ProductItem findItemById(final long productId)
    {
        ProductItem productItem = null;
        for (final CircularItem item : this.items)
        {
            if (item.getProductId() == productId)
            {
                productItem = item;
                break;
            }
        }
        return productItem;
    }

    /**
     * The reply goes through SpecialsListManager$1, which rewrites the CATEGORIES table; for store
     * 12 the path ends in chain/{ChainID}/store/12/categories.
     */
    public final void loadCategories(final CircularCategoriesDelegate delegate, final String storeId) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        final SpecialsListManager$1 handler = new SpecialsListManager$1(this, delegate);
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId).append("/categories");
        final Request request = new VolleyJsonArrayRequest(url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null),
                new WSManagerCircularApi$1(api, handler), new WSManagerCircularApi$2(api, handler));
        request.setTag(WebServiceRequestEnum.GET_CIRCULAR_CATEGORIES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }
    
    /**
     * circular must be set first, since its code goes into the path; a null circular throws
     * NullPointerException before any request is built. For page 3 the path ends in
     * /{code}/pages/3/items, and the reply is stored in itemsByPage.
     */
    public final void loadPageItems(final CircularItemsDelegate delegate, final String storeId, final int pageNumber) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        final SpecialsListManager$5 handler = new SpecialsListManager$5(this, delegate);
        final String circularCode = this.circular.code;
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId).append("/").append(circularCode)
                .append("/pages/").append(pageNumber).append("/items");
        // Method 0 is Volley's GET.
        final Request request = new VolleyJsonObjectRequest(0, url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null), null,
                new WSManagerCircularApi$9(api, handler), new WSManagerCircularApi$10(api, handler));
        request.setTag(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }
    
    /**
     * Also needs circular set. It shares the GET_CIRCULAR_PAGES tag with fetchCircularPages, so a
     * cancel by that tag stops both.
     */
    public final void loadPages(final CircularPagesDelegate delegate, final String storeId) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        final SpecialsListManager$4 handler = new SpecialsListManager$4(this, delegate);
        final String circularCode = this.circular.code;
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId).append("/").append(circularCode)
                .append("/pages");
        final Request request = new VolleyJsonObjectRequest(0, url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null), null,
                new WSManagerCircularApi$7(api, handler), new WSManagerCircularApi$8(api, handler));
        request.setTag(WebServiceRequestEnum.GET_CIRCULAR_PAGES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }
    
    /**
     * Loads the circulars of the store, the covers that the circular screen pages through. The
     * list replaces circulars. URL: CircularServiceURL + "chain/{ChainID}/store/{storeId}/circulars".
     */
    public final void fetchCircularPages(final String storeId, final CircularsDelegate delegate) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        // SpecialsListManager$3 stores the list but drops the error details, calling the
        // delegate's no-argument error method.
        final SpecialsListManager$3 handler = new SpecialsListManager$3(this, delegate);
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId).append("/circulars");
        final Request request = new VolleyJsonArrayRequest(url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null),
                new WSManagerCircularApi$5(api, handler), new WSManagerCircularApi$6(api, handler));
        request.setTag(WebServiceRequestEnum.GET_CIRCULAR_PAGES);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Loads the circular items of one category. They are appended to items, so callers clear it
     * first. URL: CircularServiceURL + "chain/{ChainID}/store/{storeId}/categories/{categoryId}/items".
     */
    public final void loadCategoryItems(final CircularItemsDelegate delegate, final String storeId, final long categoryId) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        final SpecialsListManager$2 handler = new SpecialsListManager$2(this, delegate);
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId)
                .append("/categories/").append(categoryId).append("/items");
        final Request request = new VolleyJsonArrayRequest(url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null),
                new WSManagerCircularApi$3(api, handler), new WSManagerCircularApi$4(api, handler));
        // Tagged GET_SPECIALS_PRODUCTS, so neither static cancel method above stops this request.
        request.setTag(WebServiceRequestEnum.GET_SPECIALS_PRODUCTS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Loads the one circular item a notification or deep link names; it then becomes the only
     * element of items. URL: CircularServiceURL + "chain/{ChainID}/store/{storeId}/{circularId}/items/{itemId}".
     */
    public final void handleProductDetailsNotification(final String storeId, final String circularId, final String itemId,
                                                       final ProximityProductDetailsDelegate delegate) {
        final WSManagerCircularApi api = WSManagerCircularApi.getInstance();
        // SpecialsListManager$6 dismisses the details instead when no item comes back.
        final SpecialsListManager$6 handler = new SpecialsListManager$6(this, delegate);
        final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getUrl("CircularServiceURL")).append("chain/")
                .append(ConfigurationManager.getInstance().getSetting("ChainID")).append("/store/").append(storeId).append("/")
                .append(circularId).append("/items/").append(itemId);
        final Request request = new VolleyJsonObjectRequest(0, url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("CircularApiKey"), "application/json", null), null,
                new WSManagerCircularApi$11(api, handler), new WSManagerCircularApi$12(api, handler));
        request.setTag(WebServiceRequestEnum.GET_CIRCULARS_ITEMS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Clears only the selection and the per-page items; circular, items, categories and the cursor
     * keep their values. The null check covers itemsByPage having been set to null through the
     * public field.
     */
    public final void clearSelection() {
        this.circularItem = null;
        this.selectedCategory = null;
        if (this.itemsByPage != null) {
            this.itemsByPage.clear();
        }
    }
    
    /**
     * Requeries only when the cursor is null or closed, so otherwise every caller shares one open
     * cursor; closing it makes the next call open a new one.
     */
    public final Cursor getCursor() {
        if (this.cursor == null || this.cursor.isClosed()) {
            this.cursor = ApplicationDatabaseAdapter.getInstance().queryCategories(false);
        }
        return this.cursor;
    }
}
