package com.altario.p2g.business;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyJsonObjectRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi$1;
import com.altario.access.webservice.p2g.apis.WSManagerAppConfigApi$2;
import com.altario.logging.Logger;
import com.altario.p2g.business.callbacks.StoreDetailsDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;
import com.altario.util.DisplayUtils;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Runs the app start-up: loads the app configuration, checks the app version and sends the start-up broadcast.
 */
public final class StartUpManager  implements StoreDetailsDelegate, UserRetrieveDelegate {
	// Singleton reference to the StartUpManager
	private static StartUpManager instance;

	/**
	 * Host activity for every dialog and UI-thread post in the start-up flow; it must be set
	 * before fetchAppConfig runs or the completion path cannot show dialogs.
	 */
	public Activity activity;

	final SharedPreferences preferences = DataUtils.getAppPreferences();
	final Context context = DataUtils.getAppContext();

	/**
	 * Private constructor. Gets appPreferences from the DataUtils. If the DeviceGuid doesn't yet exist, generates a random UUID
	 * and saves it to the DeviceGuid key.
	 */
	private StartUpManager() {

		// Obtain the appPreferences and check to see if the DeviceGuid is present.
 	   	if (DataUtils.isBlank(preferences.getString("DeviceGuid", ""))) {
 	   		// A blank stored value counts as missing, so an empty DeviceGuid is replaced too; once
 	   		// stored, the same GUID is kept for later launches.
 	   		String randomGuid = UUID.randomUUID().toString();
 	   		preferences.edit().putString("DeviceGuid", randomGuid).apply();
 	   	}

		// Init the current language code.
		SharedPreferences languageSharedPrefs = this.context.getSharedPreferences("languageSharedPrefs", Context.MODE_PRIVATE);
		String defaultLang = Locale.getDefault().getLanguage();
		// A saved language choice wins over the device locale, which is used only when nothing has
		// been saved.
		String languageCode = languageSharedPrefs.getString("languageCode", defaultLang);
		DisplayUtils.setLanguageCode(languageCode);
 	}

	 /**
	  * Singleton available in every activity
	  * @return StartUpManager
	  */
	public static StartUpManager getInstance() {
		// Lazily created with no locking, so the first call is expected from one thread; later
		// calls return the same instance and its saved state.
		if (instance == null) {
			instance = new StartUpManager();
		}

		return instance;
	}

	/**
	 * When true, the next app-config completion only clears this flag and skips the version check
	 * and broadcasts.
	 */
	public boolean startUpPending = false;

	/**
	 * Starts the start-up chain: the app-config response handler continues into checkAppVersion or
	 * the new-app dialog.
	 */
	public void fetchAppConfig() {

	    final SharedPreferences appSharedPrefs = this.context.getSharedPreferences("app.config.name.shared.preferences", Context.MODE_PRIVATE);
	    String appConfigName = appSharedPrefs.getString("app.config.name",null);

	    // A blank saved config name falls back to the bundled AppConfigName; a 404 response
	    // removes the saved name, so the next fetch uses this fallback.
	    if (DataUtils.isBlank(appConfigName)) {
            appConfigName = ConfigurationManager.getInstance().getLocalValue("AppConfigName");
        }

        WSManagerAppConfigApi api = WSManagerAppConfigApi.getInstance();
        StartUpManager$1 completionHandler = new StartUpManager$1(this);
        // The config name is appended straight to the service URL, so that URL must end where the
        // name belongs.
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getLocalValue("AppConfigServiceURL")).append(appConfigName);
        Request request = new VolleyJsonObjectRequest(0, url.toString(),
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("AppConfigApiKey"), "application/json", null),
                null, new WSManagerAppConfigApi$1(api, completionHandler), new WSManagerAppConfigApi$2(api, completionHandler));
        request.setTag(WebServiceRequestEnum.GET_APP_CONFIG);
        VolleyWebServiceManager.getInstance().enqueue(request);
	}

    final void checkAppVersion() {

        // A non-blank DisableAppDelete value is shown as a blocking message and checked before
        // DisableAppDownload, so it takes precedence.
        if (!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("DisableAppDelete"))) {
            this.activity.runOnUiThread(new StartUpManager$5(this));
        } else {
            if (!DataUtils.isBlank(ConfigurationManager.getInstance().getValue("DisableAppDownload"))) {
                this.activity.runOnUiThread(new StartUpManager$6(this));
            } else {
                int newVersion = DataUtils.getVersionCode();
                // Compares the installed version code with the configured latest one; whatever
                // parseIntSafe returns for a missing value decides whether the update branch runs.
                int latestVersion = DataUtils.parseIntSafe(ConfigurationManager.getInstance().getValue("LatestVersion"));

                if (newVersion < latestVersion) {
                    boolean showNewVersionAlert = false;
                    // We're only gonna show the alert 3 times

                    if (ApplicationDatabaseAdapter.getInstance().getNewVersionDisplayNumber() < 3) {
                        showNewVersionAlert = true;
                    }

                    Date currentDate = new Date();
                    Date displayDate = null;

                    // Read the date on which the alert was last shown
                    ApplicationDatabaseAdapter app = ApplicationDatabaseAdapter.getInstance();
                    SQLiteDatabase db = app.database;
                    String tableName = "SETTINGS";
                    String[] columns = {"new_version_display_date"};
                    // Reads only the first SETTINGS row; every update below passes no where
                    // clause, so all rows get the same values.
                    Cursor cursor = db.query(tableName, columns, null, null, null, null, null);
                    cursor.moveToFirst();
                    String unixtimeStr = cursor.getString(cursor.getColumnIndex("new_version_display_date"));
                    cursor.close();

                    if (!DataUtils.isBlank(unixtimeStr)) {
                        displayDate = DateFormatUtils.parseDate(unixtimeStr, "yyyy-MM-dd HH:mm:ss Z");
                    }

                    boolean dateExpired = false;

                    // If a date exists do the elapsed validation
                    if (displayDate != null) {
                        // Make an expire date which is always 30 days ahead of the original date (displayDate)
                        final long unixtimeForExpiryDate = displayDate.getTime() + 30L * 24 * 60 * 60 * 1000;
                        Date expiryDate = new Date(unixtimeForExpiryDate);

                        // We only check if the expiry date occurred before the current date, which means it's expired
                        if (expiryDate.before(currentDate)) {
                            dateExpired = true;
                        }
                    }
                    // After three displays the alert is shown again only when the 30-day window
                    // has expired; otherwise start-up continues silently.
                    if (!showNewVersionAlert && !dateExpired) {
                        this.continueStartUp();
                    } else {
                        // Set the current date into new version display date for next session
                        ApplicationDatabaseAdapter.getInstance().updateNewVersionDisplayDate(currentDate);

                        // Increase versions display number
                        ApplicationDatabaseAdapter displayAdapter = ApplicationDatabaseAdapter.getInstance();
                        int displayNumber = displayAdapter.getNewVersionDisplayNumber() + 1;
                        ContentValues values = new ContentValues();
                        values.put("new_version_display_number", displayNumber);
                        displayAdapter.database.update("SETTINGS", values, null, null);

                        this.activity.runOnUiThread(new StartUpManager$3(this));

                    }

                } else {
                    // Current version is same or higher than our version being checked.
                    // Reset the process of displaying the new version update dialog.
                    ApplicationDatabaseAdapter resetAdapter = ApplicationDatabaseAdapter.getInstance();
                    ContentValues values = new ContentValues();
                    values.put("new_version_display_number", 0);
                    // Once the app is up to date, the count and date are reset, so a later newer
                    // version gets its three displays again.
                    resetAdapter.database.update("SETTINGS", values, null, null);

                    // Clear the current date from the DB
                    ApplicationDatabaseAdapter.getInstance().updateNewVersionDisplayDate(null);

                    this.continueStartUp();
                }
            }
        }
	}

    final void continueStartUp() {
        // Without a stored user, finish the start-up right away.
        final String existingUserGuid = this.preferences.getString("UserGuid", "");
        // A blank UserGuid means no stored user; only DISPLAY_WELCOME is sent and sign-in state
        // is not checked.
        if (DataUtils.isBlank(existingUserGuid)) {
            StartUpManager.this.context.sendBroadcast(new Intent(BusinessConstants.DISPLAY_WELCOME));
            return;
        }

        SignInManager signInManager = SignInManager.getInstance();
        if (!signInManager.isSignedIn()) {
            // This method should send the BroadCast to GO to the next activity.
            this.sendStartUpBroadcast();

            return;
        }

        // Logged before the user retrieval, whose callbacks send the final broadcast.
        Logger.getInstance().dispatch(new StartUpManager$7(this, existingUserGuid));

        UserManager.getInstance().retrieveUser(this);
    }


	// End of the startup process, send out broadcast to move on to the next activity
	private void sendStartUpBroadcast() {
		// Exactly one start-up broadcast is sent, chosen by whether a store is already selected.
		if (StoreManager.getInstance().selectedStore != null) {
			StartUpManager.this.context.sendBroadcast(new Intent(BusinessConstants.DISPLAY_HOME));
		} else {
			StartUpManager.this.context.sendBroadcast(new Intent(BusinessConstants.DISPLAY_SELECT_STORE));
		}
	}

	/**
	 * Success and failure of the store lookup both end start-up with the same broadcast.
	 */
	@Override
	public final void handleStoreDetailsSuccess(Store store) {
		sendStartUpBroadcast();
	}

	@Override
	public final void handleStoreDetailsError() {
		sendStartUpBroadcast();
	}

	/**
	 * A failed user retrieval still lets start-up finish.
	 */
	@Override
	public final void onUserRetrievedWithError() {
		// Still send the start-up broadcast
		sendStartUpBroadcast();
	}

	@Override
	public final void onUserRetrievedWithSuccess(User user) {
		// Only fetch store details when the user has a store
		if (!DataUtils.isBlank(user.storeId)) {
			// Check if there's a store selected already
			if (StoreManager.getInstance().selectedStore == null) {
				// A store id saved on the device is preferred over the user's store.
				final String lastStore = this.preferences.getString("StoreId", "");
				if (DataUtils.isBlank(lastStore)) {
					// No store saved on the device, use the user's store
					StoreManager.getInstance().fetchStoreDetails(user.storeId, this);
				}
				else {
					// They've selected a store previously, set it
					StoreManager.getInstance().fetchStoreDetails(lastStore, this);
				}
			}
			else {
				sendStartUpBroadcast();
			}
		} else {
			sendStartUpBroadcast();
		}
	}
}
