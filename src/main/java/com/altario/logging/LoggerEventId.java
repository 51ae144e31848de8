/*
 * Fixed catalogue of loggable events, each pairing a numeric code with a description that is often
 * empty. A caller puts a constant under the "KeyEventId" parameter.
 * LoggerLotame.buildLotameEventString switches on it and formats a record only for the seven
 * LOTAME_ constants, returning null for any other id. LoggerGtm.sendAnalyticsEvent removes that
 * key before copying the remaining parameters into its event.
 */
package com.altario.logging;

/** Ids and descriptions of the events that can be logged.
 */
public enum LoggerEventId {

    /**
     * Code 0 with an empty description, set apart from the six-digit codes that every other
     * constant uses.
     */
    ERROR(0,""),

    PLP_LOAD(270001, "Loading the ad landing page."),
    PLP_ADD(270002, "Adding products from ad landing page."),
    REGISTRATION(270003, "Registration successful."),
    SIGN_IN(270004, "Sign in successful."),
    APPLICATION_LOAD(270005, "Application Load"),
    PAGE_LOAD(270006, "Page Load"),
    APPLICATION_CLOSE(270007, "Application Close"),
    ADD_TO_LIST(270009, "Add To List"),
    LIST_ITEM_CHECKED(270010, "List Item Checked"),

    MCOMM_PLP_ADD(270040, ""),
    MCOMM_PLP_LOAD(270041, ""),

    // Lifecycle
    APPLICATION_BECAME_ACTIVE(270042, ""),
    APPLICATION_BECAME_INACTIVE(270043, ""),

    //Deeplinking
    DEEP_LINK_RECEIVED(270045, "Received deep link" ),

    GROCERY_DELIVERY_LINKS_SELECTED(270055, "User selected the Grocery Delivery link"),

    /**
     * The 14xxxx codes below sit outside the 27xxxx block, so codes do not follow declaration
     * order.
     */
    SCAN_COMPLETE(142002, ""),
    SCAN_ADD_TO_LIST(141001,""),
    GEOFENCE_ENTRY(141003,""),
    GEOFENCE_EXIT(141004,""),
    BEACON_PROXIMITY(141007, ""),

    MENU_GIFT_CARDS(270046, "Loading the Gift Cards Page"),
    MENU_VIRTUAL_PANTRY(270048, "VirtualPantryLinkSelected"),
    MENU_COUPONS_WEBSITE(270049, "CouponLinkSelected"),

    ACCOUNT_LINKED(270047, "Account Linked"),
    NOTIFICATION_RECEIVED(270053, "NotificationReceived"),
    NOTIFICATION_ACK(270054, "NotificationAcknowledged"),

    DEEPLINK_RECEIVED(270045, "DeepLinkReceived"),

    DELILINK_SELECTED(271013,"Deli link was selected"),
    STORE_LOCATOR_GAS_ICON_SELECTED(270056, "Gas Stations Link Selected"),
    SUMMART_CONTAINER_SELECTED(270057,"Summary container selected"),
    SUMMARY_RECOMMENDED_VIEW_ALL_SELECTED(270058,"Summary recommended view all selected"),
    SUMMARY_REWARDS_INFO_LINK_SELECTED(270059, "Rewards info link selected"),
    SUMMARY_REWARDS_GAS_STATION_LOCATOR_SELECTED(270060, "Rewards gas station locator selected"),
    MY_MYXX_SELECTED(270061, "The StarPerks Naviagation was selected"),
    REWARDS_SELECTED(270062, "The Rewards Naviagation was selected"),
    NEW_APP_MESSAGE_DISPLAYED(270063, "A message informing the user they must download a new app.  " +
            "This is not just a new version, this is a different app"),
    LICENSE_INFORMATION_SELECTED(270064, "The License Information was selected"),

    // General Purpose Event Ids
    PAGE_VIEW(100001, ""),
    ANALYTICS(100002,""),

    // Lotame
    LOTAME_SIGNED_IN(100003,""),
    LOTAME_REGISTERED(100004,""),
    LOTAME_BROWSE_CIRCULAR(100005,""),
    LOTAME_BROWSE_APP(100006,""),
    LOTAME_ADD_TO_CART(100007,""),
    LOTAME_ADD_TO_LIST(100008,""),
    LOTAME_SEARCH(100009,"");

    /**
     * Numeric event code, read directly within the package because there is no getter.
     */
    final int code;
    final String description;

    /**
     * Runs once per constant when the enum class initialises and stores both values as given,
     * without checking their range or whether a code is unique.
     */
    LoggerEventId(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
