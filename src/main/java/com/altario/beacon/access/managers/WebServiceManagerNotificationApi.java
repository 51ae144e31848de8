/*
 * Turns the Volley outcomes of notification requests into NotificationCallback calls. The success
 * listener parses the body with Gson and reports either a Notification or a ParseError. The error
 * listener forwards the Volley error unchanged. Both listeners are inner classes, so each needs an
 * enclosing instance, which is normally INSTANCE.
 */
package com.altario.beacon.access.managers;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.altario.beacon.business.NotificationManager;
import com.altario.beacon.model.Notification;

/**
 * Listeners of the proximity notification requests: the JSON answer is read into a Notification
 * and handed to the NotificationManager callback.
 */
public enum WebServiceManagerNotificationApi {

    /**
     * The only constant; the listener subclasses pass it as the enclosing instance to their super
     * calls.
     */
    INSTANCE;

    public class NotificationListener implements Response.Listener<String> {

        final NotificationManager.NotificationCallback callback;

        public NotificationListener(NotificationManager.NotificationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            final Notification notification;
            // Malformed JSON becomes a ParseError on the same onError path as network failures,
            // and the return keeps onNotification from running.
            try {
                notification = new Gson().fromJson(response, Notification.class);
            } catch (JsonSyntaxException e) {
                callback.onError(new ParseError(e));
                return;
            }
            callback.onNotification(notification);
        }
    }

    public class NotificationErrorListener implements Response.ErrorListener {

        final NotificationManager.NotificationCallback callback;

        public NotificationErrorListener(NotificationManager.NotificationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            callback.onError(error);
        }
    }
}
