package com.altario.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Display helpers: the app's language.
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
        Locale.setDefault(locale);
        Context context = DataUtils.getAppContext();
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
