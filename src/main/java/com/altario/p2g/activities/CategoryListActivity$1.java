/*
 * Cancel-button handler for the categories error dialog: a click only calls
 * ActivityUtil.dismissDialogForActivity with the owning activity, with no retry or navigation.
 */
package com.altario.p2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

class CategoryListActivity$1 implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;

    CategoryListActivity$1(CategoryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        ActivityUtil.dismissDialogForActivity(this.activity);
    }
}
