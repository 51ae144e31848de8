package com.altario.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Screen helpers: the one progress dialog the app shows at a time.
 */
public class ActivityUtil {

    private static ProgressDialog progressDialog;

    /**
     * Shows a spinning progress dialog over the activity, replacing any other one.
     */
    public static void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog, whichever activity shows it.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Dismisses the progress dialog only when that activity shows it.
     */
    public static void dismissProgressDialogForActivity(Activity activity) {
        if (progressDialog != null && progressDialog.getOwnerActivity() == activity) {
            dismissProgressDialog();
        }
    }
}
