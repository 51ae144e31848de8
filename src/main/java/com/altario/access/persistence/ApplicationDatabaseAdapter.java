/*
 * Keeps the shopping list, stores, rewards and a few settings in a local SQLite database, reached
 * through one shared instance from getInstance whose private constructor opens the database.
 * insertShoppingListItem picks a table from the item's position code; getShoppingListItems runs up
 * to three joined queries, and loadGroupedItems turns each row into an item through the read
 * helpers and groups it under a section name from resolveSectionName. Store service lists are
 * joined into comma-separated strings by insertStore and updateStore and split back by readStore.
 * The dirty_bit column of SL_PRODUCTS is shared state: markAllDirty sets it, updateDirtyBit writes
 * it, getDirtyProducts and deleteDirtyProducts select on it, and the product query in
 * getShoppingListItems leaves out rows where it is 1.
 */
package com.altario.access.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.CircularItem;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.CircularData.p2g.data.MwgService;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.Transaction;
import com.altario.ShopRiteCircular.R;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDatabaseAdapter
{
  /**
   * Application context taken from DataUtils in the constructor; used to build the DatabaseHelper
   * and to look up the section-title strings.
   */
  public final Context context;
  /**
   * Helper that openDatabase creates; openDatabase replaces it on every call.
   */
  DatabaseHelper dbHelper;
  /**
   * Open writable database that every query and update goes through. It is public and is
   * reassigned by openDatabase, so callers holding an older reference keep using the earlier
   * handle.
   */
  public SQLiteDatabase database;
  /**
   * The single instance, created lazily by getInstance.
   */
  private static ApplicationDatabaseAdapter instance = null;


  /**
   * Private so that instances come only from getInstance. The database is opened here, so the
   * first getInstance call does the disk work.
   */
  private ApplicationDatabaseAdapter()
  {
    this.context = DataUtils.getAppContext();
    openDatabase();
  }

  /**
   * Builds a CircularItem from the current row of an SL_PRODUCTS cursor without moving the cursor.
   * Several fields live in columns whose names do not match them (imageUrl in
   * int_display_end_date, pageNumber in price, upc in id_pig and so on). The column choices must
   * match the position-2 branch of insertShoppingListItem exactly, or values come back in the
   * wrong fields.
   */
  public static CircularItem readCircularItem(Cursor cursor) {
    CircularItem localCircularItem = new CircularItem();
    localCircularItem.setCode(cursor.getString(cursor.getColumnIndex("_id")));
    localCircularItem.quantity = cursor.getInt(cursor.getColumnIndex("amount"));
    localCircularItem.setPosition(cursor.getInt(cursor.getColumnIndex("item_type")));
    localCircularItem.stockCount = cursor.getInt(cursor.getColumnIndex("dirty_bit"));
    localCircularItem.setTimestamp(cursor.getLong(cursor.getColumnIndex("id_sl_category")));
    localCircularItem.setProductId(cursor.getInt(cursor.getColumnIndex("id_mwg")));
    localCircularItem.setName(cursor.getString(cursor.getColumnIndex("name")));
    localCircularItem.setNote(cursor.getString(cursor.getColumnIndex("description")));
    localCircularItem.brand = cursor.getString(cursor.getColumnIndex("brand"));
    localCircularItem.setSource(cursor.getString(cursor.getColumnIndex("source")));
    localCircularItem.title = cursor.getString(cursor.getColumnIndex("comments"));
    // The two date columns are parsed only when not blank. They are written with the same
    // "yyyy-MM-dd HH:mm:ss Z" pattern, so a stored value such as "2020-01-31 18:00:00 +0000"
    // parses back to the same instant.
    String date = cursor.getString(cursor.getColumnIndex("date_expires"));
    if (!DataUtils.isBlank(date))
      localCircularItem.endDate = DateFormatUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss Z");
    date = cursor.getString(cursor.getColumnIndex("date_modified"));
    if (!DataUtils.isBlank(date))
      localCircularItem.expirationDate = DateFormatUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss Z");
    localCircularItem.imageUrl = cursor.getString(cursor.getColumnIndex("int_display_end_date"));
    localCircularItem.pageUrl = cursor.getString(cursor.getColumnIndex("int_end_date"));
    // Unlike the two dates above, int_start_date goes to parseDate with no blank check.
    date = cursor.getString(cursor.getColumnIndex("int_start_date"));
    localCircularItem.setDate(DateFormatUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss Z"));
    localCircularItem.size = cursor.getString(cursor.getColumnIndex("image"));
    localCircularItem.unit = cursor.getString(cursor.getColumnIndex("thumbnail"));
    localCircularItem.pageNumber = cursor.getString(cursor.getColumnIndex("price"));
    localCircularItem.upc = cursor.getString(cursor.getColumnIndex("id_pig"));
    localCircularItem.category = cursor.getString(cursor.getColumnIndex("id_pseudo_store"));
    localCircularItem.subcategory = cursor.getString(cursor.getColumnIndex("id_store"));
    // checked_on is written from a Boolean, which the ContentValues and SQLite layer store as 1 or
    // 0. Only exactly 1 counts as visible; any other value, NULL included, reads as 0 through
    // getInt and gives false.
    if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1)
      localCircularItem.setVisible(true);
    else {
      localCircularItem.setVisible(false);
    }

    return localCircularItem;
  }

  /**
   * Writes one list item to the table chosen by its position code: 2 (CircularItem) and 5
   * (FeaturedProduct) go to SL_PRODUCTS, 0 (Coupon) to SL_COUPONS and 1 (Reward) to SL_REWARDS.
   * The item's runtime class must match its position, or the cast throws ClassCastException.
   * getPosition must be non-null. Returns the new row id from SQLiteDatabase.insert, which is -1
   * on failure.
   */
  public final long insertShoppingListItem(ShoppingListItem item)
  {
    ContentValues localContentValues = new ContentValues();


    // Stays -1 when the position is not 0, 1, 2 or 5; nothing is written in that case.
    long insertId = -1L;

    // Each of these column mappings is mirrored field for field by readCircularItem, which reads
    // the same columns back.
    if (item.getPosition().intValue() == 2) {
      CircularItem localCircularItem = (CircularItem)item;
      localContentValues.put("amount", Integer.valueOf(localCircularItem.quantity));
      localContentValues.put("item_type", localCircularItem.getPosition());
      localContentValues.put("dirty_bit", Integer.valueOf(localCircularItem.stockCount));
      localContentValues.put("id_sl_category", Long.valueOf(localCircularItem.getTimestamp()));
      localContentValues.put("id_mwg", Long.valueOf(localCircularItem.getProductId()));
      localContentValues.put("name", localCircularItem.getName());
      localContentValues.put("description", localCircularItem.getNote());
      localContentValues.put("brand", localCircularItem.brand);
      localContentValues.put("source", localCircularItem.getSource());
      localContentValues.put("comments", localCircularItem.title);
      localContentValues.put("date_expires", DateFormatUtils.formatDateWithPattern(localCircularItem.endDate, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("date_modified", DateFormatUtils.formatDateWithPattern(localCircularItem.expirationDate, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("int_display_end_date", localCircularItem.imageUrl);
      localContentValues.put("int_end_date", localCircularItem.pageUrl);
      localContentValues.put("int_start_date", DateFormatUtils.formatDateWithPattern(localCircularItem.date, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("image", localCircularItem.size);
      localContentValues.put("thumbnail", localCircularItem.unit);
      localContentValues.put("price", localCircularItem.pageNumber);
      localContentValues.put("id_pig", localCircularItem.upc);
      localContentValues.put("id_pseudo_store", localCircularItem.category);
      localContentValues.put("id_store", localCircularItem.subcategory);
      // Visibility is stored in checked_on. loadGroupedItems files non-reward rows whose
      // checked_on is 0 under "Checked Off".
      localContentValues.put("checked_on", Boolean.valueOf(item.isVisible()));
      insertId = database.insert("SL_PRODUCTS", null, localContentValues);
    } else if (item.getPosition().intValue() == 0) {
      // Coupon columns are read back by the case 0 branch of loadGroupedItems. The category id
      // goes to category_id, which buildItemsQuery joins to CATEGORIES.
      Coupon localCoupon = (Coupon)item;
      localContentValues.put("name", localCoupon.getName());
      localContentValues.put("description", localCoupon.getNote());
      localContentValues.put("source", localCoupon.getSource());
      localContentValues.put("coupon_id", localCoupon.getCode());
      localContentValues.put("category_id", Long.valueOf(localCoupon.getTimestamp()));
      localContentValues.put("item_type", localCoupon.getPosition());
      localContentValues.put("value", localCoupon.offerCode);
      localContentValues.put("summary", localCoupon.title);
      localContentValues.put("vendor", localCoupon.description);
      localContentValues.put("image_url", localCoupon.imageUrl);
      localContentValues.put("brand", localCoupon.terms);
      localContentValues.put("state", localCoupon.state);
      localContentValues.put("is_removable", localCoupon.value);
      localContentValues.put("target", localCoupon.barcode);
      localContentValues.put("expiration_date", DateFormatUtils.formatDateWithPattern(localCoupon.expirationDate, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("count", Integer.valueOf(localCoupon.maxUses));
      localContentValues.put("dirty_bit", Integer.valueOf(localCoupon.usesRemaining));
      localContentValues.put("checked_on", Boolean.valueOf(item.isVisible()));
      insertId = database.insert("SL_COUPONS", null, localContentValues);
    }
    else if (item.getPosition().intValue() == 1) {
      // Reward columns are read back by readReward, using the same odd pairings (for example sku
      // is stored in image_url and imageUrl in program_link_label).
      Reward localReward = (Reward)item;
      localContentValues.put("name", localReward.getName());
      localContentValues.put("item_type", localReward.getPosition());
      localContentValues.put("description", localReward.getNote());
      localContentValues.put("message", localReward.code2);
      localContentValues.put("start_date", DateFormatUtils.formatDateWithPattern(localReward.startDate, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("end_date", DateFormatUtils.formatDateWithPattern(localReward.endDate, "yyyy-MM-dd HH:mm:ss Z", null));
      localContentValues.put("total_amount", localReward.value);
      localContentValues.put("total_amount_label", localReward.barcode);
      localContentValues.put("expiration_amount", localReward.category);
      localContentValues.put("expiration_amount_label", localReward.brand);
      localContentValues.put("limit_value", localReward.terms);
      localContentValues.put("limit_label", localReward.expiry);
      localContentValues.put("text_string", localReward.title);
      localContentValues.put("program_link", localReward.detail);
      localContentValues.put("program_link_label", localReward.imageUrl);
      localContentValues.put("image_url", localReward.sku);

      // Only rewards with status 0 keep their category id. Any other status stores 0, so the LEFT
      // JOIN in buildItemsQuery finds no category, unless CATEGORIES holds an _id of 0, and the
      // row's categoryName becomes 'Other'. resolveSectionName may then replace that name with a
      // status-based section.
      if (localReward.status == 0)
        localContentValues.put("category_id", Long.valueOf(localReward.getTimestamp()));
      else {
        localContentValues.put("category_id", Integer.valueOf(0));
      }
      localContentValues.put("type", Integer.valueOf(localReward.status));
      localContentValues.put("source", localReward.getSource());
      insertId = database.insert("SL_REWARDS", null, localContentValues);
    } else if (item.getPosition().intValue() == 5) {
      // Featured products share SL_PRODUCTS with circular items and are told apart only by
      // item_type 5. They also fill the unit_price, regular_price, sku and size columns, which
      // readFeaturedProduct reads back, and leave comments and the three date columns unset.
      FeaturedProduct featuredProduct = (FeaturedProduct)item;
      localContentValues.put("amount", Integer.valueOf(featuredProduct.quantity));
      localContentValues.put("item_type", featuredProduct.getPosition());
      localContentValues.put("dirty_bit", Integer.valueOf(featuredProduct.stockCount));
      localContentValues.put("id_sl_category", Long.valueOf(featuredProduct.getTimestamp()));
      localContentValues.put("id_mwg", Long.valueOf(featuredProduct.getProductId()));
      localContentValues.put("name", featuredProduct.getName());
      localContentValues.put("description", featuredProduct.getNote());
      localContentValues.put("brand", featuredProduct.brand);
      localContentValues.put("source", featuredProduct.getSource());
      localContentValues.put("image", featuredProduct.size);
      localContentValues.put("thumbnail", featuredProduct.unit);
      localContentValues.put("price", featuredProduct.description2);
      localContentValues.put("id_pig", featuredProduct.upc);
      localContentValues.put("id_pseudo_store", featuredProduct.category);
      localContentValues.put("id_store", featuredProduct.subcategory);
      localContentValues.put("checked_on", Boolean.valueOf(item.isVisible()));
      localContentValues.put("unit_price", featuredProduct.link);
      localContentValues.put("regular_price", featuredProduct.badge);
      localContentValues.put("sku", featuredProduct.title);
      localContentValues.put("size", featuredProduct.price2);
      insertId = database.insert("SL_PRODUCTS", null, localContentValues);
    }

    // This is -1 when no branch matched or when the insert failed.
    return insertId;
  }

  /**
   * Adds a STORES row and returns the new row id, or -1 on failure. The sister-store columns that
   * readStore reads are not written here.
   */
  public final long insertStore(Store store)
  {
    ContentValues values = new ContentValues();

    values.put("address", store.address);
    values.put("city", store.city);
    values.put("distance", store.distance);
    values.put("hours", store.hours);
    values.put("pseudo_id", store.pseudoStoreId);
    values.put("store_id", store.storeId);
    values.put("latitude", store.latitude);
    values.put("longitude", store.longitude);
    values.put("name", store.name);
    values.put("phone", store.phone);
    values.put("state", store.state);
    values.put("zip", store.postalCode);

    // Services are flattened into two parallel comma-separated strings, with "empty" standing in
    // for a blank name or URL so that positions stay aligned. For services (Shop2Gro, u1) and
    // (blank, u2) the result is "Shop2Gro,empty" and "u1,u2". A comma inside a value would become
    // an extra entry when readStore splits the string.
    if ((store.mwgServices != null) && (!store.mwgServices.isEmpty())) {
      StringBuilder namesBuilder = new StringBuilder();
      StringBuilder urisBuilder = new StringBuilder();

      for (MwgService service : store.mwgServices) {
        if (!DataUtils.isBlank(service.name))
          namesBuilder.append(service.name);
        else {
          namesBuilder.append("empty");
        }
        if (!DataUtils.isBlank(service.url))
          urisBuilder.append(service.url);
        else {
          urisBuilder.append("empty");
        }
        // The separator is added after every element whose indexOf position is before the last
        // index, which avoids a trailing comma.
        if (store.mwgServices.indexOf(service) < store.mwgServices.size() - 1) {
          namesBuilder.append(",");
          urisBuilder.append(",");
        }
      }

      // When the list is null or empty these columns are left out of the insert entirely.
      if (!DataUtils.isBlank(namesBuilder.toString())) {
        values.put("mwg_service_names", namesBuilder.toString());
      }
      if (!DataUtils.isBlank(urisBuilder.toString())) {
        values.put("mwg_service_uris", urisBuilder.toString());
      }
    }

    // Store services use the same comma-and-"empty" encoding, but in a single column.
    if ((store.storeServices != null) && (!store.storeServices.isEmpty())) {
      StringBuilder servicesBuilder = new StringBuilder();
      for (String str : store.storeServices) {
        if (!DataUtils.isBlank(str))
          servicesBuilder.append(str);
        else {
          servicesBuilder.append("empty");
        }
        if (store.storeServices.indexOf(str) < store.storeServices.size() - 1) {
          servicesBuilder.append(",");
        }
      }
      if (!DataUtils.isBlank(servicesBuilder.toString())) {
        values.put("store_services", servicesBuilder.toString());
      }
    }

    return database.insert("STORES", null, values);
  }

  /**
   * Creates the adapter on first use and returns the same object afterwards. No locking is done
   * around the null check.
   */
  public static ApplicationDatabaseAdapter getInstance() {
    if (instance == null) {
      instance = new ApplicationDatabaseAdapter();
    }
    return instance;
  }

  /**
   * Reads every cursor to its end, converts each row by its item_type, and groups the items under
   * section names. Each cursor is closed once it has been read. The LinkedHashMap keeps sections
   * in the order their first item appears, and the list order follows the order of the cursors and
   * then each query's name ordering.
   */
  private Map<String, List<ShoppingListItem>> loadGroupedItems(List<Cursor> cursors)
  {
    // Declared once: rows of an unhandled item type keep the previously read item.
    ShoppingListItem item = null;
    Map<String, List<ShoppingListItem>> map = new LinkedHashMap<String, List<ShoppingListItem>>();

    for (Cursor cursor : cursors) {

      while (cursor.moveToNext()) {

        // Only the types 0, 1, 2 and 5 build an item. Coupons are read inline, while the other
        // three types use readReward, readCircularItem and readFeaturedProduct.
        switch (cursor.getInt(cursor.getColumnIndex("item_type"))) {
          case 0:
            Coupon localCoupon1 = new Coupon();
            item = localCoupon1;
            localCoupon1.setName(cursor.getString(cursor.getColumnIndex("name")));
            localCoupon1.setNote(cursor.getString(cursor.getColumnIndex("description")));
            localCoupon1.setSource(cursor.getString(cursor.getColumnIndex("source")));
            localCoupon1.setCode(cursor.getString(cursor.getColumnIndex("coupon_id")));
            localCoupon1.setTimestamp(cursor.getLong(cursor.getColumnIndex("category_id")));
            localCoupon1.setPosition(cursor.getInt(cursor.getColumnIndex("item_type")));

            if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1)
              localCoupon1.setVisible(true);
            else {
              localCoupon1.setVisible(false);
            }
            localCoupon1.offerCode = cursor.getString(cursor.getColumnIndex("value"));
            localCoupon1.title = cursor.getString(cursor.getColumnIndex("summary"));
            localCoupon1.description = cursor.getString(cursor.getColumnIndex("vendor"));
            localCoupon1.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
            localCoupon1.terms = cursor.getString(cursor.getColumnIndex("brand"));
            localCoupon1.state = cursor.getString(cursor.getColumnIndex("state"));
            localCoupon1.value = cursor.getString(cursor.getColumnIndex("is_removable"));
            localCoupon1.barcode = cursor.getString(cursor.getColumnIndex("target"));
            // The expiration date is parsed without a blank check, unlike the optional dates in
            // readCircularItem.
            localCoupon1.expirationDate = DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("expiration_date")), "yyyy-MM-dd HH:mm:ss Z");
            localCoupon1.maxUses = cursor.getInt(cursor.getColumnIndex("count"));
            localCoupon1.usesRemaining = cursor.getInt(cursor.getColumnIndex("dirty_bit"));
            break;
          case 1:
            item = readReward(cursor);
            break;
          case 2:
            item = readCircularItem(cursor);
            break;
          case 5:
            item = readFeaturedProduct(cursor);
            break;
        }

        // item is null only until the first handled row has been read.
        if (item != null) {
          String category = resolveSectionName(item, cursor.getString(cursor.getColumnIndex("categoryName")));
          // Rewards (position 1) always stay in their resolved section. Any other item whose
          // checked_on is 0 goes to "Checked Off". For example, a coupon with source "Coupons" and
          // checked_on 1 lands in the printable-coupons section, but with checked_on 0 it lands in
          // "Checked Off".
          if (item.getPosition().intValue() != 1) {
            if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 0) {
              category = "Checked Off";
            }
          }
          // Creates the section's list the first time a category is seen. The put keeps the key in
          // its original position in the LinkedHashMap.
          List<ShoppingListItem> list = map.get(category);
          if (list == null)
            list = new ArrayList<ShoppingListItem>();
          list.add(item);
          map.put(category, list);
        }
      }
      // The cursors passed in belong to this method, which closes each one after reading it.
      cursor.close();
    }

    return map;
  }

  /**
   * Mirror of the position-5 branch of insertShoppingListItem. It reads the same shared
   * SL_PRODUCTS columns as readCircularItem plus the four featured-only columns, and does not read
   * any date columns.
   */
  public static FeaturedProduct readFeaturedProduct(Cursor cursor) {
    FeaturedProduct featuredProduct = new FeaturedProduct();

    featuredProduct.setCode(cursor.getString(cursor.getColumnIndex("_id")));
    featuredProduct.quantity = cursor.getInt(cursor.getColumnIndex("amount"));
    featuredProduct.setPosition(cursor.getInt(cursor.getColumnIndex("item_type")));
    featuredProduct.stockCount = cursor.getInt(cursor.getColumnIndex("dirty_bit"));
    featuredProduct.setTimestamp(cursor.getLong(cursor.getColumnIndex("id_sl_category")));
    featuredProduct.setProductId(cursor.getInt(cursor.getColumnIndex("id_mwg")));
    featuredProduct.setName(cursor.getString(cursor.getColumnIndex("name")));
    featuredProduct.setNote(cursor.getString(cursor.getColumnIndex("description")));
    featuredProduct.brand = cursor.getString(cursor.getColumnIndex("brand"));
    featuredProduct.setSource(cursor.getString(cursor.getColumnIndex("source")));
    featuredProduct.size = cursor.getString(cursor.getColumnIndex("image"));
    featuredProduct.unit = cursor.getString(cursor.getColumnIndex("thumbnail"));
    featuredProduct.description2 = cursor.getString(cursor.getColumnIndex("price"));
    featuredProduct.upc = cursor.getString(cursor.getColumnIndex("id_pig"));
    featuredProduct.category = cursor.getString(cursor.getColumnIndex("id_pseudo_store"));
    featuredProduct.subcategory = cursor.getString(cursor.getColumnIndex("id_store"));
    featuredProduct.link = cursor.getString(cursor.getColumnIndex("unit_price"));
    featuredProduct.badge = cursor.getString(cursor.getColumnIndex("regular_price"));
    featuredProduct.title = cursor.getString(cursor.getColumnIndex("sku"));
    featuredProduct.price2 = cursor.getString(cursor.getColumnIndex("size"));

    if (cursor.getInt(cursor.getColumnIndex("checked_on")) == 1)
      featuredProduct.setVisible(true);
    else {
      featuredProduct.setVisible(false);
    }

    return featuredProduct;
  }

  /**
   * Rebuilds a Store from the current STORES row, reversing the comma encoding of insertStore and
   * updateStore.
   */
  private static Store readStore(Cursor cursor)
  {
    Store store = new Store();
    ArrayList<MwgService> services = new ArrayList<>();

    int index;

    String names = cursor.getString(cursor.getColumnIndex("mwg_service_names"));
    String uris = cursor.getString(cursor.getColumnIndex("mwg_service_uris"));
    String[] namesArr = new String[0];
    String[] urisArr = new String[0];

    // A blank column leaves a zero-length array, so a store without services ends up with an empty
    // list, never null.
    if (!DataUtils.isBlank(names))
      namesArr = names.split(",");


    if (!DataUtils.isBlank(uris)) {
      urisArr = uris.split(",");
    }

    // Loops to the shorter of the two arrays, so entries past its length in the longer array are
    // dropped. insertStore and updateStore write both with one entry per service.
    if (namesArr.length < urisArr.length) index = namesArr.length; else {
      index = urisArr.length
      ;}
    // Pairs names and URLs by index. Recognised names also set flags: "Shop2Gro" and
    // "S2GSisterStore" are matched ignoring case, so "shop2gro" also sets isShop2Gro.
    for (int i = 0; i < index; i++) {

      MwgService mwgService = new MwgService();
      if (namesArr[i].equalsIgnoreCase("Shop2Gro"))
        store.isShop2Gro = true;
      else if (namesArr[i].equalsIgnoreCase("S2GSisterStore")) {
        store.isSisterStore = true;
      }
      // Reverses the placeholder: an "empty" written for a blank value comes back as "". A real
      // name spelled exactly "empty" would also become "".
      if (namesArr[i].equals("empty"))
        mwgService.name = "";
      else {
        mwgService.name = namesArr[i];
      }
      if (urisArr[i].equals("empty"))
        mwgService.url = "";
      else {
        mwgService.url = urisArr[i];
      }

      services.add(mwgService);
    }

    store.mwgServices = services;

    ArrayList<String> list = new ArrayList<>();
    String mwgserivce = cursor.getString(cursor.getColumnIndex("store_services"));
    String[] mwgserivces = new String[0];

    // String.split drops trailing empty strings, so "a,b," yields two entries.
    if (!DataUtils.isBlank(mwgserivce))
      mwgserivces = mwgserivce.split(",");

    // Unlike the service names, "empty" placeholders here are kept as they are in storeServices
    // and not turned back into "".
    Collections.addAll(list, mwgserivces);

    store.storeServices = list;

    store.address = cursor.getString(cursor.getColumnIndex("address"));
    store.city = cursor.getString(cursor.getColumnIndex("city"));

    store.distance = cursor.getDouble(cursor.getColumnIndex("distance"));
    store.hours = cursor.getString(cursor.getColumnIndex("hours"));
    store.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
    store.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
    store.name = cursor.getString(cursor.getColumnIndex("name"));
    store.phone = cursor.getString(cursor.getColumnIndex("phone"));
    store.pseudoStoreId = cursor.getString(cursor.getColumnIndex("pseudo_id"));
    // The sister ids are read here but are not written by insertStore or updateStore.
    store.sisterPseudoId = cursor.getString(cursor.getColumnIndex("sister_pseudo_id"));
    store.sisterStoreId = cursor.getString(cursor.getColumnIndex("sister_store_id"));
    store.storeId = cursor.getString(cursor.getColumnIndex("store_id"));
    store.state = cursor.getString(cursor.getColumnIndex("state"));
    store.postalCode = cursor.getString(cursor.getColumnIndex("zip"));
    return store;
  }

  /**
   * Builds the grouped-list query for a table that has category_id. For "SL_COUPONS" the result is
   * SELECT a.*,+IFNULL(b.name, 'Other') AS categoryName FROM SL_COUPONS a LEFT JOIN CATEGORIES b
   * ON a.category_id=b._id ORDER BY UPPER (a.name) ASC.
   */
  private static String buildItemsQuery(String table) {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("SELECT a.*,");
    localStringBuilder.append("+IFNULL(b.name, 'Other')  AS categoryName");
    localStringBuilder.append(" FROM ");
    localStringBuilder.append(table);
    // The LEFT JOIN keeps rows with no matching category, and IFNULL names them 'Other'. The
    // categoryName alias is the column that loadGroupedItems reads.
    localStringBuilder.append(" a LEFT JOIN CATEGORIES b ON a.category_id=b._id");
    localStringBuilder.append(" ORDER BY UPPER (a.name) ASC");
    return localStringBuilder.toString();
  }

  /**
   * Returns CATEGORIES sorted by name ignoring case. With allItems false only categories whose
   * product_count is not 0 are included. The cursor comes back already on its first row, and the
   * caller must close it.
   */
  public final Cursor queryCategories(boolean allItems) {
    String sortOrder = String.format("%s Collate NOCASE", new Object[] { "name" });
    String selection = null;
    if (!allItems) {
      selection = "product_count != 0";
    }

    SQLiteDatabase db = database;
    String table = "CATEGORIES";
    String[] columns = (String[])null;
    String[] selectionArgs = (String[])null;
    String groupBy = (String)null;
    String having = (String)null;

    Cursor localCursor = db.query(table, columns, selection, selectionArgs, groupBy, having, sortOrder, null);
    // Because of this moveToFirst, the caller can read the first row without moving the cursor
    // itself. It must check isAfterLast or getCount for an empty result.
    if (localCursor != null) {
      localCursor.moveToFirst();
    }

    return localCursor;
  }

  /**
   * Returns the first customer-defined product in the given category whose name matches, or null,
   * and closes the cursor on both paths.
   */
  public final CircularItem findCustomerDefinedItem(String name, long categoryId) {
    CircularItem item = null;

    // The name is bound as a LIKE pattern, so % and _ in it act as wildcards, and SQLite's default
    // LIKE ignores ASCII case. The category id is joined into the SQL text as a number.
    Cursor cursor = database.query("SL_PRODUCTS", null, "source='CustomerDefined' AND name LIKE ? AND id_sl_category=" + categoryId, new String[] { name }, null, null, null);


    if (cursor != null && cursor.moveToFirst()) {

      item = readCircularItem(cursor);
      cursor.close();

    } else if (cursor != null) {
      cursor.close();
    }

    return item;
  }

  /**
   * Looks a store up by store_id and returns null when no row matches. When several rows match,
   * only the first is read.
   */
  public final Store findStoreById(String id) {
    String selection = "store_id=?";
    Cursor cursor = database.query("STORES", null, selection, new String[] { String.valueOf(id) }, null, null, null);
    Store store = null;

    if (cursor != null && cursor.moveToFirst()) {
      store = readStore(cursor);
      cursor.close();
    } else if (cursor != null) {
      cursor.close();
    }

    return store;
  }

  /**
   * Returns the name of the category with this _id, or null when there is none.
   */
  public final String getCategoryName(long id) {
    Cursor cursor = database.query(true, "CATEGORIES", new String[] { "name" }, "_id=" + id, null, null, null, null, null);
    String name = null;
    if (cursor != null && cursor.moveToFirst()) {
      name = cursor.getString(cursor.getColumnIndex("name"));
      cursor.close();
    }
    return name;
  }

  /**
   * Picks the section title for an item. Known sources map to resource strings, and anything else,
   * including a null source, keeps the given name. For example, source "Discount" yields the
   * discounts-section string whatever the category name is.
   */
  public final String resolveSectionName(ShoppingListItem item, String name) {
    String str = name;

    String source = item.getSource();
    if (source != null) {
      switch (source) {
        case "Recipe":

          str = context.getResources().getString(R.string.shoppingList_recipeIngredientsSection);
          break;

        case "Discount":

          str = context.getResources().getString(R.string.shoppingList_discountsSection);
          break;

        case "Coupons":

          str = context.getResources().getString(R.string.shoppingList_printableCouponsSection);
          break;

        // Items with source "Rewards" must be Reward instances, since they are cast here. Status 3
        // maps to the benefits section and status 1 to the points section; any other status keeps
        // the category name.
        case "Rewards": {

          if (((Reward)item).status == 3) {
            str = context.getResources().getString(R.string.shoppingList_benefitsSection);
            break;
          }
          if (((Reward)item).status == 1) {
            str = context.getResources().getString(R.string.shoppingList_yourPointsSection);
            break;
          }
          str = name;
        }
        break;
        default:

          str = name;
      }
    }

    return str;
  }

  /**
   * Runs up to three queries and returns their items grouped by section: hasSimpleSection adds
   * products, hasSpecialSection adds coupons and found adds rewards. If all three are false, the
   * map may still hold the placeholder points entry added below.
   */
  public final Map<String, List<ShoppingListItem>> getShoppingListItems(boolean hasSpecialSection, boolean found, boolean hasSimpleSection)
  {
    List<Cursor> cursorsList = new ArrayList<>();
    String rawQuery;

    if (hasSimpleSection) {
      // Products join on id_sl_category rather than category_id, which is why buildItemsQuery is
      // not used here. Rows that markAllDirty set to dirty_bit 1 are left out.
      rawQuery = "SELECT a.*, IFNULL(b.name, 'Other')  AS categoryName FROM SL_PRODUCTS a LEFT JOIN CATEGORIES b ON a.id_sl_category=b._id WHERE a.dirty_bit<>1 ORDER BY UPPER (a.name) ASC";

      cursorsList.add(database.rawQuery(rawQuery, null));
    }

    if (hasSpecialSection) {
      rawQuery = buildItemsQuery("SL_COUPONS");
      cursorsList.add(database.rawQuery(rawQuery, null));
    }

    if (found) {
      rawQuery = buildItemsQuery("SL_REWARDS");
      cursorsList.add(database.rawQuery(rawQuery, null));
    }

    // loadGroupedItems closes every cursor added above.
    Map<String, List<ShoppingListItem>> itemMap = loadGroupedItems(cursorsList);

    String yourpointTitle = context.getResources().getString(R.string.shoppingList_yourPointsSection);
    // When no stored reward produced a points section and the FeatureRewardsAvailableInSL setting
    // is on, a placeholder Reward is added so the section still appears. It uses status 2, which
    // resolveSectionName does not map, so it is put straight under the points-section key.
    if ((!itemMap.containsKey(yourpointTitle)) && (ConfigurationManager.getInstance().getBoolean("FeatureRewardsAvailableInSL"))) {

      Reward yourPointReward = new Reward();
      yourPointReward.setName(context.getResources().getString(R.string.productCell_yourpointsinfo_text));
      yourPointReward.setPosition(1);
      yourPointReward.setSource("Rewards");
      yourPointReward.status = 2;

      List<ShoppingListItem> itemList = new ArrayList<>();
      itemList.add(yourPointReward);
      itemMap.put(context.getResources().getString(R.string.shoppingList_yourPointsSection), itemList);
    }

    return itemMap;
  }

  /**
   * Writes the item's upc into id_pig. Recipe and CustomerDefined items are matched by _id, taken
   * from getCode, which the read helpers fill from _id. All other items are matched by id_mwg, so
   * every row with that product id is updated. getSource must be non-null.
   */
  public final void updatePigId(ProductItem item)
  {
    ContentValues values = new ContentValues();
    values.put("id_pig", item.upc);

    if ((item.getSource().equalsIgnoreCase("Recipe")) || (item.getSource().equalsIgnoreCase("CustomerDefined")))
      database.update("SL_PRODUCTS", values, "_id=?", new String[] { String.valueOf(item.getCode()) });
    else
      database.update("SL_PRODUCTS", values, "id_mwg=" + item.getProductId(), null);
  }
  /**
   * No where clause is given, so every SETTINGS row receives the formatted date.
   */
  public final void updateNewVersionDisplayDate(Date date) {
    String formattedDate = DateFormatUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss Z");
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("new_version_display_date", formattedDate);

    database.update("SETTINGS", localContentValues, null, null);
  }
  /**
   * Returns the first Recipe row whose name matches recipeName as a LIKE pattern, or null, and
   * closes the cursor either way.
   */
  public final CircularItem findRecipeItem(String recipeName) {

    CircularItem item = null;

    String str = "source='Recipe' AND name LIKE ?";

    Cursor cursor = database.query("SL_PRODUCTS", null, str, new String[] { recipeName }, null, null, null);

    if ((cursor != null) && (cursor.moveToFirst())) {
      item = readCircularItem(cursor);
      cursor.close();
    } else if (cursor != null) {
      cursor.close();
    }


    return item;
  }

  /**
   * Builds a fresh helper and reopens the writable database, replacing both fields. It returns
   * this so calls can be chained.
   */
  public final ApplicationDatabaseAdapter openDatabase()
  {
    DatabaseHelper localDatabaseHelper = new DatabaseHelper(this.context);
    dbHelper = localDatabaseHelper;
    database = dbHelper.getWritableDatabase();

    return this;
  }

  /**
   * Copies stockCount into dirty_bit for the item's row or rows, using the same _id or id_mwg
   * matching as updatePigId. A null item does nothing.
   */
  public final void updateDirtyBit(ProductItem item)
  {
    ContentValues localContentValues = new ContentValues();
    if (item != null) {
      localContentValues.put("dirty_bit", Integer.valueOf(item.stockCount));
      if ((item.getSource().equalsIgnoreCase("Recipe")) || (item.getSource().equalsIgnoreCase("CustomerDefined")))
        database.update("SL_PRODUCTS", localContentValues, "_id=?", new String[] { String.valueOf(item.getCode()) });
      else
        database.update("SL_PRODUCTS", localContentValues, "id_mwg=" + item.getProductId(), null);
    }
  }

  /**
   * Removes a product (position 2 or 5) or a coupon (position 0). Any other position, rewards
   * included, deletes nothing.
   */
  public final void deleteShoppingListItem(ShoppingListItem item)
  {
    if ((item.getPosition().intValue() == 2) || (item.getPosition().intValue() == 5)) {
      ProductItem productItem = (ProductItem)item;

      // Recipe and CustomerDefined products are deleted by _id. Others are deleted by id_mwg, but
      // Recipe rows that share that id_mwg are left in place.
      if ((item.getSource().equalsIgnoreCase("Recipe")) || (item.getSource().equalsIgnoreCase("CustomerDefined")))
        database.delete("SL_PRODUCTS", "_id=?", new String[] { String.valueOf(productItem.getCode()) });
      else
        database.delete("SL_PRODUCTS", "id_mwg=" + productItem.getProductId() + " AND source<>'Recipe'", null);
    }
    else if (item.getPosition().intValue() == 0) {
      Coupon localCoupon = (Coupon)item;

      // Coupons are matched by coupon_id, which holds the coupon's code as written by
      // insertShoppingListItem.
      database.delete("SL_COUPONS", "coupon_id=?", new String[] { String.valueOf(localCoupon.getCode()) });
    }
  }

  /**
   * Deletes products whose dirty_bit is 3. With bol set, only unchecked rows (checked_on=0) are
   * removed.
   */
  public final void deleteDirtyProducts(boolean bol) {
    String str = "dirty_bit=3";

    if (bol)
    {
      StringBuilder str1 = new StringBuilder();
      str1.append(str);
      str1.append(" AND checked_on=0");
      str = str1.toString();
    }

    SQLiteDatabase localSQLiteDatabase = database;
    String str2 = "SL_PRODUCTS";
    String[] arrayOfString = null;

    localSQLiteDatabase.delete(str2, str, arrayOfString);
  }

  /**
   * Writes the store's fields over the row whose pseudo_id matches, using the same service
   * encoding as insertStore. It returns true when at least one row changed, so an unknown
   * pseudo_id gives false and inserts nothing.
   */
  public final boolean updateStore(Store store)
  {
    ContentValues values = new ContentValues();

    values.put("name", store.name);
    values.put("address", store.address);
    values.put("city", store.city);
    values.put("distance", store.distance);
    values.put("hours", store.hours);
    values.put("pseudo_id", store.pseudoStoreId);
    values.put("store_id", store.storeId);
    values.put("latitude", store.latitude);
    values.put("longitude", store.longitude);
    values.put("phone", store.phone);
    values.put("state", store.state);
    values.put("zip", store.postalCode);

    // If the service lists are null or empty, their columns are left out of the update and keep
    // their old values, rather than being cleared.
    if ((store.mwgServices != null) && (!store.mwgServices.isEmpty())) {
      StringBuilder namesbBuilder = new StringBuilder();
      StringBuilder urisBuilder = new StringBuilder();

      for (MwgService service : store.mwgServices) {
        if (!DataUtils.isBlank(service.name))
          namesbBuilder.append(service.name);
        else {
          namesbBuilder.append("empty");
        }
        if (!DataUtils.isBlank(service.url))
          urisBuilder.append(service.url);
        else {
          urisBuilder.append("empty");
        }
        if (store.mwgServices.indexOf(service) < store.mwgServices.size() - 1) {
          namesbBuilder.append(",");
          urisBuilder.append(",");
        }
      }

      if (!DataUtils.isBlank(namesbBuilder.toString())) {
        values.put("mwg_service_names", namesbBuilder.toString());
      }
      if (!DataUtils.isBlank(urisBuilder.toString())) {
        values.put("mwg_service_uris", urisBuilder.toString());
      }

    }

    if ((store.storeServices != null) && (!store.storeServices.isEmpty())) {
      StringBuilder serivcesBuilder = new StringBuilder();
      for (String str : store.storeServices) {
        if (!DataUtils.isBlank(str))
          serivcesBuilder.append(str);
        else {
          serivcesBuilder.append("empty");
        }
        if (store.storeServices.indexOf(str) < store.storeServices.size() - 1) {
          serivcesBuilder.append(",");
        }
      }
      if (!DataUtils.isBlank(serivcesBuilder.toString())) {
        values.put("store_services", serivcesBuilder.toString());
      }
    }

    String selection = "pseudo_id=?";

    int i = database.update("STORES", values, selection, new String[] { String.valueOf(store.pseudoStoreId) });

    return i > 0;
  }

  /**
   * Builds a Reward from the current SL_REWARDS row and runs two extra queries, for POINTS and
   * TRANSACTIONS, keyed by the reward's _id. Reading a list of n rewards therefore costs 2n more
   * queries.
   */
  public final Reward readReward(Cursor cursor) {
    Reward reward = new Reward();
    reward.setCode(cursor.getString(cursor.getColumnIndex("_id")));
    reward.setName(cursor.getString(cursor.getColumnIndex("name")));
    reward.setNote(cursor.getString(cursor.getColumnIndex("description")));
    reward.code2 = cursor.getString(cursor.getColumnIndex("message"));
    reward.startDate = DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("start_date")), "yyyy-MM-dd HH:mm:ss Z");
    reward.endDate = DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("end_date")), "yyyy-MM-dd HH:mm:ss Z");
    reward.value = cursor.getString(cursor.getColumnIndex("total_amount"));
    reward.barcode = cursor.getString(cursor.getColumnIndex("total_amount_label"));
    reward.category = cursor.getString(cursor.getColumnIndex("expiration_amount"));
    reward.brand = cursor.getString(cursor.getColumnIndex("expiration_amount_label"));
    reward.terms = cursor.getString(cursor.getColumnIndex("limit_value"));
    reward.expiry = cursor.getString(cursor.getColumnIndex("limit_label"));
    reward.title = cursor.getString(cursor.getColumnIndex("text_string"));
    reward.detail = cursor.getString(cursor.getColumnIndex("program_link"));
    reward.imageUrl = cursor.getString(cursor.getColumnIndex("program_link_label"));
    reward.sku = cursor.getString(cursor.getColumnIndex("image_url"));
    // category_id holds 0 for any reward whose status was not 0 when it was inserted.
    reward.setTimestamp(cursor.getInt(cursor.getColumnIndex("category_id")));
    reward.status = cursor.getInt(cursor.getColumnIndex("type"));
    reward.setPosition(cursor.getInt(cursor.getColumnIndex("item_type")));
    reward.setSource(cursor.getString(cursor.getColumnIndex("source")));
    reward.pointValues = getPointValues(reward.getCode());
    reward.transactions = getTransactions(reward.getCode());
    return reward;
  }

  /**
   * Returns every store ordered by distance ascending, or an empty list when there are none.
   */
  public final ArrayList<Store> getAllStores() {
    ArrayList list = new ArrayList();
    Cursor cursor = database.query("STORES", null, null, null, null, null, "distance");
    boolean bol = cursor.moveToFirst(); 	if (bol) {

      do {

        Store store = readStore(cursor);
        list.add(store);
        bol = cursor.moveToNext();
      }
      while (bol);
      cursor.close();
    }
    else
    {
      cursor.close();
    }

    return list;
  }

  /**
   * Collects the POINTS rows whose reward_id equals codeKey, with the expiration column parsed as
   * a date. Returns an empty list when there are none.
   */
  public final ArrayList<PointValue> getPointValues(String codeKey) {
    String localSelection = "reward_id=?";
    Cursor localCursor = database.query("POINTS", null, localSelection, new String[] { String.valueOf(codeKey) }, null, null, null);
    ArrayList localArrayList = new ArrayList();
    if (localCursor.moveToFirst()) {
      do {
        PointValue pointsObj = new PointValue();
        pointsObj.points = localCursor.getDouble(localCursor.getColumnIndex("amount"));
        pointsObj.date = DateFormatUtils.parseDate(localCursor.getString(localCursor.getColumnIndex("expiration")), "yyyy-MM-dd HH:mm:ss Z");
        pointsObj.pointType = localCursor.getInt(localCursor.getColumnIndex("reward_id"));
        localArrayList.add(pointsObj);
      }
      while (localCursor.moveToNext());
    }

    localCursor.close();

    return localArrayList;
  }

  /**
   * Writes quantity into amount using the same _id or id_mwg matching as updatePigId.
   */
  public final void updateAmount(ProductItem item) {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("amount", Integer.valueOf(item.quantity));
    if ((item.getSource().equalsIgnoreCase("Recipe")) || (item.getSource().equalsIgnoreCase("CustomerDefined")))
      database.update("SL_PRODUCTS", localContentValues, "_id=?", new String[] { String.valueOf(item.getCode()) });
    else
      database.update("SL_PRODUCTS", localContentValues, "id_mwg=" + item.getProductId(), null);
  }

  /**
   * Sets dirty_bit to 1 on every product whose source is not DigitalCoupons, or with the flag only
   * on unchecked ones. Those rows then drop out of the product query in getShoppingListItems.
   */
  public final void markAllDirty(boolean uncheckedItemsOnly)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("dirty_bit", Integer.valueOf(1));
    StringBuilder localStringBuilder = new StringBuilder();
    if (uncheckedItemsOnly) {
      localStringBuilder.append("checked_on=0 AND ");
    }

    localStringBuilder.append("source!='DigitalCoupons'");

    database.update("SL_PRODUCTS", localContentValues, localStringBuilder.toString(), null);
  }

  /**
   * Reads the value from the first SETTINGS row.
   */
  public final int getNewVersionDisplayNumber() {
    Cursor cursor = database.query("SETTINGS", new String[] { "new_version_display_number" }, null, null, null, null, null);


    cursor.moveToFirst();

    int val = cursor.getInt(cursor.getColumnIndex("new_version_display_number"));
    cursor.close();

    return val;
  }

  /**
   * Collects the TRANSACTIONS rows for one reward id. The retailer and points columns are copied
   * into reference and type as strings.
   */
  public final ArrayList<Transaction> getTransactions(String value)
  {
    Cursor cursor = database.query("TRANSACTIONS", null, "reward_id=?", new String[] { String.valueOf(value) }, null, null, null);
    ArrayList localArrayList = new ArrayList();
    if (cursor.moveToFirst()) {
      do {
        Transaction localTransaction = new Transaction();
        localTransaction.date = DateFormatUtils.parseDate(cursor.getString(cursor.getColumnIndex("transaction_date")), "yyyy-MM-dd HH:mm:ss Z");
        localTransaction.reference = cursor.getString(cursor.getColumnIndex("retailer"));
        localTransaction.type = cursor.getString(cursor.getColumnIndex("points"));
        localArrayList.add(localTransaction);
      }
      while (cursor.moveToNext());
    }

    cursor.close();

    return localArrayList;
  }

  /**
   * Returns the products whose dirty_bit is not 0, each read as a CircularItem even when its
   * item_type is 5. Returns null, not an empty list, when none match.
   */
  public final ArrayList<ProductItem> getDirtyProducts()
  {
    ArrayList dirtyProductList = null;

    Cursor cursor = database.query("SL_PRODUCTS", null, "dirty_bit<>0", null, null, null, null);

    if ((cursor != null) && (cursor.moveToFirst())) {
      dirtyProductList = new ArrayList();
      CircularItem circular;
      do {
        circular = readCircularItem(cursor);
        dirtyProductList.add(circular);
      }
      while (cursor.moveToNext());

      cursor.close();
    } else if (cursor != null) {
      cursor.close();
    }

    return dirtyProductList;
  }

  /**
   * Clears the reward table and both of its detail tables. The three deletes are not wrapped in a
   * transaction.
   */
  public final void deleteRewardData()
  {
    database.delete("SL_REWARDS", null, null);
    database.delete("POINTS", null, null);
    database.delete("TRANSACTIONS", null, null);
  }

  /**
   * Reads every SL_REWARDS _id and returns the last one in the cursor's order. With no ORDER BY
   * clause, that order is whatever SQLite returns.
   */
  public final int getLastRewardId() {
    Cursor localCursor = database.query("SL_REWARDS", new String[] { "_id" }, null, null, null, null, null);
    ArrayList localArrayList = new ArrayList();
    if (localCursor.moveToFirst())
      do
        localArrayList.add(Integer.valueOf(localCursor.getInt(localCursor.getColumnIndex("_id"))));
      while (localCursor.moveToNext());

    return ((Integer)localArrayList.get(localArrayList.size() - 1)).intValue();
  }
}
