/*
 * Provides static helpers shared by the screens. setLanguageCode changes both the JVM default
 * locale and the app resources, and the DecimalFormat formatters take their separators from that
 * default locale. The input checks match the whole string against a regular expression. The view
 * helpers pair enabling with an alpha change, and the remaining methods arrange views and dialogs
 * or choose tracking page names. The only shared state is languageCode.
 */
package com.altario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.altario.CircularData.p2g.data.Reward;
import com.altario.ShopRiteCircular.R;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Display helpers: the app's language, number formats, input checks, the keyboard and the look of
 * views.
 */
public class DisplayUtils {

    /**
     * The language the app shows its texts in.
     */
    public static String languageCode;

    /**
     * Keeps the language code and applies it to the app's resources.
     */
    public static void setLanguageCode(String code) {
        languageCode = code;
        Locale locale = new Locale(code);
        // Changing the default locale as well affects code that reads Locale.getDefault, such as
        // the DecimalFormat formatters below, not just resource lookups.
        Locale.setDefault(locale);
        Context context = DataUtils.getAppContext();
        Resources resources = context.getResources();
        // The configuration is copied before setLocale, so the resources' current object is not
        // changed in place before updateConfiguration applies the new one.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * An amount with two decimals, e.g. 12.5 gives "12.50" and 1234 gives "1,234.00".
     */
    public static String formatAmount(double amount) {
        // DecimalFormat rounds half-even and uses the default locale's separators, so 0.125 gives
        // "0.12", and the "1,234.00" example holds only under an English-style locale.
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /**
     * A number without trailing zeros, e.g. 12.5 gives "12.5" and 1234 gives "1,234".
     */
    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * A distance with one decimal, e.g. 2.34 gives "2.3".
     */
    public static String formatDistance(double distance) {
        // Half-even rounding here means 2.25 gives "2.2" and 2.35 gives "2.4".
        return new DecimalFormat("0.0").format(distance);
    }

    /**
     * The width of the display in pixels.
     */
    public static int getDisplayWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the same value as getDisplayWidth.
     */
    public static int getScreenWidth(Activity activity) {
        return getDisplayWidth(activity);
    }

    /**
     * The bitmap scaled by the factor in both directions.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scale) {
        // Each side is rounded separately; for example, a 101-pixel width at scale 0.5 becomes 51.
        // A side that rounds to 0 makes createScaledBitmap throw, so scale times each dimension
        // must stay at 0.5 or more.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the window token is used, so any view attached to the window that holds the
        // keyboard works; a detached view has no token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view, Context context) {
        // The view takes focus first because the input method opens only for the focused view.
        // SHOW_IMPLICIT makes this a request the system may decline.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isValidEmail(String email) {
        // matches() requires the whole string to be an address, so surrounding spaces fail, and a
        // null argument throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Any non-blank password passes; no length or content rule is applied.
        return !DataUtils.isBlank(password);
    }

    /**
     * Five digits, optionally followed by a dash and four more, e.g. "07001" or "07001-1234".
     */
    public static boolean isZipCode(String text) {
        // matches() anchors both ends, so "07001-12" and " 07001" are rejected.
        return text.matches("\\d{5}(-\\d{4})?");
    }

    public static boolean isValidZipCode(String zipCode) {
        return isZipCode(zipCode);
    }

    /**
     * A city, a comma and a two-letter state, e.g. "EDISON, NJ" (the caller upper-cases it).
     */
    public static boolean isCityState(String text) {
        // Lower-case letters fail, so "Edison, NJ" is rejected. Because of \s*, "EDISON,NJ"
        // passes.
        return text.matches("[A-Z][A-Z .'-]*,\\s*[A-Z]{2}");
    }

    /**
     * Greys a view out, e.g. a button that cannot be used yet.
     */
    public static void dimView(Context context, View view) {
        view.setAlpha(0.5f);
    }

    public static void undimView(Context context, View view) {
        view.setAlpha(1.0f);
    }

    /**
     * The view is both re-enabled and set back to full opacity, so the enabled state and the look
     * stay in step.
     */
    public static void enableView(Context context, View view) {
        view.setEnabled(true);
        undimView(context, view);
    }

    public static void disableView(Context context, View view) {
        view.setEnabled(false);
        dimView(context, view);
    }

    /**
     * Enables or disables the layout and every view inside it.
     */
    public static void setLayoutEnabled(View view, boolean enabled) {
        // Recurses depth-first through every descendant, changing only the enabled flag; alpha is
        // left as it is, unlike enableView and disableView.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLayoutEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Closes the left (or else the right) drawer when it is open.
     */
    public static void closeDrawer(DrawerLayout drawerLayout, boolean left) {
        int gravity = left ? Gravity.LEFT : Gravity.RIGHT;
        // Checking first avoids a close call for a drawer that is already shut.
        if (drawerLayout.isDrawerOpen(gravity)) {
            drawerLayout.closeDrawer(gravity);
        }
    }

    /**
     * A message with an OK button that calls the listener.
     */
    public static void showAlertDialog(Context context, int messageResId, DialogInterface.OnClickListener okListener) {
        // The dialog cannot be cancelled, so only the OK button closes it.
        new AlertDialog.Builder(context)
                .setMessage(messageResId)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_ok, okListener)
                .show();
    }

    /**
     * Moves the home screen's MyMixx feature layout to the configured place among its siblings;
     * after a return from the background the configuration was fetched again, so the place may
     * have changed since the screen was built.
     */
    public static void applyMyMixxPosition(Activity activity, int position, boolean wasSentToBackGround) {
        // The activity's layout must contain this view; otherwise layout is null and the next line
        // throws.
        View layout = activity.findViewById(R.id.my_mixx_feature_screen_layout);
        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent.indexOfChild(layout) != position) {
            parent.removeView(layout);
            // Removing the view lowers the child count by one, so the index is clamped. For
            // example, with 4 children and position 5, the view goes back in at index 3, the last
            // slot.
            parent.addView(layout, Math.min(position, parent.getChildCount()));
        }
    }

    /**
     * The page name a reward's screen is tracked under, by its status: 1 and 2 the points page,
     * 3 the benefits page, others the balances page.
     */
    public static String getRewardTrackingName(Reward reward) {
        switch (reward.status) {
            case 1:
            case 2:
                return "/planning/yourpoints/";
            case 3:
                return "/BenefitsPage";
            default:
                return "/BalancesPage";
        }
    }

    /**
     * Returns the same value as getRewardTrackingName.
     */
    public static String getScreenName(Reward reward) {
        return getRewardTrackingName(reward);
    }
}
