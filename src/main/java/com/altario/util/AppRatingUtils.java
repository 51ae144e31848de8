/*
 * Tracks how many counted actions the user has taken, in the "RATE_APP" preferences, and decides
 * when the rating dialog should appear. The configured "RateAppRequiredActions" value is the
 * threshold, while the stored value under the same key is the running count.
 * incrementRequiredActions raises the count for enabled screens, shouldShowRating compares the
 * count with the threshold, and resetRequiredActions sets it back to zero. initRatingPreferences
 * fills in missing keys and consumes the remind-later flag before any comparison is made.
 */
package com.altario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.WebServiceManager;
import com.altario.p2g.fragments.dialogs.AppRatingDialogFragment;

/**
 * Apprating manger responsible for track actions required to rate the app.
 *
 */
public final class AppRatingUtils {

    /**
     * Resets required action count so app rating prompt is not fired.
     */
    public static void resetRequiredActions(Context mContext) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        // The count is zeroed only when the configured threshold is positive. A non-numeric
        // configured value makes parseInt throw, and this method does not catch it.
        if (sharedPref != null && Integer.parseInt(ConfigurationManager.getInstance().getValue("RateAppRequiredActions")) > 0) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("RateAppRequiredActions",0);
            editor.apply();
        }
    }

    /**
     * Increments required ation parameter of a app rating.
     */
    public static void incrementRequiredActions(Context mContext, String screenToCount) {
        SharedPreferences sharedPref = mContext.getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Screens that are disabled in configuration leave the count untouched.
        if (ConfigurationManager.getInstance().isEnabled(screenToCount)) {
            // Seeding runs first, and a pending remind-later flag zeroes the stored count. apply
            // updates the in-memory preferences at once, so the read below sees that zero.
            // Example: a stored 2 becomes 3, but a stored 2 with remind-later set becomes 1.
            initRatingPreferences(mContext);
            int count = sharedPref.getInt("RateAppRequiredActions", 0);
            ++count;
            editor.putInt("RateAppRequiredActions", count);
            editor.apply();
        }
    }

    /**
     * Displays app rating dialog.
     */
    public static void showRatingDialog(FragmentManager manager) {
        if (WebServiceManager.isNetworkAvailable()) {
            AppRatingDialogFragment appRatingDialog = AppRatingDialogFragment.newInstance();
            // The dialog cannot be cancelled, so it closes only through its own buttons. It is
            // only shown while the network is available.
            appRatingDialog.setCancelable(false);
            appRatingDialog.show(manager, appRatingDialog.getClass().getSimpleName());
        }
    }

    /**
     * Checks whether to show rating dialog for rating app or not.
     */
    public static boolean shouldShowRating(Context context, AppRatingConstants.AppRatingEnumScreens screen) {
        boolean shouldShow = false;
        try {
            // The short-circuit order matters because initRatingPreferences writes preferences. It
            // runs only when the threshold is positive and the screen is enabled. Any exception,
            // such as a non-numeric threshold, makes the result false.
            if (Integer.parseInt(ConfigurationManager.getInstance().getValue("RateAppRequiredActions")) > 0
                    && ConfigurationManager.getInstance().isEnabled(screen.screenClassName)
                    && initRatingPreferences(context)) {
                shouldShow = true;
            }
        } catch (Exception ex) {
            return false;
        }
        return shouldShow;
    }

    /**
     * Initializes setting for rate application as per request.
     * @return whether the rating prompt should be shown
     */
    private static boolean initRatingPreferences(Context context) {
        boolean shouldShow = false;
        SharedPreferences ratePreferences = context.getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor ratePreferencesEditor = ratePreferences.edit();
        int requiredActions = Integer.parseInt(ConfigurationManager.getInstance().getValue("RateAppRequiredActions"));
        SharedPreferences ratePref = context.getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ratePref.edit();

        // Defaults are written only for missing keys. The feature flags are therefore copied from
        // configuration once, and later configuration changes do not replace the stored values.
        if (!ratePref.contains("PREF_NO_RATING"))
            editor.putBoolean("PREF_NO_RATING", false);

        if (!ratePref.contains("PREF_REMIND_LATER"))
            editor.putBoolean("PREF_REMIND_LATER", false);

        if (!ratePref.contains("RateCircularCounterEnable"))
            editor.putBoolean("RateCircularCounterEnable",
                    ConfigurationManager.getInstance().isEnabled("RateCircularCounterEnable"));

        if (!ratePref.contains("RateRecipeCounterEnabled"))
            editor.putBoolean("RateRecipeCounterEnabled",
                    ConfigurationManager.getInstance().isEnabled("RateRecipeCounterEnabled"));

        if (!ratePref.contains("RateCouponCounterEnable"))
            editor.putBoolean("RateCouponCounterEnable",
                    ConfigurationManager.getInstance().isEnabled("RateCouponCounterEnable"));

        if (!ratePref.contains("RateSourceUserDefineCounterEnable"))
            editor.putBoolean("RateSourceUserDefineCounterEnable",
                    ConfigurationManager.getInstance().isEnabled("RateSourceUserDefineCounterEnable"));

        if (!ratePref.contains("RateShoppingAppCounterEnabled"))
            editor.putBoolean("RateShoppingAppCounterEnabled",
                    ConfigurationManager.getInstance().isEnabled("RateShoppingAppCounterEnabled"));

        if (!ratePref.contains("RateAppRequiredActions"))
            editor.putInt("RateAppRequiredActions", 0);

        // Commit the edits!
        editor.apply();

        // A remind-later choice is consumed here. The count restarts from zero and the flag is
        // cleared, so the prompt returns only after the threshold is reached again.
        if (ratePreferences.getBoolean("PREF_REMIND_LATER", false)) {
            resetRequiredActions(context);
            ratePreferencesEditor.putBoolean("PREF_REMIND_LATER", false);
            ratePreferencesEditor.apply();
        }

        // Example: with a threshold of 5, a stored count of 5 gives true. A count of 4, or a user
        // who chose not to rate, gives false.
        if (!ratePreferences.getBoolean("PREF_NO_RATING", false) &&
                ratePreferences.getInt("RateAppRequiredActions", 0) >= requiredActions) {
            shouldShow = true;
        }
        return shouldShow;
    }
}
