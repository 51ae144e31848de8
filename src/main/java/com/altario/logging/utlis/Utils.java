/*
 * Small static helpers for the logging code: a blank-string test, and text built from Build and
 * the PackageManager for the device and app version. The methods keep no state and may be called
 * in any order.
 */
package com.altario.logging.utlis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Static helpers for the logging module.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * @return true when the value is null, empty or only whitespace.
	 */
	public static boolean isBlankOrNull(String value) {
		// trim() strips leading and trailing chars up to the space character, so "\t \n" counts as
		// blank while "a " does not.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Builds the User-agent value, for example "Android OS|4.4|brand|model|Version:2.1".
	 */
	public static String getSystemInfo(Context context) {
		StringBuilder userAgent = new StringBuilder();
		userAgent.append("Android OS").append('|').append(Build.VERSION.RELEASE).append('|').append(Build.BRAND).append('|').append(Build.MODEL);
		userAgent.append("|Version:");
		// A null version name is appended by StringBuilder as the text "null", so the value still
		// ends after "Version:".
		userAgent.append(getVersionName(context));
		return userAgent.toString();
	}

	/**
	 * @return the application's version name, or null when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return the application's version code as text, or null when the package cannot be read.
	 */
	public static String getVersionCode(Context context) {
		try {
			// The int code becomes text, so code 21 gives "21".
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
