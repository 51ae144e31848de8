/*
 * Logs that the user dismissed a geofence coupon notification. It sends one event to the app log
 * and one to analytics. NotificationReceiver registers this receiver as the delete intent of the
 * notifications it posts.
 */
package com.altario.p2g.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;

/**
 * This class is used as a delete receiver for our proximity related
 * notifications
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = "<notificationSource>Geofence</notificationSource><notificationType>Coupon</notificationType><notificationAction>Dismissed</notificationAction>";
		Logger.getInstance().log(LoggerEventId.NOTIFICATION_ACK, message);

		Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
			{
				put("KeyEventCategory", "Geofence");
				put("KeyEventAction", "notification acknowledged");
				put("KeyEventLabel", "Dismissed");
				// Value 0 marks a dismissal, while the matching coupon receipt event in
				// NotificationReceiver sends -1.
				put("KeyEventValue", 0);
			}
		});
	}

}
