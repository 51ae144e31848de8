/*
 * Receives a deep-link intent, splits the URI path into a link type and key/value pairs, and
 * launches the matching screen with extras that describe the link. Routing runs only when the
 * DeepLinkingEnabled setting parses as true; otherwise, or when the intent has no URI, the
 * activity simply closes. When routing runs, it also records a store ID taken from the link or
 * from the DefaultStoreId setting, whether or not a screen is launched.
 */
package com.altario.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.p2g.activities.SpecialsActivity;
import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.DataUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent deepLink = getIntent();
        // Without a URI there is nothing to route, so the method returns right after finish and
        // skips the rest of onCreate.
        if (deepLink == null || deepLink.getData() == null) {
            finish();
            return;
        }
        // Boolean.parseBoolean yields true only for the text true in any letter case, so a missing
        // or different value disables routing.
        if (Boolean.parseBoolean(ConfigurationManager.getInstance().getValue("DeepLinkingEnabled"))) {
            Uri data = deepLink.getData();
            Intent intent = null;
            Bundle extras = null;
            Map<String, String> params = new HashMap<>();
            if (data != null) {
                List<String> path = data.getPathSegments();
                if (path.size() > 0) {
                    // The first segment is the link type; the rest are key/value pairs.
                    params.put("type", path.get(0));
                    // Pairs start at even indices, so /circular/12/page/3 gives type=circular,
                    // circular=12 and page=3. The first segment is both the type and the first
                    // key. An unpaired last segment is dropped: /product/55/circular gives only
                    // product=55.
                    for (int i = 0; i + 1 < path.size(); i++) {
                        if (i % 2 == 0) {
                            params.put(path.get(i), path.get(i + 1));
                        }
                    }
                }
            }

            // The full path is passed as notificationID in the extras of every route.
            String extraString = data.getPath();

            // A type that DataUtils.isBlank rejects opens the home screen.
            if (DataUtils.isBlank(params.get("type"))) {
                intent = new Intent(this, HomeActivity.class);
                extras = new Bundle();
                extras.putString("notificationID", extraString);
                extras.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
            } else if (params.get("type").equals("ad")) {
                intent = new Intent(this, AdLandingPageProductsActivity.class);
                extras = new Bundle();
                extras.putString("notificationID", extraString);
                extras.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
                // Only ad links set NEW_TASK and CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The ad ID goes onto the intent directly rather than into the bundle; the bundle
                // is added to the same intent later, so both arrive as extras.
                intent.putExtra("acid_key", params.get("ad"));
            } else if (params.get("type").equals("circular")) {
                intent = new Intent(this, CircularPageViewActivity.class);
                extras = new Bundle();
                extras.putString("notificationID", extraString);
                // circularId is put either way, as null when the link names no circular.
                if (params.get("circular") != null) {
                    extras.putString("circularId", params.get("circular"));
                } else {
                    extras.putString("circularId", null);
                }
                if (params.get("page") != null) {
                    extras.putString("circularPageNumber", params.get("page"));
                }
            } else if (params.get("type").equals("category")) {
                intent = new Intent(this, SpecialsActivity.class);
                extras = new Bundle();
                extras.putString("notificationID", extraString);
                extras.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
                Category category = new Category();
                // A missing or non-numeric category segment leaves the link unrouted, as with an
                // unknown type. The recipe routes fall back to the recipe categories instead.
                try {
                    category.categoryId = Long.parseLong(params.get("category"));
                    // The chosen category is handed over through the SpecialsListManager singleton
                    // rather than as an extra.
                    SpecialsListManager.getInstance().selectedCategory = category;
                } catch (NumberFormatException e) {
                    intent = null;
                    extras = null;
                }
            } else if (params.get("type").equals("product")) {
                intent = new Intent(this, ProductDetailsActivity.class);
                extras = new Bundle();
                // Either ID is null when its segment is absent from the link.
                extras.putString("circularId", params.get("circular"));
                extras.putString("itemId", params.get("product"));
                extras.putString("notificationID", extraString);
                extras.putSerializable("fromScreen", ProductDetailsEnum.DEEP_LINK);
            } else if (params.get("type").equals("recipe")) {
                // Only an all-digit recipe ID opens its details, so parseLong receives digits
                // only. A missing or other ID opens the recipe categories instead, as a bare
                // /recipe link does.
                if (params.get("recipe") != null && params.get("recipe").matches("\\d+")) {
                    intent = new Intent(this, RecipeDetailsActivity.class);
                    extras = new Bundle();
                    extras.putLong("recipeId", Long.parseLong(params.get("recipe")));
                    extras.putString("notificationID", extraString);
                } else {
                    intent = new Intent(this, RecipesCategoriesActivity.class);
                    extras = new Bundle();
                    extras.putInt("SCREEN_ID", 1);
                    extras.putString("notificationID", extraString);
                }
            } else if (params.get("type").equals("recipe-category")) {
                extras = new Bundle();
                // Same rule as for recipes: an all-digit ID opens that category's recipe list, and
                // anything else opens the recipe categories.
                if (params.get("recipe-category") != null && params.get("recipe-category").matches("\\d+")) {
                    intent = new Intent(this, RecipesListActivity.class);
                    extras.putInt("SCREEN_ID", 5);
                    extras.putLong("recipeCategoryId", Long.parseLong(params.get("recipe-category")));
                } else {
                    intent = new Intent(this, RecipesCategoriesActivity.class);
                    extras.putInt("SCREEN_ID", 1);
                }
                extras.putBoolean("fromScreen", true);
                extras.putString("notificationID", extraString);
            } else if (params.get("type").equals("coupon")) {
                intent = new Intent(this, CouponListingActivity.class);
                extras = new Bundle();
                extras.putString("couponId", params.get("coupon"));
                extras.putString("notificationID", extraString);
                extras.putBoolean("fromScreen", true);
            }

            // Every branch that builds extras also creates an intent, and the category failure
            // clears both, so intent is non-null here. Unknown types leave both null and skip this
            // step.
            if (extras != null) {
                extras.putSerializable("typeNotification", TypeNotificationEnum.DEEP_LINK);
                intent.putExtras(extras);
            }

            String storeId;
            // A store segment overrides the configured default, and the store ID is recorded even
            // when no screen is launched, for example for an unknown type.
            if (params.get("store") != null) {
                storeId = params.get("store");
            } else {
                storeId = ConfigurationManager.getInstance().getValue("DefaultStoreId");
            }

            if (storeId != null) {
                DataUtils.setProximityStoreId(storeId);
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
        // Runs on every path, so this activity closes after routing whether or not a screen was
        // started.
        finish();
    }
}
