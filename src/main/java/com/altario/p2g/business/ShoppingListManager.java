/*
 * Keeps the shopping list in the app's local database in step with a remote shopping-list web
 * service, as one object reached through getInstance. Edits land in SL_PRODUCTS first, with a
 * numeric sync state held in each product's stockCount and stored in the dirty_bit column, and are
 * then sent as XML through Volley requests whose completion handlers move that state on.
 * loadShoppingList downloads the server list, merges it into the local tables and rebuilds
 * itemsBySection. When no ShoppingListId is stored, createShoppingList and fetchShoppingList
 * obtain one first, then load the list or push dirty products through syncAfterSignIn. Static
 * helpers cover section titles, sorting, checked state and image clean-up, and groupRewards builds
 * the reward sections.
 */
package com.altario.p2g.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.Facet;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingList;
import com.altario.CircularData.p2g.data.ShoppingListData;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.ShoppingListSection;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.CircularData.p2g.data.enums.SortingTypeBySourceEnum;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.ShopRiteCircular.R;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.persistence.FileManager;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.FutureWaiter;
import com.altario.access.webservice.VolleyWebServiceManager.Callback;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$1;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$13;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$14;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$17;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$18;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$2;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$3;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$4;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$6;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$7;
import com.altario.access.webservice.p2g.apis.WSManagerShoppingListApi$8;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.ShoppingListDelegate;
import com.altario.p2g.business.callbacks.ShoppingListUpdateDelegate;
import com.altario.util.AppRatingUtils;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.collections.CategoryComparator;
import com.altario.util.collections.ShoppingListItemsComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ShoppingListManager {
    /**
     * Created on the first getInstance call and then reused; nothing resets it, so the filters
     * loaded by the constructor stay for the life of the process.
     */
    private static ShoppingListManager instance;
    /**
     * Read and written here under ShoppingListId, StoreId and LastSlRetrievalDate. The request
     * URLs read UserGuid and ShoppingListId from the web service object's preferences field
     * instead, so both must refer to the same stored values for the id saved in fetchShoppingList
     * to be used.
     */
    final SharedPreferences preferences = DataUtils.getAppPreferences();
    /**
     * One Facet per filter criterion, appended by loadFilters in resource order; reloadItems picks
     * the first facet whose selected flag is set.
     */
    public ArrayList<Facet> facets = new ArrayList();
    /**
     * Criterion strings from the filter resource array; reloadItems compares the selected facet's
     * name with entries 0 and 1 to pick the query flags.
     */
    private String[] filterCriteria;
    /**
     * Section title to items. It starts as an empty LinkedHashMap, but loadShoppingList and
     * reloadItems replace it with whatever map the database adapter returns. The download merge
     * uses it as the snapshot of what is stored locally.
     */
    public Map<String, List<ShoppingListItem>> itemsBySection = new LinkedHashMap();
    /**
     * Reward groups keyed by section name, rebuilt by groupRewards and handed to its caller as
     * this same object.
     */
    private LinkedHashMap<String, List<Reward>> rewardsBySection = new LinkedHashMap();
    /**
     * Set to false when a list download succeeds; no method here sets it to true.
     */
    public boolean needsSync;
    public List<ShoppingListItem> items = new ArrayList();

    /**
     * Linear search returning the first section whose title equals title, or null when none does.
     * As a side effect it writes that section's index in the list into sectionId. Example: titles
     * [Dairy, Produce, Produce] and title Produce return the section at index 1 with sectionId set
     * to 1. Every title checked must be non-null, since equals is called on it.
     */
    public static ShoppingListSection findSection(List<ShoppingListSection> sections, String title) {
        ShoppingListSection returnSection = null;

        for (int i = 0; i < sections.size(); ++i) {
            if (((ShoppingListSection) sections.get(i)).title.equals(title)) {
                returnSection = (ShoppingListSection) sections.get(i);
                returnSection.sectionId = i;
                break;
            }
        }

        return returnSection;
    }

    /**
     * Loads the filter criteria and facets at once, so reloadItems finds filterCriteria set
     * whenever a facet is selected.
     */
    private ShoppingListManager() {
        this.loadFilters();
    }

    /**
     * Builds the manager on the first call, which also loads the filters from resources, and
     * returns that same object afterwards.
     */
    public static ShoppingListManager getInstance() {
        if (instance == null) {
            instance = new ShoppingListManager();
        }

        return instance;
    }

    /**
     * Asks the database adapter for the name of category id. An id with no name (a null result)
     * gets the localized other section title instead, so a name is always returned.
     */
    public static String getSectionName(long id) {
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        String sectionName = dbAdapter.getCategoryName(id);
        if (sectionName == null) {
            sectionName = DataUtils.getAppContext().getString(R.string.shoppingList_otherSection);
        }

        return sectionName;
    }

    /**
     * Sorts in place, so sections and each section's items must be mutable lists. Sections are
     * ordered by CategoryComparator, given the benefits and points titles as its top list and the
     * recipe ingredients title, the other title and Checked Off as its bottom list. Then each
     * section's items are ordered by ShoppingListItemsComparator, given the sources user products,
     * product items, coupons and rewards in that order.
     */
    public static void sortSections(Context context, List<ShoppingListSection> sections) {
        List<String> topCategoryIds = Arrays.asList(new String[]{context.getString(R.string.shoppingList_benefitsSection), context.getString(R.string.shoppingList_yourPointsSection)});
        // Checked Off is a fixed string, not a localized resource like the other two entries.
        List<String> bottomCategoryIds = Arrays.asList(new String[]{context.getString(R.string.shoppingList_recipeIngredientsSection), context.getString(R.string.shoppingList_otherSection), "Checked Off"});
        List<SortingTypeBySourceEnum> sortByCategory = Arrays.asList(new SortingTypeBySourceEnum[]{SortingTypeBySourceEnum.PRODUCT_USER, SortingTypeBySourceEnum.PRODUCT_ITEMS, SortingTypeBySourceEnum.COUPONS, SortingTypeBySourceEnum.REWARDS});
        Collections.sort(sections, new CategoryComparator(topCategoryIds, bottomCategoryIds));
        Iterator iterator = sections.iterator();

        while (iterator.hasNext()) {
            ShoppingListSection section = (ShoppingListSection) iterator.next();
            Collections.sort(section.items, new ShoppingListItemsComparator(sortByCategory));
        }

    }

    /**
     * Only ProductItem instances are handled; any other item is left untouched. The database row
     * is removed first, then the image: its file name comes from the path held in size, and the
     * product images, active and checked-off directories are searched in that order, deleting just
     * the first regular file found. Example: a file present in both active and checked-off loses
     * only its active copy.
     */
    public static void deleteItem(ShoppingListItem item) {
        if (item instanceof ProductItem) {
            ProductItem temp = (ProductItem) item;
            ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem((ShoppingListItem) temp);
            if (temp.size != null) {
                FileManager fileManager = FileManager.getInstance();
                FileManager.getInstance();
                String fileName = FileManager.getFileNameFromPath(temp.size);
                // getFileNameFromPath may give null, in which case no file is touched.
                if (fileName != null) {
                    File imageFile = new File(fileManager.productImagesDir, fileName);
                    if (imageFile.exists() && imageFile.isFile()) {
                        imageFile.delete();
                    } else {
                        File imageFileActive = new File(fileManager.activeDir, fileName);
                        if (imageFileActive.exists() && imageFileActive.isFile()) {
                            imageFileActive.delete();
                        } else {
                            File imageFileCheckedOff = new File(fileManager.checkedOffDir, fileName);
                            if (imageFileCheckedOff.exists() && imageFileCheckedOff.isFile()) {
                                imageFileCheckedOff.delete();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Items at position 2 or 5 are stored in SL_PRODUCTS and matched on _id; every other position,
     * including 0, is treated as a coupon and matched on coupon_id in SL_COUPONS. Both use the
     * item's code, and a code with no row changes nothing. The position is unboxed, so a null
     * position throws.
     */
    public static void setChecked(ShoppingListItem item, boolean checkedState) {
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        ContentValues cv = new ContentValues();
        int count;
        if (item.getPosition() != 2 && item.getPosition() != 5) {
            cv.put("checked_on", checkedState);
            dbAdapter.database.update("SL_COUPONS", cv, "coupon_id=?", new String[]{String.valueOf(item.getCode())});
        } else {
            cv.put("checked_on", checkedState);
            count = dbAdapter.database.update("SL_PRODUCTS", cv, "_id=?", new String[]{String.valueOf(item.getCode())});
            if (count > 0) {
                ;
            }
        }

    }

    /**
     * Appends every section's items to allItems in section order. allItems is not cleared, so
     * entries already there stay and an item in two sections appears twice.
     */
    public static void addAllItems(List<ShoppingListItem> allItems, List<ShoppingListSection> sections) {
        Iterator iterator = sections.iterator();

        while (iterator.hasNext()) {
            ShoppingListSection section = (ShoppingListSection) iterator.next();
            allItems.addAll(section.items);
        }

    }

    /**
     * Takes the item out of the list held under the section key; a key with no list leaves
     * everything as it is.
     */
    public final void removeItemFromSection(ShoppingListItem item, String sectionKey) {
        List<ShoppingListItem> sectionItems = this.itemsBySection.get(sectionKey);
        if (sectionItems != null) {
            // remove relies on equals and drops only the first equal entry.
            sectionItems.remove(item);
        }
    }

    /**
     * Looks the product up again by its source: CustomerDefined by name and category timestamp,
     * Recipe by name, and any other source by its product id in the id_mwg column. In that last
     * case a row with item_type 5 is read as a featured product and any other type as a circular
     * item. Returns null when nothing is found; the source must be non-null.
     */
    public static ProductItem loadProductItem(ProductItem product) {
        ProductItem returnProduct = null;
        if (product.getSource().equals("CustomerDefined")) {
            returnProduct = ApplicationDatabaseAdapter.getInstance().findCustomerDefinedItem(product.getName(), product.getTimestamp());
        } else if (product.getSource().equals("Recipe")) {
            returnProduct = ApplicationDatabaseAdapter.getInstance().findRecipeItem(product.getName());
        } else {
            ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
            long amount_mwg = product.getProductId();
            Cursor cursor = dbAdapter.database.query("SL_PRODUCTS", (String[]) null, "id_mwg=" + amount_mwg, (String[]) null, (String) null, (String) null, (String) null);
            // Only the first matching row is read, and the cursor is closed whether or not a row
            // was found.
            if (cursor != null && cursor.moveToFirst()) {
                int type = cursor.getInt(cursor.getColumnIndex("item_type"));
                if (type == 5) {
                    returnProduct = ApplicationDatabaseAdapter.readFeaturedProduct(cursor);
                } else {
                    returnProduct = ApplicationDatabaseAdapter.readCircularItem(cursor);
                }

                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        }

        return returnProduct;
    }

    /**
     * Starts from the name in CATEGORIES for the item's timestamp, passed through
     * resolveSectionName, then lets the source override it. Discount, Recipe and Coupons get their
     * fixed section titles, and Rewards get benefits for status 3 or points for status 1. With no
     * category row, or a null result, the localized other title is returned.
     */
    public static String getSectionTitle(ShoppingListItem item) {
        String title = null;
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        // The item's timestamp serves as the category _id here; the query asks for distinct rows
        // and only the name column.
        Cursor cursor = dbAdapter.database.query(true, "CATEGORIES", new String[]{"name"}, "_id=" + item.getTimestamp(), (String[]) null, (String) null, (String) null, (String) null, (String) null);
        if (cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            title = dbAdapter.resolveSectionName(item, name);
            String source = item.getSource();
            if (source != null) {
                switch (source) {
                    case "Discount":
                        title = dbAdapter.context.getResources().getString(R.string.shoppingList_discountsSection);
                        break;
                    case "Recipe":
                        title = dbAdapter.context.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
                        break;
                    case "Coupons":
                        title = dbAdapter.context.getResources().getString(R.string.shoppingList_printableCouponsSection);
                        break;
                    case "Rewards":
                        // A Rewards source is cast to Reward, so such an item must be a Reward; a
                        // status other than 1 or 3 keeps the resolved category title.
                        if (((Reward) item).status == 3) {
                            title = dbAdapter.context.getResources().getString(R.string.shoppingList_benefitsSection);
                        } else if (((Reward) item).status == 1) {
                            title = dbAdapter.context.getResources().getString(R.string.shoppingList_yourPointsSection);
                        }
                }
            }
        }

        // Covers both a missing category row and a null from resolveSectionName when no source
        // override applied.
        if (title == null) {
            title = DataUtils.getAppContext().getString(R.string.shoppingList_otherSection);
        }

        return title;
    }

    /**
     * Deletes every row of SL_PRODUCTS and SL_COUPONS (a null where clause matches all rows) and
     * lets the adapter remove reward data. Only local tables change: nothing goes to the server,
     * and itemsBySection and rewardsBySection keep the old items until reloaded.
     */
    public static void clearCache() {
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        dbAdapter.database.delete("SL_PRODUCTS", (String) null, (String[]) null);
        dbAdapter.database.delete("SL_COUPONS", (String) null, (String[]) null);
        dbAdapter.deleteRewardData();
    }

    /**
     * Counts SL_PRODUCTS rows with checked_on 1 whose dirty_bit is not 1. Under SQL rules a row
     * whose dirty_bit is NULL fails the <> test and is not counted. Returns 0 when the query gives
     * no row.
     */
    public static int countUnsyncedChecked() {
        int count = 0;
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        Cursor queryProductCount = dbAdapter.database.query("SL_PRODUCTS", new String[]{"count(*)"}, "checked_on=1 AND dirty_bit<>1", (String[]) null, (String) null, (String) null, (String) null);
        if (queryProductCount.moveToFirst()) {
            count = queryProductCount.getInt(0);
        }

        queryProductCount.close();
        return count;
    }

    /**
     * Builds one Category per row of queryCategories(true), taking name and _id. The first row is
     * read without checking what moveToFirst returned, so the cursor must hold at least one
     * category.
     */
    public static List<Category> getCategories() {
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        Cursor cursor = dbAdapter.queryCategories(true);
        cursor.moveToFirst();
        List<Category> categories = new ArrayList();

        do {
            Category category = new Category();
            category.categoryName = cursor.getString(cursor.getColumnIndex("name"));
            category.categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
            categories.add(category);
        } while (cursor.moveToNext());

        cursor.close();
        return categories;
    }

    /**
     * Moves a product's sync state in stockCount one step: 1 becomes 4, 2 becomes 5 and 3 becomes
     * 6. Every other value, 4 to 6 included, stays as it is, so a second call changes nothing.
     * Only the object changes; nothing is written to the database here.
     */
    static void advanceSyncState(ProductItem product) {
        switch (product.stockCount) {
            case 1:
                product.stockCount = 4;
                break;
            case 2:
                product.stockCount = 5;
                break;
            case 3:
                product.stockCount = 6;
        }

    }

    /**
     * Records a local edit and sends it. expirationDate is set to the current time and used as the
     * modification time: it is written to date_modified and later sent by putItem as DateModified,
     * so it must be set before both. The amount and the sync state are saved before the request
     * goes out, so a failed request still leaves the local row updated.
     */
    public final void saveItem(ProductItem product) {
        product.expirationDate = Calendar.getInstance().getTime();
        ApplicationDatabaseAdapter.getInstance().updateAmount(product);
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        ContentValues cv = new ContentValues();
        cv.put("date_modified", DateFormatUtils.formatDateWithPattern(product.expirationDate, "yyyy-MM-dd HH:mm:ss Z", (String) null));
        // Recipe and CustomerDefined items, matched ignoring case, are found by their local _id
        // code; every other source updates every row with the same id_mwg, so duplicates all get
        // the same time.
        if (!product.getSource().equalsIgnoreCase("Recipe") && !product.getSource().equalsIgnoreCase("CustomerDefined")) {
            dbAdapter.database.update("SL_PRODUCTS", cv, "id_mwg=" + product.getProductId(), (String[]) null);
        } else {
            dbAdapter.database.update("SL_PRODUCTS", cv, "_id=?", new String[]{String.valueOf(product.getCode())});
        }

        ApplicationDatabaseAdapter.getInstance().updateDirtyBit(product);
        this.putItem(product);
    }

    /**
     * Posts a new list, named by the ListName setting and tied to the ChainID setting, to the
     * user's lists endpoint. A non-null response or a 409 conflict continues with
     * fetchShoppingList to find the list id. Every other failure reports an error to the delegate,
     * and all but -1 also reset the required actions through AppRatingUtils.
     */
    public final void createShoppingList(final ShoppingListDelegate delegate) {
        WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
        WSCompletionHandler completionHandler = new WSCompletionHandler() {
            @Override
            public final void onCompletion(Object returnObject, ErrorMessage error) {
                // Success is judged by a non-null return object; on the failure path error must be
                // non-null, since its code is read.
                if (returnObject != null) {
                    ShoppingListManager.this.fetchShoppingList(delegate);
                } else {
                    String message;
                    switch (error.code) {
                        case -1:
                            delegate.handleShoppingListError();
                            message = "No Internet connection";
                            break;
                        case 400:
                            AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                            delegate.handleShoppingListError();
                            message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                            break;
                        case 404:
                            AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                            delegate.handleShoppingListError();
                            message = "Resource not found";
                            break;
                        case 409:
                            // The list already exists on the server, so look up its id instead.
                            ShoppingListManager.this.fetchShoppingList(delegate);
                            message = String.format(Locale.getDefault(), "%d Conflict", error.code);
                            break;
                        default:
                            AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                            delegate.handleShoppingListError();
                            message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                    }

                    Logger.getInstance().logError(message);
                }
            }
        };
        // The endpoint is the configured service URL followed by user/ and the stored UserGuid; a
        // missing guid leaves the path ending in user/.
        StringBuilder endPoint = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", ""));
        String listName = ConfigurationManager.getInstance().getSetting("ListName");
        String chainID = ConfigurationManager.getInstance().getSetting("ChainID");
        // The body names the list and chain; fetchShoppingList later finds the new list's id by
        // matching this same ListName.
        String data = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ShoppingList><Name>" + listName + "</Name><ChainId>" + chainID + "</ChainId></ShoppingList>";
        // Both listeners are built with the same completion handler, which receives the outcome
        // either way.
        WSManagerShoppingListApi$1 listener = new WSManagerShoppingListApi$1(webService, completionHandler);
        WSManagerShoppingListApi$2 errorListener = new WSManagerShoppingListApi$2(webService, completionHandler);
        Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, "text/xml");
        VolleyStringRequest request = new VolleyStringRequest(1, endPoint.toString(), data, headers, listener, errorListener);
        request.setTag(WebServiceRequestEnum.POST_SHOPPING_LIST);
        request.bodyContentType = "text/xml";
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * params[0] is the ProductItem and params[1] its category id as a Long. When signed in, the
     * product is prepared, stored and posted. When signed out only a SIGN_IN_NEEDED broadcast is
     * sent, and the product is neither stored nor queued for later.
     */
    public final void addProductItem(Object[] params) {
        ProductItem product = (ProductItem) params[0];
        Long categoryId = (Long) params[1];
        SignInManager.getInstance();
        if (SignInManager.isSignedIn()) {
            // The category id is kept in the timestamp field, which getSectionTitle reads and
            // postItem sends as CategoryId.
            product.setTimestamp(categoryId);
            // The selected store's pseudo store and store ids go into category and subcategory;
            // without a selected store the configured defaults are used.
            if (StoreManager.getInstance().selectedStore != null) {
                product.category = StoreManager.getInstance().selectedStore.pseudoStoreId;
                product.subcategory = StoreManager.getInstance().selectedStore.storeId;
            } else {
                product.category = ConfigurationManager.getInstance().getSetting("DefaultPseudoStoreID");
                product.subcategory = ConfigurationManager.getInstance().getSetting("DefaultStoreId");
            }

            // State 3 is the value postItem restores on failure and advanceSyncState turns into 6.
            // The insert's return value becomes the code, which later updates use as the _id key.
            product.stockCount = 3;
            product.setCode(String.valueOf(ApplicationDatabaseAdapter.getInstance().insertShoppingListItem((ShoppingListItem) product)));
            this.postItem(product);
        } else {
            Intent intent = new Intent(BusinessConstants.SIGN_IN_NEEDED);
            DataUtils.getAppContext().sendBroadcast(intent);
        }

    }

    /**
     * Refreshes the list from the server. The local items are read first into itemsBySection,
     * because the download handler compares the response against that snapshot. Without a stored
     * ShoppingListId the work is handed to createShoppingList, which reaches this method again, or
     * syncAfterSignIn, through fetchShoppingList once an id is saved.
     */
    public final void loadShoppingList(final ShoppingListDelegate delegate) {
        this.itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListItems(true, true, true);
        // The StoreId preference picks the store; a blank value falls back to the configured
        // DefaultStoreId.
        String storeId = this.preferences.getString("StoreId", "");
        if (DataUtils.isBlank(storeId)) {
            storeId = ConfigurationManager.getInstance().getValue("DefaultStoreId");
        }

        if (DataUtils.isBlank(this.preferences.getString("ShoppingListId", ""))) {
            this.createShoppingList(delegate);
        } else {
            WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
            WSCompletionHandler completionHandler = new WSCompletionHandler() {
                @Override
                public final void onCompletion(Object returnObject, ErrorMessage error) {
                    // On success, coupons and rewards are replaced wholesale: both tables are
                    // emptied first and refilled from the response. Products are merged: each
                    // server item is updated in place when an equal local item exists and a row
                    // matches, inserted otherwise, and local products missing from the response
                    // are deleted afterwards.
                    if (returnObject != null) {
                        ShoppingListManager.this.needsSync = false;
                        List<ShoppingListItem> shoppingListItems = ((ShoppingList) returnObject).items;
                        ApplicationDatabaseAdapter.getInstance().deleteRewardData();
                        ApplicationDatabaseAdapter.getInstance().database.delete("SL_COUPONS", (String) null, (String[]) null);
                        for (ShoppingListItem item : shoppingListItems) {
                            // Reset for each server item; if the item equals entries in several
                            // section lists, only the last one's update result counts.
                            boolean matchFound = false;
                            // Update the local row of every item already known locally.
                            for (List<ShoppingListItem> itemsList : ShoppingListManager.this.itemsBySection.values()) {
                                // Membership uses the items' equals, so how ShoppingListItem
                                // defines equality decides which server items count as already
                                // stored.
                                if (itemsList.contains(item)) {
                                    ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
                                    ContentValues cv = new ContentValues();
                                    // Position 2 is handled as a CircularItem. Several fields go
                                    // to columns of other names, such as title into comments,
                                    // imageUrl into int_display_end_date, pageNumber into price
                                    // and upc into id_pig, so any change must match how these
                                    // columns are read back.
                                    if (item.getPosition() == 2) {
                                        CircularItem circularItem = (CircularItem) item;
                                        cv.put("amount", circularItem.quantity);
                                        cv.put("item_type", circularItem.getPosition());
                                        cv.put("dirty_bit", circularItem.stockCount);
                                        cv.put("id_sl_category", circularItem.getTimestamp());
                                        cv.put("id_mwg", circularItem.getProductId());
                                        cv.put("name", circularItem.getName());
                                        cv.put("description", circularItem.getNote());
                                        cv.put("brand", circularItem.brand);
                                        cv.put("source", circularItem.getSource());
                                        cv.put("comments", circularItem.title);
                                        cv.put("date_expires", DateFormatUtils.formatDateWithPattern(circularItem.endDate, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                        cv.put("date_modified", DateFormatUtils.formatDateWithPattern(circularItem.expirationDate, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                        cv.put("int_display_end_date", circularItem.imageUrl);
                                        cv.put("int_end_date", circularItem.pageUrl);
                                        cv.put("int_start_date", DateFormatUtils.formatDateWithPattern(circularItem.date, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                        cv.put("image", circularItem.size);
                                        cv.put("thumbnail", circularItem.unit);
                                        cv.put("price", circularItem.pageNumber);
                                        cv.put("id_pig", circularItem.upc);
                                        cv.put("id_pseudo_store", circularItem.category);
                                        cv.put("id_store", circularItem.subcategory);
                                        String whereClause;
                                        String[] whereArgs;
                                        // Circular items match on id_pig or id_mwg, others with a
                                        // code on id_pig or the local _id, and others without one
                                        // on id_pig only. A null upc becomes the text null through
                                        // String.valueOf.
                                        if (circularItem.getSource().equals("Circular")) {
                                            whereClause = "id_pig=? OR id_mwg=?";
                                            whereArgs = new String[]{String.valueOf(circularItem.upc), String.valueOf(circularItem.getProductId())};
                                        } else if (circularItem.getCode() != null) {
                                            whereClause = "id_pig=? OR _id=?";
                                            whereArgs = new String[]{String.valueOf(circularItem.upc), circularItem.getCode()};
                                        } else {
                                            whereClause = "id_pig=?";
                                            whereArgs = new String[]{String.valueOf(circularItem.upc)};
                                        }

                                        // update returns the number of changed rows, so any
                                        // changed row counts as a match.
                                        matchFound = dbAdapter.database.update("SL_PRODUCTS", cv, whereClause, whereArgs) > 0;
                                    } else if (item.getPosition() == 5) {
                                        // Position 5 is handled as a FeaturedProduct, again with
                                        // renamed columns such as link into unit_price, badge into
                                        // regular_price, title into sku and description2 into
                                        // price.
                                        FeaturedProduct product = (FeaturedProduct) item;
                                        cv.put("amount", product.quantity);
                                        cv.put("item_type", product.getPosition());
                                        cv.put("dirty_bit", product.stockCount);
                                        cv.put("id_sl_category", product.getTimestamp());
                                        cv.put("id_mwg", product.getProductId());
                                        cv.put("name", product.getName());
                                        cv.put("description", product.getNote());
                                        cv.put("brand", product.brand);
                                        cv.put("source", product.getSource());
                                        cv.put("unit_price", product.link);
                                        cv.put("regular_price", product.badge);
                                        cv.put("sku", product.title);
                                        cv.put("size", product.price2);
                                        cv.put("image", product.size);
                                        cv.put("thumbnail", product.unit);
                                        cv.put("price", product.description2);
                                        cv.put("id_pig", product.upc);
                                        cv.put("id_pseudo_store", product.category);
                                        cv.put("id_store", product.subcategory);
                                        int count;
                                        // With no upc and a product id of 0, the row is found by
                                        // its local _id code; otherwise a row matching either id
                                        // is updated, so one server item can change several rows.
                                        if (product.upc == null && product.getProductId() == 0L) {
                                            if (product.getCode() != null) {
                                                count = dbAdapter.database.update("SL_PRODUCTS", cv, "_id=?", new String[]{product.getCode()});
                                            } else {
                                                count = dbAdapter.database.update("SL_PRODUCTS", cv, "", (String[]) null);
                                            }
                                        } else {
                                            count = dbAdapter.database.update("SL_PRODUCTS", cv, "id_pig=? OR id_mwg=?", new String[]{String.valueOf(product.upc), String.valueOf(product.getProductId())});
                                        }

                                        matchFound = count > 0;
                                    } else if (item.getPosition() == 0) {
                                        // Position 0 is a coupon. SL_COUPONS was emptied at the
                                        // start of this handler, so this update finds no row,
                                        // matchFound stays false and the coupon is inserted below.
                                        Coupon coupon = (Coupon) item;
                                        cv.put("name", coupon.getName());
                                        cv.put("description", coupon.getNote());
                                        cv.put("source", coupon.getSource());
                                        cv.put("coupon_id", coupon.getCode());
                                        cv.put("category_id", coupon.getTimestamp());
                                        cv.put("item_type", coupon.getPosition());
                                        cv.put("value", coupon.offerCode);
                                        cv.put("summary", coupon.title);
                                        cv.put("vendor", coupon.description);
                                        cv.put("image_url", coupon.imageUrl);
                                        cv.put("brand", coupon.terms);
                                        cv.put("state", coupon.state);
                                        cv.put("is_removable", coupon.value);
                                        cv.put("target", coupon.barcode);
                                        cv.put("expiration_date", DateFormatUtils.formatDateWithPattern(coupon.expirationDate, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                        cv.put("count", coupon.maxUses);
                                        cv.put("dirty_bit", coupon.usesRemaining);
                                        matchFound = dbAdapter.database.update("SL_COUPONS", cv, "coupon_id=?", new String[]{String.valueOf(coupon.getCode())}) > 0;
                                    } else {
                                        matchFound = false;
                                    }
                                }
                            }

                            if (!matchFound) {
                                // Insert path: positions 2, 5 and 0 are inserted as they are,
                                // position 1 inserts the reward and then its point values and
                                // transactions, and any other position is not stored.
                                if (item.getPosition() != 2 && item.getPosition() != 5) {
                                    if (item.getPosition().equals(0)) {
                                        ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(item);
                                    } else if (item.getPosition() == 1) {
                                        Reward reward = (Reward) item;
                                        ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(reward);

                                        for (PointValue pointValue : reward.pointValues) {
                                            ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
                                            // Each child row links to getLastRewardId, read after
                                            // the reward insert, so that insert must come first
                                            // and no other reward row may be added in between.
                                            // pointValues and transactions must be non-null lists
                                            // for these loops.
                                            int rewardId = ApplicationDatabaseAdapter.getInstance().getLastRewardId();
                                            ContentValues cv = new ContentValues();
                                            cv.put("amount", pointValue.points);
                                            cv.put("expiration", DateFormatUtils.formatDateWithPattern(pointValue.date, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                            cv.put("reward_id", rewardId);
                                            dbAdapter.database.insert("POINTS", (String) null, cv);
                                        }

                                        for (Transaction transaction : reward.transactions) {
                                            ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
                                            int rewardId = ApplicationDatabaseAdapter.getInstance().getLastRewardId();
                                            ContentValues cv = new ContentValues();
                                            cv.put("transaction_date", DateFormatUtils.formatDateWithPattern(transaction.date, "yyyy-MM-dd HH:mm:ss Z", (String) null));
                                            cv.put("retailer", transaction.reference);
                                            // transaction.type is stored in the points column and
                                            // reference in retailer.
                                            cv.put("points", transaction.type);
                                            cv.put("reward_id", rewardId);
                                            dbAdapter.database.insert("TRANSACTIONS", (String) null, cv);
                                        }
                                    }
                                } else {
                                    ApplicationDatabaseAdapter.getInstance().insertShoppingListItem(item);
                                }
                            }
                        }

                        // Drop local products that are no longer on the server list.
                        for (List<ShoppingListItem> itemsList : ShoppingListManager.this.itemsBySection.values()) {
                            for (ShoppingListItem itemCheck : itemsList) {
                                // Local items at positions 0, 1 and 4 are skipped; any other item
                                // not equal to a server item is deleted. deleteItem acts only on
                                // ProductItem, so this removes product rows and their images,
                                // while itemsBySection keeps the entries until reloadItems below.
                                if (!itemCheck.getPosition().equals(1) && !itemCheck.getPosition().equals(0) && !itemCheck.getPosition().equals(4) && !shoppingListItems.contains(itemCheck)) {
                                    ShoppingListManager.deleteItem(itemCheck);
                                }
                            }
                        }

                        // reloadItems re-reads the merged tables, applying the selected facet,
                        // before the retrieval time is saved and the delegate is told of success.
                        ShoppingListManager.this.reloadItems();
                        ShoppingListManager.this.preferences.edit().putString("LastSlRetrievalDate", DateFormatUtils.formatDateWithPattern(Calendar.getInstance().getTime(), "yyyy-MM-dd'T'kk:mm:ss", (String) null)).apply();
                        delegate.handleShoppingListSuccess();
                    } else {
                        // Failures log a message chosen by the error code and report an error; all
                        // but -1 reset the required actions. Local tables and itemsBySection keep
                        // the snapshot read at the start.
                        String message;
                        switch (error.code) {
                            case -1:
                                message = "No Internet connection";
                                break;
                            case 400:
                                message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                                break;
                            case 404:
                                message = "Resource not found";
                                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                                break;
                            default:
                                message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                                AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                        }

                        Logger.getInstance().logError(message);
                        delegate.handleShoppingListError();
                    }
                }
            };
            // Example URL: the service URL, then
            // user/{guid}/list/{listId}/storeid/{storeId}?returnfilters=1, with the store id
            // chosen above.
            StringBuilder endPoint = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", "")).append("/list/").append(webService.preferences.getString("ShoppingListId", "")).append("/storeid/").append(storeId).append("?returnfilters=").append('1');
            WSManagerShoppingListApi$5 listener = new WSManagerShoppingListApi$5(webService, completionHandler);
            WSManagerShoppingListApi$6 errorListener = new WSManagerShoppingListApi$6(webService, completionHandler);
            Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, (String) null);
            VolleyStringRequest request = new VolleyStringRequest(0, endPoint.toString(), (String) null, headers, listener, errorListener);
            request.setTag(WebServiceRequestEnum.GET_SHOPPING_LIST);
            VolleyWebServiceManager.getInstance().enqueue(request);
        }
    }

    /**
     * Pushes locally changed products after sign-in. params[0] is cast to
     * ShoppingListUpdateDelegate and, where a list must be created or loaded, also to
     * ShoppingListDelegate, so it must implement both. When signed out, this call, with the name
     * from DataUtils.getCallerMethodName and its params, replaces everything in
     * SignInManager.pendingCalls, and a SIGN_IN_NEEDED broadcast is sent.
     */
    public final void syncAfterSignIn(Object[] params) {
        SignInManager.getInstance();
        if (SignInManager.isSignedIn()) {
            // Taken once, before the work starts, and stamped on every dirty product as its
            // modification time.
            final Date time = Calendar.getInstance().getTime();
            final ShoppingListUpdateDelegate delegate = (ShoppingListUpdateDelegate) params[0];
            VolleyWebServiceManager webServiceManager = VolleyWebServiceManager.getInstance();
            VolleyWebServiceManager.Callback callback = new VolleyWebServiceManager.Callback() {
                @Override
                public final void onComplete() {
                    // Dirty products are read when the callback runs; with none, the method falls
                    // back to loading the list normally.
                    ArrayList<ProductItem> dirtyItems = ApplicationDatabaseAdapter.getInstance().getDirtyProducts();
                    if (dirtyItems != null && !dirtyItems.isEmpty()) {
                        Iterator iterator = dirtyItems.iterator();

                        while (iterator.hasNext()) {
                            ProductItem temp = (ProductItem) iterator.next();
                            // The stamp lives only on these objects, which buildSyncXml receives;
                            // it is not written back to the database here.
                            temp.expirationDate = time;
                        }

                        // Without a list id a list is created first, and the dirty products are
                        // not sent in this call.
                        if (DataUtils.isBlank(ShoppingListManager.this.preferences.getString("ShoppingListId", ""))) {
                            ShoppingListManager.this.createShoppingList((ShoppingListDelegate) delegate);
                        } else {
                            WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
                            WSCompletionHandler completionHandler = new WSCompletionHandler() {
                                @Override
                                public final void onCompletion(Object returnObject, ErrorMessage error) {
                                    if (returnObject != null) {
                                        List<ProductItem> responseItems = (List<ProductItem>) returnObject;
                                        // The response is matched by code against a second read of
                                        // the dirty products, so updates apply to the current
                                        // rows. Added stores the server upc and sets state 0,
                                        // Updated sets 0, Deleted removes the row, and Error or
                                        // Rejected advance the state; any other status changes
                                        // nothing. Codes must be non-null, and a null syncStatus
                                        // throws.
                                        List<ProductItem> localItems = ApplicationDatabaseAdapter.getInstance().getDirtyProducts();
                                        if (localItems != null) {
                                            for (ProductItem responseItem : responseItems) {
                                                for (ProductItem localItem : localItems) {
                                                    if (localItem.getCode().equals(responseItem.getCode())) {
                                                        if (responseItem.syncStatus.equals("Added")) {
                                                            localItem.upc = responseItem.upc;
                                                            localItem.stockCount = 0;
                                                            ApplicationDatabaseAdapter.getInstance().updatePigId(localItem);
                                                            ApplicationDatabaseAdapter.getInstance().updateDirtyBit(localItem);
                                                        } else if (responseItem.syncStatus.equals("Updated")) {
                                                            localItem.stockCount = 0;
                                                            ApplicationDatabaseAdapter.getInstance().updateDirtyBit(localItem);
                                                        } else if (responseItem.syncStatus.equals("Deleted")) {
                                                            ApplicationDatabaseAdapter.getInstance().deleteShoppingListItem((ShoppingListItem) localItem);
                                                        } else if (responseItem.syncStatus.equals("Error") || responseItem.syncStatus.equals("Rejected")) {
                                                            ShoppingListManager.advanceSyncState(localItem);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Success only notifies; itemsBySection is not reloaded on
                                        // this path, unlike the failure path below.
                                        if (delegate != null) {
                                            delegate.handleShoppingListUpdateSuccess();
                                        }
                                    } else {
                                        // The list is reloaded from the local tables before the
                                        // delegate hears of the failure.
                                        ShoppingListManager.this.reloadItems();
                                        if (delegate != null) {
                                            delegate.handleShoppingListUpdateError();
                                        }

                                        String message;
                                        switch (error.code) {
                                            case -1:
                                                message = "No Internet connection";
                                                break;
                                            case 400:
                                                message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                                                break;
                                            case 404:
                                                message = "Resource not found";
                                                break;
                                            default:
                                                message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                                        }

                                        Logger.getInstance().logError(message);
                                    }
                                }
                            };
                            StringBuilder endPoint = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", "")).append("/list/").append(webService.preferences.getString("ShoppingListId", "")).append("/items");
                            // The body, built by buildSyncXml from the stamped dirty products,
                            // goes to the list's items path as text/xml under the PUT_SL_ITEMS
                            // tag.
                            StringBuilder data = WSManagerShoppingListApi.buildSyncXml(dirtyItems);
                            WSManagerShoppingListApi$7 listener = new WSManagerShoppingListApi$7(webService, completionHandler);
                            WSManagerShoppingListApi$8 errorListener = new WSManagerShoppingListApi$8(webService, completionHandler);
                            Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, "text/xml");
                            VolleyStringRequest request = new VolleyStringRequest(2, endPoint.toString(), data.toString(), headers, listener, errorListener);
                            request.bodyContentType = "text/xml";
                            request.setTag(WebServiceRequestEnum.PUT_SL_ITEMS);
                            VolleyWebServiceManager.getInstance().enqueue(request);
                        }
                    } else {
                        ShoppingListManager.this.loadShoppingList((ShoppingListDelegate) delegate);
                    }

                }
            };
            // The work runs on a new thread: the web-service manager and the callback are handed
            // to FutureWaiter, and the sync itself happens in onComplete.
            Thread make = new Thread(new FutureWaiter(webServiceManager, callback));
            make.start();
        } else {
            // Clearing first leaves this call as the only pending one.
            SignInManager.getInstance().pendingCalls.clear();
            SignInManager.getInstance().pendingCalls.add(new MethodInfo(this.getClass().getCanonicalName(), this, DataUtils.getCallerMethodName(), params));
            Intent intent = new Intent(BusinessConstants.SIGN_IN_NEEDED);
            DataUtils.getAppContext().sendBroadcast(intent);
        }

    }

    /**
     * Sends one new product as XML and tracks the request with a RequestFuture, which is tied to
     * the request and registered with the web-service manager after it is enqueued. On success the
     * state becomes 0 and the server id is saved with updatePigId; on failure the state goes back
     * to 3 and the error is logged. Both cases store the state with updateDirtyBit.
     */
    public final void postItem(ProductItem product) {
        WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
        WSCompletionHandler completionHandler = new WSCompletionHandler() {
            @Override
            public final void onCompletion(Object returnObject, ErrorMessage error) {
                ProductItem product = (ProductItem) returnObject;
                // AppRatingUtils.incrementRequiredActions is called with a key for the product's
                // source before the error check, so it runs whether or not the post succeeded;
                // unknown sources call nothing. The returned product must be non-null, since its
                // source is read here.
                switch (product.getSource()) {
                    case "DigitalCoupons":
                        AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateCouponCounterEnable");
                        break;
                    case "Circular":
                        AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateCircularCounterEnable");
                        break;
                    case "CustomerDefined":
                        AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateSourceUserDefineCounterEnable");
                        break;
                    case "ShoppingApp":
                        AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateShoppingAppCounterEnabled");
                        break;
                    case "Recipe":
                        AppRatingUtils.incrementRequiredActions(DataUtils.getAppContext(), "RateRecipeCounterEnabled");
                        break;
                    default:
                        break;
                }

                if (error == null) {
                    product.stockCount = 0;
                    ApplicationDatabaseAdapter.getInstance().updatePigId(product);
                    ApplicationDatabaseAdapter.getInstance().updateDirtyBit(product);
                } else {
                    if (product != null) {
                        product.stockCount = 3;
                    }

                    ApplicationDatabaseAdapter.getInstance().updateDirtyBit(product);
                    String message;
                    switch (error.code) {
                        case -1:
                            message = "No Internet connection";
                            break;
                        case 400:
                            message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                            break;
                        case 404:
                            message = "Resource not found";
                            break;
                        default:
                            message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                    }

                    Logger.getInstance().logError(message);
                }

            }
        };
        StringBuilder endPoint = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", "")).append("/list/").append(webService.preferences.getString("ShoppingListId", ""));
        // Example of the name escaping: a]]>b becomes a]]]]><![CDATA[>b, which an XML parser reads
        // back as a]]>b. A null name is sent as the text null.
        StringBuilder data = (new StringBuilder()).append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // The source picks the extra elements: ShoppingApp adds ProductId and SizeText, so such a
        // product must be a FeaturedProduct; Circular adds CircularItemId and CategoryId;
        // CustomerDefined, GenericList and DigitalCoupons add CategoryId only; other sources send
        // just name, quantity and source. A null source throws in the string switch.
        String toPost = product.getSource();
        // A "]]>" inside the name would end the CDATA section early, so it is split across two sections.
        data.append("<Item>").append("<Name><![CDATA[").append(String.valueOf(product.getName()).replace("]]>", "]]]]><![CDATA[>")).append("]]>").append("</Name>").append("<Quantity>").append(product.quantity).append("</Quantity>").append("<Source>").append(product.getSource()).append("</Source>");
        switch (toPost) {
            case "ShoppingApp":
                data.append("<ProductId>").append(product.getProductId()).append("</ProductId>");
                data.append("<SizeText>").append(((FeaturedProduct) product).price2).append("</SizeText>");
                break;
            case "Circular":
                data.append("<CircularItemId>").append(product.getProductId()).append("</CircularItemId>");
                data.append("<CategoryId>").append(product.getTimestamp()).append("</CategoryId>");
                break;
            case "CustomerDefined":
            case "GenericList":
            case "DigitalCoupons":
                data.append("<CategoryId>").append(product.getTimestamp()).append("</CategoryId>");
                break;
            default:
                break;
        }

        data.append("</Item>");
        // The future is set on the request and registered with the manager after enqueueing; both
        // listeners also receive it along with the product.
        RequestFuture future = RequestFuture.newFuture();
        WSManagerShoppingListApi$17 listener = new WSManagerShoppingListApi$17(webService, product, completionHandler, future);
        WSManagerShoppingListApi$18 errorListener = new WSManagerShoppingListApi$18(webService, completionHandler, product, future);
        Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, "text/xml");
        VolleyStringRequest request = new VolleyStringRequest(1, endPoint.toString(), data.toString(), headers, listener, errorListener);
        request.setTag(WebServiceRequestEnum.POST_PRODUCT);
        request.bodyContentType = "text/xml";
        future.setRequest(request);
        VolleyWebServiceManager.getInstance().enqueue(request);
        VolleyWebServiceManager.getInstance().addFuture(future);
    }

    /**
     * Sends a changed quantity for one product, addressed by its upc under the list's items path,
     * with an empty SizeText and expirationDate as DateModified, in a pattern different from the
     * date_modified column. A success needs no local change; on failure the amount is stored again
     * and the state adjusted.
     */
    public final void putItem(final ProductItem product) {
        WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
        WSCompletionHandler completionHandler = new WSCompletionHandler() {
            @Override
            public final void onCompletion(Object returnObject, ErrorMessage error) {
                ProductItem product = (ProductItem) returnObject;
                if (error != null) {
                    ApplicationDatabaseAdapter.getInstance().updateAmount(product);
                    // A product in state 3 keeps that value; any other state, 0 included, becomes
                    // 2 and is saved.
                    if (product.stockCount != 3) {
                        product.stockCount = 2;
                        ApplicationDatabaseAdapter.getInstance().updateDirtyBit(product);
                    }

                    String message;
                    switch (error.code) {
                        case -1:
                            message = "No Internet connection";
                            break;
                        case 400:
                            message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                            break;
                        case 404:
                            message = "Resource not found";
                            break;
                        default:
                            message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                    }

                    Logger.getInstance().logError(message);
                }

            }
        };
        // A null upc becomes the text null in the path.
        StringBuilder builder = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", "")).append("/list/").append(webService.preferences.getString("ShoppingListId", "")).append("/items/").append(product.upc);
        StringBuilder xml = (new StringBuilder()).append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<Item>");
        xml.append("<Quantity>").append(product.quantity).append("</Quantity>");
        xml.append("<SizeText>").append("</SizeText>");
        xml.append("<DateModified>").append(DateFormatUtils.formatDate(product.expirationDate, "MM/dd/yyyy hh:mm:ss a")).append("</DateModified>");
        xml.append("</Item>");
        // As in postItem, the future is tied to this request and registered after enqueueing.
        RequestFuture future = RequestFuture.newFuture();
        WSManagerShoppingListApi$13 listener = new WSManagerShoppingListApi$13(webService, completionHandler, product, future);
        WSManagerShoppingListApi$14 errorListener = new WSManagerShoppingListApi$14(webService, completionHandler, product, future);
        Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, "text/xml");
        VolleyStringRequest request = new VolleyStringRequest(2, builder.toString(), xml.toString(), headers, listener, errorListener);
        request.bodyContentType = "text/xml";
        request.setTag(WebServiceRequestEnum.PUT_SL_ITEMS);
        future.setRequest(request);
        VolleyWebServiceManager.getInstance().enqueue(request);
        VolleyWebServiceManager.getInstance().addFuture(future);
    }

    /**
     * Rebuilds rewardsBySection from every SL_REWARDS row and returns it. Rewards with timestamp 0
     * are grouped by status: 0 under the other title, or the balances title when the
     * FeatureRewardsAvailableInSL feature is off; 1 under points; 3 under benefits; 4 under
     * balances; any other status under other. Rewards with a timestamp go under that category's
     * name. The previous map is cleared first, so a caller still holding it finds it empty.
     */
    public final LinkedHashMap<String, List<Reward>> groupRewards() {
        this.rewardsBySection.clear();
        LinkedHashMap groupedRewards = new LinkedHashMap();
        ApplicationDatabaseAdapter dbAdapter = ApplicationDatabaseAdapter.getInstance();
        Cursor cursor = dbAdapter.database.query("SL_REWARDS", (String[]) null, (String) null, (String[]) null, (String) null, (String) null, (String) null);
        if (cursor.moveToFirst()) {
            do {
                String sectionName = dbAdapter.context.getResources().getString(R.string.shoppingList_otherSection);
                Reward reward = dbAdapter.readReward(cursor);
                if (reward.getTimestamp() == 0L) {
                    if (reward.status == 0) {
                        if (ConfigurationManager.getInstance().isFeatureEnabled("FeatureRewardsAvailableInSL")) {
                            sectionName = dbAdapter.context.getResources().getString(R.string.shoppingList_otherSection);
                        } else {
                            sectionName = dbAdapter.context.getResources().getString(R.string.rewardsList_balances_sectionTitle);
                        }
                    } else if (reward.status == 1) {
                        sectionName = dbAdapter.context.getResources().getString(R.string.points_category_name);
                    } else if (reward.status == 3) {
                        sectionName = dbAdapter.context.getResources().getString(R.string.shoppingList_benefitsSection);
                    } else if (reward.status == 4) {
                        sectionName = dbAdapter.context.getResources().getString(R.string.rewardsList_balances_sectionTitle);
                    }

                    List<Reward> rewardsForCategory = (List) groupedRewards.get(sectionName);
                    if (rewardsForCategory == null) {
                        rewardsForCategory = new ArrayList();
                    }

                    // Point values and transactions are loaded only for the points group, keyed by
                    // the reward's code.
                    if (sectionName.equals(dbAdapter.context.getResources().getString(R.string.points_category_name))) {
                        reward.pointValues = dbAdapter.getPointValues(reward.getCode());
                        reward.transactions = dbAdapter.getTransactions(reward.getCode());
                    }

                    ((List) rewardsForCategory).add(reward);
                    groupedRewards.put(sectionName, rewardsForCategory);
                } else {
                    // A category with no name gives a null key, which LinkedHashMap allows, so
                    // those rewards form a group of their own.
                    List<Reward> rewardsForCategory = (List) groupedRewards.get(dbAdapter.getCategoryName(reward.getTimestamp()));
                    if (rewardsForCategory == null) {
                        rewardsForCategory = new ArrayList();
                    }

                    ((List) rewardsForCategory).add(reward);
                    groupedRewards.put(dbAdapter.getCategoryName(reward.getTimestamp()), rewardsForCategory);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        this.rewardsBySection = groupedRewards;
        Iterator iterator = this.rewardsBySection.keySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Each group is sorted by name with compareTo, which is case-sensitive: with ASCII
            // names, B sorts before a. Names must be non-null.
            Collections.sort((List) this.rewardsBySection.get(key), new Comparator() {
                @Override
                public int compare(Object item, Object anotherItem) {
                    Reward rewardA = (Reward) item;
                    Reward rewardB = (Reward) anotherItem;
                    return rewardA.getName().compareTo(rewardB.getName());
                }
            });
        }

        return this.rewardsBySection;
    }

    /**
     * Re-reads itemsBySection from the database, choosing the query flags by the first selected
     * facet. A name equal to criterion 0 gives (false, true, true), criterion 1 gives (true,
     * false, false), and any other name or no selection gives (true, true, true). The old map is
     * cleared first, so a caller still holding it finds it empty.
     */
    public final Map<String, List<ShoppingListItem>> reloadItems() {
        this.itemsBySection.clear();
        Facet selected = null;
        Iterator iterator = this.facets.iterator();

        while (iterator.hasNext()) {
            Facet facet = (Facet) iterator.next();
            if (facet.selected) {
                selected = facet;
                break;
            }
        }

        // When a facet is selected and its name is not criterion 0, filterCriteria needs at least
        // two entries.
        if (selected != null) {
            if (selected.name.equals(this.filterCriteria[0])) {
                this.itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListItems(false, true, true);
            } else if (selected.name.equals(this.filterCriteria[1])) {
                this.itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListItems(true, false, false);
            } else {
                this.itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListItems(true, true, true);
            }
        } else {
            this.itemsBySection = ApplicationDatabaseAdapter.getInstance().getShoppingListItems(true, true, true);
        }

        return this.itemsBySection;
    }

    /**
     * Gets the user's lists and saves as ShoppingListId the value of the first entry whose key
     * equals the ListName setting, ignoring case, or an empty string when none does. If dirty
     * products exist it continues with syncAfterSignIn, otherwise with loadShoppingList. Failures
     * report an error first, then log, resetting the required actions for every code but -1.
     */
    private void fetchShoppingList(final ShoppingListDelegate delegate) {
        WSManagerShoppingListApi webService = WSManagerShoppingListApi.getInstance();
        WSCompletionHandler completionHandler = new WSCompletionHandler() {
            @Override
            public final void onCompletion(Object returnObject, ErrorMessage error) {
                if (returnObject != null) {
                    // Use the id of the list whose name matches the configured list name.
                    Iterator iterator = ((List) returnObject).iterator();
                    String listId;

                    // Example: entries (Groceries, 11) and (My List, 22) with ListName my list
                    // save 22; with no match an empty string is saved.
                    while (true) {
                        if (!iterator.hasNext()) {
                            listId = "";
                            break;
                        }

                        ShoppingListData data = (ShoppingListData) iterator.next();
                        if (data.key.equalsIgnoreCase(ConfigurationManager.getInstance().getSetting("ListName"))) {
                            listId = data.value;
                            break;
                        }
                    }

                    ShoppingListManager.this.preferences.edit().putString("ShoppingListId", listId).apply();
                    // The delegate is wrapped as syncAfterSignIn's params, which that method casts
                    // to ShoppingListUpdateDelegate, so it must implement that type too.
                    if (DataUtils.isNotEmpty(ApplicationDatabaseAdapter.getInstance().getDirtyProducts())) {
                        ShoppingListManager.this.syncAfterSignIn(new Object[]{delegate});
                    } else {
                        ShoppingListManager.this.loadShoppingList(delegate);
                    }

                    return;
                }

                delegate.handleShoppingListError();
                String message;
                switch (error.code) {
                    case -1:
                        message = "No Internet connection";
                        break;
                    case 400:
                        message = String.format(Locale.getDefault(), "%d Bad request", error.code);
                        AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                        break;
                    case 404:
                        message = String.format(Locale.getDefault(), "%d No content", error.code);
                        AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                        break;
                    default:
                        message = String.format(Locale.getDefault(), "%d Unexpected response code", error.code);
                        AppRatingUtils.resetRequiredActions(DataUtils.getAppContext());
                }

                Logger.getInstance().logError(message);
            }
        };
        StringBuilder endPoint = (new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))).append("user/").append(webService.preferences.getString("UserGuid", ""));
        WSManagerShoppingListApi$3 listener = new WSManagerShoppingListApi$3(webService, completionHandler);
        WSManagerShoppingListApi$4 errorListener = new WSManagerShoppingListApi$4(webService, completionHandler);
        Map headers = VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKey("ShoppingListApiKey"), (String) null, (String) null);
        VolleyStringRequest request = new VolleyStringRequest(0, endPoint.toString(), (String) null, headers, listener, errorListener);
        request.setTag(WebServiceRequestEnum.GET_SHOPPING_LIST);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

    /**
     * Appends one Facet per string in the filter resource array, with the string as both name and
     * value. It never clears facets, so a second call adds a duplicate of each.
     */
    public final void loadFilters() {
        this.filterCriteria = DataUtils.getAppContext().getResources().getStringArray(R.array.p2g_filter_criteria_array_shopping_list);

        for (String criteria : this.filterCriteria) {
            Facet tempFacet = new Facet();
            tempFacet.value = criteria;
            tempFacet.name = criteria;
            this.facets.add(tempFacet);
        }

    }
}
