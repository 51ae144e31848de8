/*
 * OK-button handler for the no-specials alert: it goes through the activity's onBackPressed, which
 * returns to the home screen.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;

class CategoryListActivity$5 implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;

    CategoryListActivity$5(CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onBackPressed();
    }
}
