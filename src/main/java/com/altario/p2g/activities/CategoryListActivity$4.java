/*
 * Event map dispatched to the logger on a category tap, pairing the browse-circular event id with
 * the tapped category's id already turned into text.
 */
package com.altario.p2g.activities;

import com.altario.logging.LoggerEventId;

import java.util.HashMap;

class CategoryListActivity$4 extends HashMap<String, Object> {
    final CategoryListActivity activity;
    final String categoryId;

    CategoryListActivity$4(CategoryListActivity activity, String categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
        put("KeyEventId", LoggerEventId.LOTAME_BROWSE_CIRCULAR);
        put("KeyLotameCategoryId", categoryId);
    }
}
