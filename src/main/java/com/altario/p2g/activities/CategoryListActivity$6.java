/*
 * Retry-button handler for the no-specials alert shown when categories load with an empty cursor;
 * it shows the progress dialog and reloads categories for the saved store id.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;

import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.ActivityUtil;

class CategoryListActivity$6 implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;

    CategoryListActivity$6(CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        ActivityUtil.showProgressDialog(this.activity);
        SpecialsListManager.getInstance().loadCategories(this.activity, this.activity.storePreferences.getString("StoreId", ""));
    }
}
