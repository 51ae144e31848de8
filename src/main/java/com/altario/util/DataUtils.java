package com.altario.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;

import javax.security.auth.x500.X500Principal;

/**
 * Data Utilities class that does heavy round of reusable operations.
 * 
 */
public class DataUtils {

	/**
	 * Set once through setAppContext; every preference helper below fails with
	 * NullPointerException until it is set.
	 */
	private static Context appContext;
	private static String versionName;
	private static int versionCode;

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Escapes every occurrence of useChar, and the index moves past the inserted text so the loop
	 * cannot match the same character again. For example, a"b becomes a\"b, and & becomes &amp.
	 * Characters other than these three never match a case, so the loop never advances for them.
	 */
	public static String escapeCharacter(String data, char useChar) {
		int index = 0;
		StringBuilder replace = new StringBuilder(data);
		while (replace.indexOf(Character.toString(useChar), index) >= 0) {
			index = replace.indexOf(Character.toString(useChar), index);
			switch (useChar) {
			case '\"':
				replace.insert(index, '\\');
				index = index + 2;
				break;
			case '&':
				replace.insert(index + 1, "amp");
				index = index + 3;
				break;
			case '\'':
				replace.insert(index, '\'');
				index = index + 2;
				break;
			}
		}
		return replace.toString();
	}

	/**
	 * Returns data up to, but not including, the first match of substring; data comes back
	 * unchanged if there is no match or it is null.
	 */
	public static String substringBefore(String data, String substring) {
		if (data != null) {
			StringBuilder strBuilder = new StringBuilder(data);
			if (strBuilder.indexOf(substring, 0) != -1) {
				int idx = strBuilder.indexOf(substring, 0);
				if (data != null && data.length() > idx) {
					data = data.substring(0, idx);
				}
			}
		}
		return data;
	}

	public static GregorianCalendar toCalendar(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return cal;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * The loop condition is checked on every pass, but signing does not change during a call, so
	 * it works as a guard that logs in 7000-character chunks.
	 */
	public static void logLongMessage(String aMsg) {
		// Only logs on debug-signed builds, split into chunks of 7000 characters
		while (isDebugSigned()) {
			if (aMsg.length() <= 7000) {
				Log.d("TAG", aMsg);
				break;
			} else {
				Log.d("TAG", aMsg.substring(0, 7000));
				aMsg = aMsg.substring(7000);
			}
		}
	}

	public static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public static void setNotificationEnabled(boolean enabled) {
		SharedPreferences sharedPref = appContext.getSharedPreferences("notification.preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("notification.key", enabled);
		editor.apply();
	}

	public static boolean isNotEmpty(List list) {

		if (list == null || list.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Reads SDK_INT through reflection and returns 3 if the lookup fails.
	 */
	public static int getSdkInt() {
		int sdkint = 0;
		try {
			Field f = Class.forName("android.os.Build$VERSION").getField("SDK_INT");
			sdkint = f.getInt(f);
		} catch (Exception nfe) {
			// default to 3
			sdkint = 3;
		}
		return sdkint;
	}

	/**
	 * Null input gives null back, and only one slash is ever added.
	 */
	public static String ensureTrailingSlash(String url) {
		String fixed = null;
		if (url != null) {
			if (!url.endsWith("/")) {
				fixed = url + "/";
			} else {
				fixed = url;
			}
		}
		return fixed;
	}

	/**
	 * The first argument is stored as the value under the second, which is the key.
	 */
	public static void saveUserPreference(String key, String preference) {

		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(preference, key);
		sharedPreferencesEditor.apply();

	}

	/**
	 * Index 3 skips getStackTrace, this method and its immediate caller, which gives the caller's
	 * caller.
	 */
	public static String getCallerMethodName() {
		// The method asking: the frame below this one, wherever the VM starts the trace
		// (Android's begins with a VMStack frame, a JVM's does not).
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		int here = 0;
		while (!trace[here].getMethodName().equals("getCallerMethodName")) {
			here++;
		}
		return trace[here + 1].getMethodName();
	}

	public static String stripCData(String data) {
		if (data.contains("<![CDATA[")) {
			data = data.replace("<![CDATA[", "");
		}
		if (data.contains("]]>")) {
			data = data.replace("]]>", "");
		}
		return data;
	}

	public static void storeUserPreference(String key, String preference) {

		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(preference, key);
		sharedPreferencesEditor.apply();
	}

	public static void storeUserPreferenceNow(String key, String preference) {

		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		// commit() writes synchronously, unlike apply() in storeUserPreference, so the value is on
		// disk when this returns.
		sharedPreferences.edit().putString(preference, key).commit();
	}

	/**
	 * Returns true if any signing certificate's subject equals the standard Android debug
	 * principal.
	 */
	public static boolean isDebugSigned() {
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				Certificate cert = cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				// Verify the certificate
				if (((X509Certificate) cert).getSubjectX500Principal().equals(debugCertificatePrincipal)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (CertificateException e) {
			e.printStackTrace();
			return false;
		}
		return false;

	}

	public static boolean isBlank(String value) {
		// Whitespace-only strings count as blank.
		return (null == value || value.trim().equals(""));
	}

	public static boolean isNullOrEmpty(String value) {
		return isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return isBlank(value);
	}

	public static String getAdvertisingId() {
		String advertisingId = null;
		AdvertisingIdClient.Info idInfo = null;

		try {
			// This can block, so it must not run on the main thread.
			idInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
		} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		}

		if (idInfo != null) {
			advertisingId = idInfo.getId();
		} else {
			// If the advertising ID cannot be fetched, the device ANDROID_ID is returned instead.
			advertisingId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return advertisingId;
	}

	public static String urlEncode(String data) {
		try {
			data = URLEncoder.encode(data, "UTF-8");
			// URLEncoder produces form encoding, where a space becomes +. This changes it to %20,
			// the form used in a URL path, so "a b" becomes "a%20b".
			data = data.replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}

	private final static X500Principal debugCertificatePrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

	public static int getVersionCode() {
		PackageManager packageManager = appContext.getPackageManager();
		try {
			// Looked up again on every call; if the lookup fails, the last cached value is
			// returned (0 at first).
			versionCode = packageManager.getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String urlDecode(String data) {
		try {
			data = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getVersionName() {
		PackageManager packageManager = appContext.getPackageManager();
		// Cached after the first successful lookup.
		if (versionName == null) {
			try {
				versionName = packageManager.getPackageInfo(appContext.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	public static String getServiceUrl(String preference) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("service.urls",
				Context.MODE_PRIVATE);
		String value = sharedPreferences.getString(preference, null);
		if (!isBlank(value)) {
			// Stored URLs may carry quote characters, and all of them are removed.
			return value.replace("\"", "");
		} else {
			return null;
		}
	}

	public static String getAuthToken(String preference) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("authorization.token.preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(preference, null);
	}

	public static void clearAllPreferences() {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.apply();

		SharedPreferences authTokenSharedPreferences = appContext.getSharedPreferences("authorization.token.preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor authTokenEditor = authTokenSharedPreferences.edit();
		authTokenEditor.clear();
		authTokenEditor.apply();

		SharedPreferences serviceUrlSharedPreferences = appContext.getSharedPreferences("service.urls",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor serviceUrlEditor = serviceUrlSharedPreferences.edit();
		serviceUrlEditor.clear();
		serviceUrlEditor.apply();

	}

	public static String removePlaceholders(String input) {

		String newInput = "";

		// The match is non-greedy, so "a{x}b{y}" becomes "ab" rather than losing "b".
		newInput = input.replaceAll("\\{(.*?)\\}", "");

		return newInput;
	}

	public static boolean isNotificationEnabled() {

		SharedPreferences sharedPref = appContext.getSharedPreferences("notification.preference",
				Context.MODE_PRIVATE);
		boolean notificationEnabled = sharedPref.getBoolean("notification.key", false);
		return notificationEnabled;

	}

	public static String getProximityStoreId() {
		SharedPreferences sharedPref = appContext.getSharedPreferences("notification.preference",
				Context.MODE_PRIVATE);
		String proximityStoreId = sharedPref.getString("proximity.store.id.key", "");
		return proximityStoreId;
	}

	public static String getUserPreference(String preference) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(preference, null);
	}

	public static SharedPreferences getAppPreferences() {
		return appContext.getApplicationContext().getSharedPreferences("app.preferences", Context.MODE_PRIVATE);
	}

	public static String getUserPreferenceValue(String preference) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(preference, null);
	}

	public static String getUserPreferenceText(String key) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}

	public static String getUserPreferenceString(String key) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences("user.preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, null);
	}

	/**
	 * Returns -1 for unparsable input, which callers cannot tell apart from a real -1.
	 */
	public static int parseIntSafe(String value) {
		int number = -1;
		try {
			number = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return number;
	}

	public static float parseFloatLoose(String value) {
		// Every character other than a digit or a dot is dropped first. For example, "$1,234.50"
		// becomes 1234.5.
		return Float.parseFloat(value.replaceAll("[^0-9.]", ""));
	}

	public static void setProximityStoreId(String groceryStoreId) {
		SharedPreferences sharedPref = appContext.getSharedPreferences("notification.preference",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("proximity.store.id.key", groceryStoreId);
		editor.apply();
	}

}
