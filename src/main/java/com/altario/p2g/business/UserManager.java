/*
 * Keeps the user's state for the app: one shared manager holds the current user, the clubs list
 * and the app preferences where user details are cached. Each request method builds a URL from
 * configuration values and pairs a completion handler from UserManager$1 to $8 with parsers from
 * WSManagerUserApi in a tagged VolleyStringRequest. The handlers write results back through the
 * static helpers here. Registration and sign-in store the UserGuid and UserEmail preferences that
 * retrieveUser, updateUser and the club calls put in their URLs, so those calls rely on one of
 * them having succeeded first.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.Club;
import com.altario.CircularData.p2g.data.Store;
import com.altario.CircularData.p2g.data.User;
import com.altario.access.persistence.ApplicationDatabaseAdapter;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$11;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$12;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$15;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$16;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$5;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$6;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$7;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$8;
import com.altario.access.webservice.p2g.apis.WSManagerUserApi$9;
import com.altario.logging.LoggerUtils;
import com.altario.p2g.business.callbacks.ClubsGetDelegate;
import com.altario.p2g.business.callbacks.ClubsPutDelegate;
import com.altario.p2g.business.callbacks.EmailCampaignsDelegate;
import com.altario.p2g.business.callbacks.UserAuthenticationDelegate;
import com.altario.p2g.business.callbacks.UserRetrieveDelegate;
import com.altario.p2g.business.callbacks.UserUpdateDelegate;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public final class UserManager
{
	/**
	 * Created on first use by getInstance and then kept for as long as the class is loaded.
	 */
	private static UserManager instance = null;

	/**
	 * Null until getSessionId first runs; after that the same id is returned each time.
	 */
	private String sessionId = null;

	/**
	 * Set by saveRetrievedUser when a user is fetched or updated; updateUser reads and edits it in
	 * place, so it must be non-null by then.
	 */
	public User user;
	/**
	 * Replaced by the clubs handlers UserManager$5 and UserManager$6, and serialized as it stands
	 * by putClubs.
	 */
	public List<Club> clubs;

	/**
	 * Package-private so the completion handlers can write to it directly, as UserManager$2 does
	 * for the email.
	 */
	final SharedPreferences preferences;


	// creation
	// --------------------------------------------------------------------------------------------

	public static UserManager getInstance()
	{
		if (instance == null)
		{
			instance = new UserManager();
		}

		return instance;
	}

	private UserManager()
	{
		preferences = DataUtils.getAppPreferences();
	}


	// helpers
	// --------------------------------------------------------------------------------------------

	static void putIfNotNull(final SharedPreferences.Editor prefs, final String propertyKey, final String propertyValue)
	{
		// A null leaves any earlier value of the key in place, while an empty string is still
		// written.
		if (propertyValue != null)
			prefs.putString(propertyKey, propertyValue);
	}

	// Stores the user's guids and reinitializes the logger configuration
	static void saveUserIdentifiers(final UserManager manager, final User user)
	{
		// Blank ids are skipped so a reply without them keeps the ids already stored; each id is
		// written with its own apply.
		if (!DataUtils.isBlank(user.guid))
		{
			manager.preferences.edit().putString("UserGuid", user.guid).apply();
		}
		if (!DataUtils.isBlank(user.externalGuid))
		{
			manager.preferences.edit().putString("UserExternalGuid", user.externalGuid).apply();
		}
		// The logger is reinitialised from the configuration after the ids change; a failure is
		// only printed, so the calling handler still goes on to notify its delegate.
		try
		{
			LoggerUtils.getInstance(DataUtils.getAppContext()).init(ConfigurationManager.getInstance().getConfigurationMap());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void resetSession()
	{
		// The selected store is read before the preferences are wiped, so the selection can be
		// restored afterwards.
		final Store store = StoreManager.getInstance().selectedStore;
		DataUtils.getAppPreferences()
			.edit()
			.clear()
			.apply();

		ShoppingListManager.getInstance();
		ShoppingListManager.clearCache();
		
		DataUtils.clearAllPreferences();

		// The store chosen before the reset is selected again once the preferences are empty.
		StoreManager.getInstance().selectStore(store);
	}

	// Keeps the user and caches its details in the preferences
	static void saveRetrievedUser(final UserManager manager, final User retrievedUser)
	{
		// The fetched user becomes the current one before anything is cached.
		manager.user = retrievedUser;

		final SharedPreferences.Editor updateUserPreferences = manager.preferences.edit();
		// The basic details go through cacheUserDetails with a separate editor and apply; the
		// fields below are applied together at the end.
		manager.cacheUserDetails(retrievedUser);
		putIfNotNull(updateUserPreferences, "UserPhone", retrievedUser.homePhone);
		putIfNotNull(updateUserPreferences, "UserAddress", retrievedUser.address);
		putIfNotNull(updateUserPreferences, "UserState", retrievedUser.state);
		putIfNotNull(updateUserPreferences, "UserCity", retrievedUser.city);
		// acceptTerms is unboxed here, so a response without it throws a NullPointerException before
		// anything in this editor is applied.
		putIfNotNull(updateUserPreferences, "UserTerms", Boolean.toString(retrievedUser.acceptTerms.booleanValue()));

		// The user's home store is copied only when it exists and no store is chosen either in
		// memory or in the preferences, so a local choice is never overwritten.
		if (!DataUtils.isBlank(retrievedUser.storeId) &&
				StoreManager.getInstance().selectedStore == null &&
				DataUtils.isBlank(manager.preferences.getString("StoreId", "")))
		{
			putIfNotNull(updateUserPreferences, "StoreId", retrievedUser.storeId);
		}

		if (!DataUtils.isBlank(retrievedUser.externalGuid))
		{
			putIfNotNull(updateUserPreferences, "UserExternalGuid", retrievedUser.externalGuid);
		}

		// The pattern uses a 12-hour clock with a marker, so a retrieval at 15:05 stores the time
		// as 03:05 PM, in the device's time zone.
		putIfNotNull(updateUserPreferences, "LastUserRetrievalDate", DateFormatUtils.formatDateWithPattern(Calendar.getInstance().getTime(), "MM/dd/yyyy hh:mm a", Calendar.getInstance().getTimeZone().getID()));

		updateUserPreferences.apply();
	}

	static void mapSelectedStoreToUser()
	{
		// With no store chosen there is nothing to link to the user, so the call is skipped.
		if (StoreManager.getInstance().selectedStore != null)
		{
			StoreManager.getInstance().mapStoreToUser();
		}
	}


	// cached data
	// --------------------------------------------------------------------------------------------

	/**
	 * <p>Creates and returns a list of available states</p>
	 *
	 * @return A list of "code - name" entries
	 */
	public static List<CharSequence> getStates()
	{
		final SQLiteDatabase db = ApplicationDatabaseAdapter.getInstance().database;
		final Cursor cursor = db.query("STATES", null, null, null, null, null, null);

		final List<CharSequence> states = new ArrayList<>();

		// A null cursor or an empty table gives an empty list rather than an error.
		if (cursor != null && cursor.moveToFirst())
		{
			do
			{
				// A row with code TX and name Texas gives "TX - Texas".
				states.add(cursor.getString(cursor.getColumnIndex("code"))
						+ " - "
						+ cursor.getString(cursor.getColumnIndex("name")));
			}
			while (cursor.moveToNext());
		}

		// The cursor is closed on every path that obtained one, including an empty result.
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		return states;
	}

	public final void cacheUserDetails(User user)
	{
		// Five details are written in one editor; a null field keeps whatever value was stored
		// before.
		final SharedPreferences.Editor prefs = preferences.edit();

		putIfNotNull(prefs, "UserEmail", user.email);
		putIfNotNull(prefs, "UserZipcode", user.zipCode);
		putIfNotNull(prefs, "UserFirstName", user.firstName);
		putIfNotNull(prefs, "UserLastName", user.lastName);
		putIfNotNull(prefs, "UserFSN", user.fsn);

		prefs.apply();
	}

	public final void getClubs(final ClubsGetDelegate clubsGetDelegate)
	{
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		// The handler notes at this moment whether a user is signed in, which decides whether
		// enrollment is also fetched.
		final UserManager$5 completionHandler = new UserManager$5(this, clubsGetDelegate);
		// A GET with no user in the path; for example, StoreGroupID 12 gives a path ending in
		// storeGroups/12/configuration/clubs.
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("ClubsServiceURL"))
				.append("storeGroups/")
				.append(ConfigurationManager.getInstance().getIdValue("StoreGroupID"))
				.append("/configuration/clubs");
		final Request request = new VolleyStringRequest(0, url.toString(), null,
				VolleyWebServiceManager.buildHeaders(null, "application/vnd.altario.user-clubs-enrollment+xml", null),
				new WSManagerUserApi$11(api, completionHandler), new WSManagerUserApi$12(api, completionHandler));
		request.setTag(WebServiceRequestEnum.GET_CLUBS_CONFIGURATION);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}

	public final void putClubs(final ClubsPutDelegate clubsPutDelegate)
	{
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		// The clubs list current at call time is what gets serialized into the body.
		final List<Club> userClubs = clubs;
		final UserManager$8 completionHandler = new UserManager$8(this, clubsPutDelegate);
		// Without a stored guid the user segment is empty, giving a path ending in users//clubs.
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("ClubsServiceURL"))
				.append("storeGroups/")
				.append(ConfigurationManager.getInstance().getIdValue("StoreGroupID"))
				.append("/users/")
				.append(api.preferences.getString("UserGuid", ""))
				.append("/clubs");
		final String body = WSManagerUserApi.serializeClubs(userClubs);
		final VolleyErrorHandler errorHandler = new WSManagerUserApi$15(api, userClubs, completionHandler);
		// The only request in this class that sends the stored authorization token; the others
		// send the user API key or nothing. getSessionId clears that token.
		final VolleyStringRequest request = new VolleyStringRequest(2, url.toString(), body,
				VolleyWebServiceManager.buildHeaders(DataUtils.getAuthToken("authorization.token"),
						"application/vnd.altario.user-clubs-enrollment+xml",
						"application/vnd.altario.user-clubs-enrollment+xml"),
				new WSManagerUserApi$16(api, completionHandler), errorHandler);
		// The error handler has to exist before the request it belongs to, so its weak link back
		// to the request is set only afterwards.
		errorHandler.requestRef = new WeakReference<Request>(request);
		request.bodyContentType = "application/vnd.altario.user-clubs-enrollment+xml";
		request.setTag(WebServiceRequestEnum.PUT_CLUBS);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}


	/**
	 * The e-mail campaigns of the store group, those the app may show; UserManager$7 hands them to
	 * the delegate.
	 */
	public final void getEmailCampaigns(final EmailCampaignsDelegate delegate)
	{
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		final UserManager$7 completionHandler = new UserManager$7(this, delegate);
		// A GET whose path ends with the store group id, sent with the user API key and no user
		// details.
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("UserServiceURL"))
				.append("emailcampaigns/storeGroupId/")
				.append(ConfigurationManager.getInstance().getIdValue("StoreGroupID"));
		final Request request = new VolleyStringRequest(0, url.toString(), null,
				VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKeyValue("UserApiKey"), null, null),
				new WSManagerUserApi$9(api, completionHandler), new WSManagerUserApi$6(api, completionHandler));
		request.setTag(WebServiceRequestEnum.GET_EMAIL_CAMPAIGNS);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}


	// I/O
	// --------------------------------------------------------------------------------------------

	public final void retrieveUser(final UserRetrieveDelegate delegate)
	{
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		// A null delegate is allowed; UserManager$3 then only updates the cached user.
		final UserManager$3 completionHandler = new UserManager$3(this, delegate);
		// The user is looked up by the guid and email that sign-in or registration stored; missing
		// values become empty strings in the URL.
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("UserServiceURL"))
				.append("id/")
				.append(api.preferences.getString("UserGuid", ""))
				.append("/chainId/")
				.append(ConfigurationManager.getInstance().getIdValue("ChainID"))
				.append("?email=")
				.append(DataUtils.urlEncode(api.preferences.getString("UserEmail", "")));
		final Request request = new VolleyStringRequest(0, url.toString(), null,
				VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKeyValue("UserApiKey"), null, null),
				new WSManagerUserApi$5(api, completionHandler), new WSManagerUserApi$6(api, completionHandler));
		request.setTag(WebServiceRequestEnum.GET_USER);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}

	public final void updateUser(final UserUpdateDelegate delegate)
	{
		// The guid and email are refreshed from the preferences before serializing, so the update
		// goes to the identity last stored; this throws if no user has been retrieved yet.
		user.guid = preferences.getString("UserGuid", null);
		user.setEmail(preferences.getString("UserEmail", null));

		final String userStoreId;

		// The selected store, if any, is sent as the user's store; with none chosen the store id
		// is null.
		if (StoreManager.getInstance().selectedStore != null)
		{
			userStoreId = StoreManager.getInstance().selectedStore.storeId;
		}
		else
		{
			userStoreId = null;
		}

		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		// This is the same object as the field, not a copy, so the edits above end up in the body.
		final User updatedUser = user;
		final String countryCode = ConfigurationManager.getInstance().getIdValue("CountryCode");
		final UserManager$4 completionHandler = new UserManager$4(this, delegate);
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("UserServiceURL"))
				.append("id/")
				.append(updatedUser.guid)
				.append("?email=")
				.append(DataUtils.urlEncode(updatedUser.email));
		final String body = WSManagerUserApi.serializeUser(updatedUser,
				ConfigurationManager.getInstance().getStringValue("EmailProgramName"),
				ConfigurationManager.getInstance().getIdValue("RegistrationSource"),
				ConfigurationManager.getInstance().getIdValue("ChainID"),
				userStoreId, countryCode, false);
		final VolleyStringRequest request = new VolleyStringRequest(2, url.toString(), body,
				VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKeyValue("UserApiKey"), null, null),
				new WSManagerUserApi$7(api, updatedUser, completionHandler), new WSManagerUserApi$8(api, completionHandler));
		request.charset = "BASE64";
		request.setTag(WebServiceRequestEnum.PUT_USER);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}

	/**
	 * Signs the user in: the email and password go to the user service, which answers with the
	 * user; UserManager$2 keeps its ids and reports to the delegate.
	 */
	public final void authenticateUser(final User user, final UserAuthenticationDelegate delegate)
	{
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		// Sign-in shares the user parser and error handler with retrieveUser and registerUser;
		// only the completion handler differs.
		final UserManager$2 completionHandler = new UserManager$2(this, delegate);
		final StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getStringValue("UserServiceURL"))
				.append("credentials");
		// Only the email and the password are set on the user, so the body carries just those.
		final String body = WSManagerUserApi.serializeUser(user, null, null, null, null, null, true);
		// Method 2 is a PUT.
		final VolleyStringRequest request = new VolleyStringRequest(2, url.toString(), body,
				VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKeyValue("UserApiKey"), null, null),
				new WSManagerUserApi$5(api, completionHandler), new WSManagerUserApi$6(api, completionHandler));
		request.bodyContentType = "text/xml";
		request.setTag(WebServiceRequestEnum.PUT_CREDENTIALS);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}

	/**
	 * Registers a new user with the registration values and the selected store; UserManager$1
	 * keeps the new user's ids and reports to the delegate.
	 */
	public final void registerUser(final User user, final UserAuthenticationDelegate delegate)
	{
		// The store chosen in the app, or null when none is chosen, is sent as the new user's
		// store.
		final String userStoreId = StoreManager.getInstance().selectedStore != null ? StoreManager.getInstance().selectedStore.storeId : null;
		final WSManagerUserApi api = WSManagerUserApi.getInstance();
		final UserManager$1 completionHandler = new UserManager$1(this, delegate);
		// Unlike sign-in, the body also carries the configured program name, registration source,
		// chain id and country code.
		final String body = WSManagerUserApi.serializeUser(user,
				ConfigurationManager.getInstance().getStringValue("EmailProgramName"),
				ConfigurationManager.getInstance().getIdValue("RegistrationSource"),
				ConfigurationManager.getInstance().getIdValue("ChainID"),
				userStoreId, ConfigurationManager.getInstance().getIdValue("CountryCode"), true);
		// Method 1 is a POST to the user service itself.
		final VolleyStringRequest request = new VolleyStringRequest(1, ConfigurationManager.getInstance().getStringValue("UserServiceURL"), body,
				VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getKeyValue("UserApiKey"), null, null),
				new WSManagerUserApi$5(api, completionHandler), new WSManagerUserApi$6(api, completionHandler));
		request.bodyContentType = "text/xml";
		request.setTag(WebServiceRequestEnum.POST_USER);
		VolleyWebServiceManager.getInstance().enqueue(request);
	}


	// session
	// --------------------------------------------------------------------------------------------

	public final String getSessionId()
	{
		// A new id is made only while none is held, which means on the first call for this manager
		// instance.
		if (DataUtils.isBlank(sessionId))
		{
			sessionId = UUID.randomUUID().toString();

			// clear the old token
			final SharedPreferences tokenPrefs = DataUtils.getAppContext().getSharedPreferences("authorization.token.preferences", Context.MODE_PRIVATE);
			 
			final SharedPreferences.Editor editor = tokenPrefs.edit();
			editor.putString("authorization.token", null);

			// Putting null removes the key, and commit writes synchronously, so the token is gone
			// before the id is returned.
			editor.commit();
		}

		return sessionId;
	}
}
