/*
 * Implemented by a Context, since NotificationCallback requires both; storeId is either the store
 * entered last or one fixed store.
 */
package com.altario.beacon.callback;

import com.altario.beacon.model.Notification;

/**
 * Told the proximity notification the web service returned for a store, and whether the device's
 * GPS was off at that time.
 */
public interface NotificationDelegate {

    void onNotificationReceived(Notification notification, String storeId, boolean isGPSDisabled);
}
