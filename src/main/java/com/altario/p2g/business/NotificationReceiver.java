/*
 * Turns a broadcast carrying a parcelled beacon or geofence notification into a status-bar
 * notification. onReceive reads the notification and records the store and source type. It then
 * picks a target activity and its extras from the content type, and wraps that activity behind a
 * rebuilt back stack in a PendingIntent. Tapping the notification opens the target, and dismissing
 * it fires NotificationDeleteReceiver. The category case also writes the chosen category into the
 * shared SpecialsListManager singleton before the screen opens.
 */
package com.altario.p2g.business;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.enums.BrowserEnum;
import com.altario.CircularData.p2g.data.enums.ProductDetailsEnum;
import com.altario.CircularData.p2g.data.enums.RecipeDetailsEnum;
import com.altario.CircularData.p2g.data.enums.TypeNotificationEnum;
import com.altario.ShopRiteCircular.R;
import com.altario.beacon.model.Notification;
import com.altario.beacon.model.NotificationContent;
import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.activities.AdLandingPageProductsActivity;
import com.altario.p2g.activities.BrowserActivity;
import com.altario.p2g.activities.CategoryListActivity;
import com.altario.p2g.activities.CircularPageViewActivity;
import com.altario.p2g.activities.CouponListingActivity;
import com.altario.p2g.activities.HomeActivity;
import com.altario.p2g.activities.ProductDetailsActivity;
import com.altario.p2g.activities.RecipeDetailsActivity;
import com.altario.p2g.activities.RecipesCategoriesActivity;
import com.altario.p2g.activities.RecipesListActivity;
import com.altario.p2g.activities.SpecialsActivity;
import com.altario.util.DataUtils;

import java.util.HashMap;

/**
 * This class is used as a receiver for our generic notifications
 */
public class NotificationReceiver extends BroadcastReceiver {

	/**
	 * Nothing is posted unless the intent carries the notification under the package-name key,
	 * notifications are enabled, and the content type maps to a screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification;
		TypeNotificationEnum typeNotification = null;
		// get extra from intent
		if (intent.hasExtra(context.getPackageName())) {
			// The package name serves as the extra key for the parcelled notification.
			notification = intent.getParcelableExtra(context.getPackageName());
			// only if notifications are enabled
			if (!DataUtils.isNotificationEnabled() || notification == null) {
				return;
			}
			NotificationContent notificationContent = notification.getNotificationContent();
			// init loggers if necessary
			try {
				// Logger setup failures are only printed, so the notification is still built.
				LoggerUtils.getInstance(DataUtils.getAppContext()).init(ConfigurationManager.getInstance().getLoggerURL());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// autosave the store, set it as current store
			if (intent.hasExtra("currentStoreId")) {
				// The store id is saved before any screen is chosen or opened.
				DataUtils.setProximityStoreId(intent.getStringExtra("currentStoreId"));
			}

			// Beacon is checked first, so an intent with both extras is typed BEACON; with
			// neither, typeNotification stays null and is left out of the bundle.
			if (intent.hasExtra("Beacon")) {
				typeNotification = TypeNotificationEnum.BEACON;
			} else if (intent.hasExtra("Geofence")) {
				typeNotification = TypeNotificationEnum.GEOFENCE;
			}

			String notificationId = notification.getNotificationId();

			Intent mPendingIntent = null;
			Bundle bundle = new Bundle();
			// Every target receives the notification id, including the home fallback.
			bundle.putString("notificationID", notificationId);
			if (notificationContent == null) {
				// go to home for empty case
				mPendingIntent = new Intent(context, HomeActivity.class);
				bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
			} else {
				// Each case sets the target activity and its extras; an unlisted type falls to
				// default and leaves mPendingIntent null, so no notification is shown.
				switch (notificationContent.getType()) {
				case "circular":
					mPendingIntent = new Intent(context, CircularPageViewActivity.class);
					bundle.putString("circularId", notificationContent.getCircular().getId());
					bundle.putString("circularPageNumber", notificationContent.getCircular().getPage());
					break;
				case "product":
					// Without a product id, the circular viewer opens with an empty circular id
					// instead of product details.
					if (notificationContent.getId() == null) {
						mPendingIntent = new Intent(context, CircularPageViewActivity.class);
						bundle.putString("circularId", "");
					} else {
						mPendingIntent = new Intent(context, ProductDetailsActivity.class);
						bundle.putString("circularId", notificationContent.getCircular().getId());
						bundle.putString("itemId", notificationContent.getId());
						bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
					}
					break;
				case "ad":
					mPendingIntent = new Intent(context, AdLandingPageProductsActivity.class);
					bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
					break;
				case "recipe":
					if (notificationContent.getId() == null) {
						mPendingIntent = new Intent(context, RecipesCategoriesActivity.class);
						bundle.putInt("SCREEN_ID", 1);
						bundle.putBoolean("fromScreen", true);
					} else {
						mPendingIntent = new Intent(context, RecipeDetailsActivity.class);
						// The id must be a decimal number here and in the category cases below;
						// Long.parseLong throws NumberFormatException otherwise, and this method
						// does not catch it.
						bundle.putLong("recipeId", Long.parseLong(notificationContent.getId()));
						bundle.putSerializable("fromScreen", RecipeDetailsEnum.RECIPE_NOTIFICATION);
					}
					break;
				case "recipe-category":
					if (notificationContent.getId() == null) {
						mPendingIntent = new Intent(context, RecipesCategoriesActivity.class);
						bundle.putInt("SCREEN_ID", 1);
					} else {
						mPendingIntent = new Intent(context, RecipesListActivity.class);
						bundle.putInt("SCREEN_ID", 5);
						bundle.putLong("recipeCategoryId", Long.parseLong(notificationContent.getId()));
					}
					// fromScreen is set as a boolean for both recipe-category branches.
					bundle.putBoolean("fromScreen", true);
					break;
				case "category":
					if (notificationContent.getId() == null) {
						mPendingIntent = new Intent(context, CategoryListActivity.class);
					} else {
						mPendingIntent = new Intent(context, SpecialsActivity.class);
						bundle.putSerializable("fromScreen", ProductDetailsEnum.NOTIFICATION);
						Category category = new Category();
						category.categoryId = Long.parseLong(notificationContent.getId());
						// The category reaches the next screen through the shared
						// SpecialsListManager singleton, not the bundle, and holds only its id.
						SpecialsListManager.getInstance().selectedCategory = category;
					}
					break;
				case "coupon":
					// Coupon is the only type logged as received; the analytics value -1 marks
					// receipt, against 0 for dismissal in NotificationDeleteReceiver.
					Logger.getInstance().log(
							LoggerEventId.NOTIFICATION_RECEIVED,
							"<notificationSource>Geofence</notificationSource><notificationType>Coupon</notificationType><notificationStatus>Received</notificationStatus>");

					Logger.getInstance().logAnalytics(new HashMap<String, Object>() {
						{
							put("KeyEventCategory", "Geofence");
							put("KeyEventAction", "notification received");
							put("KeyEventLabel", "");
							put("KeyEventValue", -1);
						}
					});
					// A non-empty CouponsURL sends the tap to the browser's coupon page with no
					// couponId; otherwise the native coupon list opens with the coupon id.
					String couponUrl = ConfigurationManager.getInstance().getKey("CouponsURL");

					// if the coupon wallet has an url use it
					if (!TextUtils.isEmpty(couponUrl)) {
						bundle.putSerializable("browser.Page", BrowserEnum.COUPONS_ITEM);
						mPendingIntent = new Intent(context, BrowserActivity.class);
					} else {
						mPendingIntent = new Intent(context, CouponListingActivity.class);
						bundle.putString("couponId", notificationContent.getId());
						bundle.putBoolean("fromScreen", true);
					}
					break;
				default:
					break;
				}
			}
			// Extras are attached after the switch so that the source type joins whichever target
			// was chosen.
			if (mPendingIntent != null) {
				if (typeNotification != null) {
					bundle.putSerializable("typeNotification", typeNotification);
				}
				mPendingIntent.putExtras(bundle);
			}
			if (mPendingIntent != null) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.branded_launch_icon));
				// The same message fills both the collapsed text and the expanded big-text style.
				mBuilder.setContentText(notification.getMessage()).setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()));
				mBuilder.setAutoCancel(true); // Notification.FLAG_AUTO_CANCEL
				mBuilder.setSmallIcon(R.drawable.generic_statusbar_geo_fencing);
				mBuilder.setDefaults(1); // Notification.DEFAULT_SOUND
				mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
				// CLEAR_TOP removes activities above an existing copy of the target in its task.
				mPendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (notification.getNotificationContent() != null && notification.getNotificationContent().getType() != null
						&& notification.getNotificationContent().getType().equalsIgnoreCase("ad")) {
					// Ad notifications also pass the content id as acid_key, outside the bundle.
					mPendingIntent.putExtra("acid_key", notification.getNotificationContent().getId());
				}
				mPendingIntent.putExtra("fromNotification", true);

				// Builds a new back stack
				android.support.v4.app.TaskStackBuilder stackBuilder = android.support.v4.app.TaskStackBuilder.create(context);

				// Adds back stack for Intent (but not the Intent itself)
				stackBuilder.addParentStack(new ComponentName(context, HomeActivity.class));

				// Adds Intent that starts the Activity to the top of the stack
				stackBuilder.addNextIntent(mPendingIntent);

				// Gets a PendingIntent containing the entire back stack
				if (stackBuilder.getIntentCount() == 0) {
					// This guard protects the index into getIntents below.
					throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
				}

				Intent[] resultIntents = stackBuilder.getIntents();
				// The bottom intent is copied and flagged so that a tap clears the app's existing
				// task and starts the rebuilt stack on top of the home screen.
				resultIntents[0] = new Intent(resultIntents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
				// Because FLAG_UPDATE_CURRENT is used with request code 0, a matching existing
				// PendingIntent has its extras replaced instead of a new one being made.
				PendingIntent mainIntent = PendingIntent.getActivities(context, 0, resultIntents, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(mainIntent);

				// Gets a PendingIntent that catches the notification dismissal
				PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationDeleteReceiver.class), 0);
				// Dismissal broadcasts an intent with no extras to NotificationDeleteReceiver,
				// whatever content was shown.
				mBuilder.setDeleteIntent(deleteIntent);

				NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Every notification uses id 0, so a new one replaces any still shown from this
				// receiver.
				notifManager.notify(0, mBuilder.build());
			}
		}

	}
}
