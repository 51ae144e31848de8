/*
 * Lists the screens that count toward the app-rating prompt, each paired with the class name used
 * to look up its configuration switch.
 */
package com.altario.util;

/**
 * The screens that count towards the app-rating prompt. A screen is counted when the configuration
 * value named by its screenClassName is enabled.
 */
public class AppRatingConstants {

    public enum AppRatingEnumScreens {
        RATING_DEFAULT_CLASS("com.altario.common.activities.BaseActivity");

        public final String screenClassName;

        AppRatingEnumScreens(String screenClassName) {
            this.screenClassName = screenClassName;
        }
    }
}
