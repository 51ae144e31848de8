package com.altario.CircularData.p2g.data.enums;

/**
 * Constant names only; no ordinal or field values are defined here, so callers compare by
 * identity.
 */
public enum BrowserEnum {
    TWITTER_ITEM,
    FACEBOOK_ITEM,
    PINTEREST_ITEM,
    INSTAGRAM_ITEM,
    YOUTUBE_ITEM,
    EDIT_PREFERENCES_ITEM,
    MARKET_MIXX,
    ZERO_YOUR_POINTS_PROGRAM_DETAILS,
    YOUR_POINTS_PROGRAM_DETAILS,
    TOP_SHOPPER_BENEFITS_DETAILS,
    QR_CODE,
    PRIVACY_POLICY,
    MWG_PRIVACY_POLICY,
    CALENDAR_OF_EVENTS_ITEM,
    GIFT_CARD_ITEM,
    VIRTUAL_PANTRY_ITEM,
    COUPONS_ITEM
}
