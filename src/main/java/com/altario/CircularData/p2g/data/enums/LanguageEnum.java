/*
 * Enumerates seventeen named items: social network links, preference editing, points and shopper
 * program details, a QR code, two privacy policies, calendar, gift card, pantry and coupons. It
 * has no fields or methods, so code tells items apart by constant alone.
 */
package com.altario.CircularData.p2g.data.enums;

public enum
        LanguageEnum {
    ENGLISH("English", "en"), ROMANIAN("Română", "ro");

    public String displayName;

    public String languageCode;

    LanguageEnum(String displayName, String languageCode) {
        this.displayName = displayName;
        this.languageCode = languageCode;
    }

    public final String toString() {
        return this.displayName;
    }
}
