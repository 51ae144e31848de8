/*
 * Retry-button handler for the categories error dialog: it shows the activity's progress dialog,
 * then asks the shared SpecialsListManager to reload categories for the StoreId preference, or an
 * empty id when none is saved.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;

import com.altario.p2g.business.SpecialsListManager;
import com.altario.util.ActivityUtil;

class CategoryListActivity$2 implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;

    CategoryListActivity$2(CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        ActivityUtil.showProgressDialog(this.activity);
        SpecialsListManager.getInstance().loadCategories(this.activity, this.activity.storePreferences.getString("StoreId", ""));
    }
}
