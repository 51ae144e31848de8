package com.altario.logging;

import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Class that logs events to Google Tag Manager.
 */
class LoggerGtm {

    private static final String TAG = LoggerGtm.class.getSimpleName();

    /** The tag manager whose data layer receives the events.
     */
    TagManager tagManager;

    /** The traffic manager "profile" (aka property) to use when recording events.
     */
    String profileId;

    /** Stores the user Id for use in records.
     */
    String userId;

    /** Premium property id added to each event when set.
     */
    String premiumPropertyId;

    /** Returns the single instance of this class.
     */
    static LoggerGtm getInstance() {
        return instance;
    }
    private static LoggerGtm instance = new LoggerGtm();

    /** Private constructor to prevent construction.
     */
    private LoggerGtm() {
    }

    static void initialize() {
    }

    /** Gather analytics data and send event to GTM.
     */
    final void sendAnalyticsEvent(Map data) {

        // If no tag manager is found, or data isn't valid, then don't bother...
        if (tagManager == null || profileId == null || data == null || data.isEmpty()) {
            return;
        }
        DataLayer dataLayer = tagManager.getDataLayer();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appSpecificProfileId", profileId);
        // Category, action and label default to null so every event has the keys, even when data
        // does not set them.
        map.put("eventCategory", null);
        map.put("eventAction", null);
        map.put("eventLabel", null);
        map.put("eventValue", 0);
        if (userId != null) {
            map.put("userId", userId);
        }
        if (premiumPropertyId != null) {
            map.put("premiumPropertyId", premiumPropertyId);
        }

        Iterator i = data.keySet().iterator();
        while(i.hasNext()) {
            Object key = i.next();
            Object value = data.get(key);
            if (value == null) {
                continue;
            }
            // Keys are compared by reference, so only the identical string constant matches; an
            // equal string built at runtime falls through and is copied as a plain entry.
            if (key == "KeyEventAction") {
                map.put("eventAction", value);
            }
            else if (key == "KeyEventCategory") {
                map.put("eventCategory", value);
            }
            else if (key == "KeyEventLabel") {
                map.put("eventLabel", value);
            }
            else if (key == "KeyEventValue") {
                if (!(value instanceof Integer)) {
                    try {
                        // A value that is neither Integer nor String throws ClassCastException
                        // here, which is not caught.
                        value = Integer.parseInt((String)value);
                    }
                    catch(NumberFormatException ex) {
                        Log.d(TAG, "GA event value must be an integer!");
                        value = Integer.valueOf(0);
                    }
                }
                map.put("eventValue", value);
            }
            else if (key == "KeyPageView") {
                map.put("screenName", value);
            }
        }
        // eventValue is always put earlier, so this check never adds anything.
        if (!map.containsKey("eventValue")) {
            map.put("eventValue", 0);
        }

        // Remove the event keys before copying the remaining entries
        data.remove("KeyEventAction");
        data.remove("KeyEventCategory");
        data.remove("KeyEventLabel");
        data.remove("KeyEventValue");
        data.remove("KeyEventId");
        data.remove("KeyPageView");
        map.putAll(data);
        dataLayer.pushEvent("analyticsEvent", map);
    }
}
