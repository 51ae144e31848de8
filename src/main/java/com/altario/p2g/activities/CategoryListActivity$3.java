/*
 * Analytics event map logged on each category tap, holding fixed category, action and label
 * strings and an Integer value of -1.
 */
package com.altario.p2g.activities;

import java.util.HashMap;

class CategoryListActivity$3 extends HashMap<String, Object> {
    final CategoryListActivity activity;

    CategoryListActivity$3(CategoryListActivity activity) {
        this.activity = activity;
        put("KeyEventCategory", "Category Listing");
        put("KeyEventAction", "Categories");
        put("KeyEventLabel", "");
        put("KeyEventValue", Integer.valueOf(-1));
    }
}
