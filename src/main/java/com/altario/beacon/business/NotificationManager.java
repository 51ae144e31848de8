/*
 * Shares one mutable storeId across the process and defines NotificationCallback. The callback
 * forwards a parsed notification to a Context that also implements NotificationDelegate, adding
 * the store id and the GPS state read at delivery time. Errors on the callback are only logged.
 */
package com.altario.beacon.business;

import android.content.Context;

import com.android.volley.VolleyError;
import com.altario.beacon.Utils;
import com.altario.beacon.callback.NotificationDelegate;
import com.altario.beacon.model.Notification;

/**
 * Keeps the store whose region was entered last, and hands the notifications that the web service
 * returns to their delegate.
 */
public enum NotificationManager {

    INSTANCE;

    static final String TAG = NotificationManager.class.getName();

    /**
     * Set when a store region is entered; beacon notifications are reported for this store.
     */
    public String storeId;

    /**
     * Passes a notification on to the delegate (a service), with the store it is for and whether
     * the device's GPS is off. This one reports the store entered last; NotificationManager$2 one
     * given store.
     */
    public class NotificationCallback {

        final Context context;
        final NotificationDelegate delegate;

        /**
         * The intersection bound forces the one argument to be both a Context and a
         * NotificationDelegate; the Context side is used for the GPS check.
         */
        public <D extends Context & NotificationDelegate> NotificationCallback(D delegate) {
            this.context = delegate;
            this.delegate = delegate;
        }

        String getStoreId() {
            // Reads the enum's storeId when the notification arrives, not when the request was
            // made, so it reports whichever store was entered most recently.
            return storeId;
        }

        public void onNotification(Notification notification) {
            delegate.onNotificationReceived(notification, getStoreId(), Utils.isGpsDisabled(context));
        }

        public void onError(VolleyError error) {
            Utils.logDebug(TAG, "NOTIFICATION REQUEST FAILED " + error);
        }
    }
}
