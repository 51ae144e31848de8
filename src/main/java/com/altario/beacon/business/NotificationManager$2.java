/*
 * A NotificationCallback fixed to one store. getStoreId returns the store given at construction
 * instead of NotificationManager.storeId, so a later region entry does not change which store this
 * callback reports.
 */
package com.altario.beacon.business;

import android.content.Context;

import com.altario.beacon.callback.NotificationDelegate;

/**
 * The notification callback of a geofence entry: reports the store of that region.
 */
public class NotificationManager$2 extends NotificationManager.NotificationCallback {

    final String storeId;

    public <D extends Context & NotificationDelegate> NotificationManager$2(NotificationManager manager, D delegate,
            String storeId) {
        manager.super(delegate);
        this.storeId = storeId;
    }

    @Override
    String getStoreId() {
        return storeId;
    }
}
