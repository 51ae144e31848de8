/*
 * Static helpers shared by the screens. One static ProgressDialog is kept: each show replaces the
 * previous one, and the ForActivity variants close it only for the activity that owns it, so a
 * late reply for an old screen can't close a newer screen's dialog. The many launch and dismiss
 * methods are aliases that end in launch or dismissProgressDialogForActivity; launch builds the
 * intent, optionally finishes the caller, then sets the transition. The rest open browser pages,
 * links and the dialer, unregister receivers without failing, clear store data and keep a screen
 * count.
 */
package com.altario.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.ShopRiteCircular.R;
import com.altario.common.activities.NavigationActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.s2g.activities.S2GFeaturedActivity;
import com.altario.s2g.business.CartManager;
import com.altario.s2g.business.CategoryManager;
import com.altario.s2g.business.ProductManager;

/**
 * Screen helpers: the one progress dialog the app shows at a time, starting screens, receivers,
 * outside links and the count of open screens.
 */
public class ActivityUtil {

    /**
     * Holds the dialog, and through it its activity, until dismissed; null when none is shown.
     */
    private static ProgressDialog progressDialog;

    /**
     * Screens created since the count was last reset, less those finished.
     */
    private static int activityCount;

    /**
     * Shows a spinning progress dialog over the activity, replacing any other one.
     */
    public static void showProgressDialog(Activity activity) {
        // Only one dialog exists at a time: the previous one is closed first, even when another
        // activity owns it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        // The owner is what dismissProgressDialogForActivity compares against.
        progressDialog.setOwnerActivity(activity);
        progressDialog.setIndeterminate(true);
        // Back can't close it; it stays until a dismiss call.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Alias of showProgressDialog.
     */
    public static void showProgress(Activity activity) {
        showProgressDialog(activity);
    }

    /**
     * Shows a progress dialog with a message and a Cancel button that calls the listener.
     */
    public static void showMessageProgressDialog(Activity activity, String message, DialogInterface.OnClickListener cancelListener) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        // Tapping the button also closes the dialog; the field keeps it until the next dismiss or
        // show, which checks isShowing.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.alert_cancel), cancelListener);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog, whichever activity shows it.
     */
    public static void dismissProgressDialog() {
        // isShowing is checked because the dialog may already be closed, such as through its
        // Cancel button; the field is cleared either way.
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
        // Compares owners: if screen A's request finishes after screen B showed its own dialog,
        // B's dialog stays.
        if (progressDialog != null && progressDialog.getOwnerActivity() == activity) {
            dismissProgressDialog();
        }
    }

    /**
     * This and the next three aliases all dismiss only the given activity's dialog.
     */
    public static void dismissProgressDialog(Activity activity) {
        dismissProgressDialogForActivity(activity);
    }

    public static void dismissDialogForActivity(Activity activity) {
        dismissProgressDialogForActivity(activity);
    }

    public static void hideProgress(Activity activity) {
        dismissProgressDialogForActivity(activity);
    }

    public static void dismissProgress(Activity activity) {
        dismissProgressDialogForActivity(activity);
    }

    /**
     * Starts the screen with the extras (may be null), finishes the caller when asked and plays
     * the enter/exit animations; clearTop brings an existing instance of the screen to the top,
     * closing the ones above it.
     */
    private static void launch(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim, boolean clearTop) {
        final Intent intent = new Intent(activity, activityClass);
        // Extras are added to the intent only when given.
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
        // Set after startActivity and finish, since overridePendingTransition applies to the
        // transition just started.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Starts without extras or flags and keeps the default transition.
     */
    public static void launchActivity(Activity activity, Class<?> activityClass, boolean finish) {
        final Intent intent = new Intent(activity, activityClass);
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Calls launch without extras or clearTop; startActivity and launchActivityWithAnimation below
     * do the same.
     */
    public static void launchActivity(Activity activity, Class<?> activityClass, boolean finish, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, null, enterAnim, exitAnim, false);
    }

    public static void startActivity(Activity activity, Class<?> activityClass, boolean finish, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, null, enterAnim, exitAnim, false);
    }

    public static void launchActivityWithAnimation(Activity activity, Class<?> activityClass, boolean finish, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, null, enterAnim, exitAnim, false);
    }

    /**
     * This overload takes clearTop as its last argument; the overload with a Bundle never sets
     * clearTop.
     */
    public static void launchActivityWithAnimationAndFlags(Activity activity, Class<?> activityClass, boolean finish, int enterAnim, int exitAnim, boolean clearTop) {
        launch(activity, activityClass, finish, null, enterAnim, exitAnim, clearTop);
    }

    public static void launchActivityWithAnimationAndFlags(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, extras, enterAnim, exitAnim, false);
    }

    /**
     * Same as launchActivityWithAnimationAndFlags without extras.
     */
    public static void launchActivityWithOptions(Activity activity, Class<?> activityClass, boolean finish, int enterAnim, int exitAnim, boolean clearTop) {
        launch(activity, activityClass, finish, null, enterAnim, exitAnim, clearTop);
    }

    /**
     * The only public launcher that sets both extras and clearTop.
     */
    public static void launchActivityClearTop(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, extras, enterAnim, exitAnim, true);
    }

    /**
     * This and the next two pass extras without clearTop, like the Bundle overload of
     * launchActivityWithAnimationAndFlags.
     */
    public static void launchActivityWithBundle(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, extras, enterAnim, exitAnim, false);
    }

    public static void launchActivityWithExtras(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, extras, enterAnim, exitAnim, false);
    }

    public static void startActivityWithExtras(Activity activity, Class<?> activityClass, boolean finish, Bundle extras, int enterAnim, int exitAnim) {
        launch(activity, activityClass, finish, extras, enterAnim, exitAnim, false);
    }

    /**
     * Back from a screen: closes the slide menu when it is open, else goes to the home screen of
     * the current mode (Shop2Grow or planning), closing the screens above it.
     */
    public static void returnToHome(Activity activity, boolean isSliderOpen) {
        // An activity that passes true must be a NavigationActivity, as it is cast without a
        // check.
        if (isSliderOpen) {
            ((NavigationActivity) activity).closeDrawer();
        } else if (DataUtils.getAppPreferences().getBoolean("OnShop2Grow", false)) {
            // The "OnShop2Grow" preference, false when unset, picks the home screen; either one is
            // started with clearTop and this screen is finished.
            launch(activity, S2GFeaturedActivity.class, true, null, R.anim.slide_in_left, R.anim.slide_out_right, true);
        } else {
            launch(activity, HomeActivity.class, true, null, R.anim.slide_in_left, R.anim.slide_out_right, true);
        }
    }

    /**
     * Opens the points program page of a reward: the benefits page for a top shopper reward
     * (status 3), the points page otherwise.
     */
    public static void openRewardBrowser(Activity activity, Reward reward) {
        final Bundle extras = new Bundle();
        extras.putSerializable("browser.Page", reward.status == 3
                ? BrowserEnum.TOP_SHOPPER_BENEFITS_DETAILS : BrowserEnum.YOUR_POINTS_PROGRAM_DETAILS);
        // The reward's detail goes along as the program link.
        extras.putString("RewardProgramLink", reward.detail);
        // Opened on top: the calling screen is not finished.
        launch(activity, BrowserActivity.class, false, extras, R.anim.slide_in_right, R.anim.slide_out_left, false);
    }

    /**
     * Opens the points program page shown when the balance is zero.
     */
    public static void openZeroPointsDetails(Activity activity) {
        final Bundle extras = new Bundle();
        // No program link is passed here, unlike openRewardBrowser.
        extras.putSerializable("browser.Page", BrowserEnum.ZERO_YOUR_POINTS_PROGRAM_DETAILS);
        launch(activity, BrowserActivity.class, false, extras, R.anim.slide_in_right, R.anim.slide_out_left, false);
    }

    /**
     * Opens the address in the browser or the app that handles it.
     */
    public static void openUrl(Context context, String url) {
        // Uri.parse does not check the address; when no app handles it, startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Alias of openUrl.
     */
    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the number; no call is placed without the user.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * Unregisters the receiver; one that is not registered (any more) is ignored.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            // Android throws IllegalArgumentException for a receiver that isn't registered; it is
            // caught and ignored, so a receiver can be unregistered more than once.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * This and safeUnregisterReceiver are aliases of unregisterReceiver.
     */
    public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        unregisterReceiver(context, receiver);
    }

    /**
     * Forgets the data that belongs to the selected store: the Shop2Grow service addresses, the
     * cart, the categories and the products.
     */
    public static void clearCachedData(Context context) {
        // The application context's preferences are cleared, the same file whichever screen calls;
        // apply writes the change in the background.
        context.getApplicationContext().getSharedPreferences("service.urls", Context.MODE_PRIVATE).edit().clear().apply();
        // A new empty cart replaces the old object rather than emptying it.
        CartManager.getInstance().cart = new ShoppingCart();
        // The category list is set to null and the id map emptied.
        CategoryManager.getInstance().categories = null;
        CategoryManager.getInstance().categoriesById.clear();
        ProductManager.getInstance().clearProducts();
    }

    /**
     * True when no screen of the app is in the foreground.
     */
    public static boolean isAppInBackground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this app's process by package name and reports it in the background unless its
        // importance is foreground.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // No matching process counts as background.
        return true;
    }

    public static void onActivityCreated() {
        // Paired with onFinish: each created screen adds one, each finished one takes one away.
        activityCount++;
    }

    public static void onFinish(Activity activity) {
        activityCount--;
    }

    public static void resetActivityCount() {
        // Starts the count again from zero.
        activityCount = 0;
    }
}
