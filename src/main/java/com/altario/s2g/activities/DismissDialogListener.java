package com.altario.s2g.activities;

import android.content.DialogInterface;

import com.altario.util.ActivityUtil;

/**
 * Dismisses the activity's dialog when the alert dialog button is clicked
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final StoreLocator locator;

    DismissDialogListener(StoreLocator storeLocator) {
        locator = storeLocator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses through the activity helper rather than the clicked dialog.
        ActivityUtil.dismissDialogForActivity(locator);
    }
}
