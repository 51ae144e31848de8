/*
 * Binds NotificationErrorListener to the enum's single instance and a callback, so that a failed
 * geofence notification request reaches that callback's onError.
 */
package com.altario.beacon.access.managers;

import com.altario.beacon.business.NotificationManager;

/**
 * Error listener of a geofence notification request.
 */
public class WebServiceManagerNotificationApi$4 extends WebServiceManagerNotificationApi.NotificationErrorListener {

    public WebServiceManagerNotificationApi$4(WebServiceManagerNotificationApi api,
            NotificationManager.NotificationCallback callback) {
        // NotificationErrorListener is an inner class, so the qualified super call supplies api as
        // its enclosing instance.
        api.super(callback);
    }
}
