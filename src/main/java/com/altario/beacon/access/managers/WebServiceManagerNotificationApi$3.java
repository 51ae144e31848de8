/*
 * Binds NotificationListener to the enum's single instance and a callback, so that a geofence
 * notification response is parsed and reported to that callback.
 */
package com.altario.beacon.access.managers;

import com.altario.beacon.business.NotificationManager;

/**
 * Response listener of a geofence notification request.
 */
public class WebServiceManagerNotificationApi$3 extends WebServiceManagerNotificationApi.NotificationListener {

    public WebServiceManagerNotificationApi$3(WebServiceManagerNotificationApi api,
            NotificationManager.NotificationCallback callback) {
        // The qualified super call is needed because NotificationListener is an inner class, and
        // api becomes its enclosing instance.
        api.super(callback);
    }
}
