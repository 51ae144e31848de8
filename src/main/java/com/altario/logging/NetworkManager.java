package com.altario.logging;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;

/**
 *
 * Class used for network connectivity information (connection type, SSID, IP address).
 *
 */
class NetworkManager {

	//********************************************************************************************************************************
	// Properties
	// ------------------------------

	// Singleton instance.
	private static NetworkManager instance;

	// Application context.
	static Context context;

	// Values for network state.
	String networkStatus;
	/**
	 * Null when not connected or the address could not be read.
	 */
	String ipAddress;
	String ssid;

	// Requirements for periodic refresh.
	Date lastCheck;
	/**
	 * Minutes as text; null or non-numeric disables periodic refresh.
	 */
	String statusCheckPeriod;

	//********************************************************************************************************************************
	private NetworkManager() {
		super();
	}

	/**
	 * Singleton of NetworkManager.
	 * @return NetworkManager instance.
	 */
	public static NetworkManager getInstance(Context context) {

		if (instance == null) {
			instance = new NetworkManager();
			NetworkManager.context = context;
		}

		return instance;
	}

	//********************************************************************************************************************************
	// Current State and WIFI Information
	// ------------------------------

	/**
	 * Retrieve the first non-loopback IP address of any network interface.
	 */
	static String getDeviceIpAddress() {

		try {
			// Returns the first match in interface enumeration order, which may be IPv4 or IPv6.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ignored) {
			// Any lookup failure falls through to returning null.
			ignored.printStackTrace();
		}

		return null;
	}

	/**
	 * Retrieve the WiFi IP address, if WiFi is enabled.
	 */
	static String getWifiIpAddress() {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			// Make sure we have a valid response.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				int i = wifiInfo.getIpAddress();
				// The WiFi address int holds the first octet in its lowest byte, so 0x0100A8C0
				// prints as 192.168.0.1.
				return String.format("%d.%d.%d.%d", (i & 0xff), (i >> 8 & 0xff), (i >> 16 & 0xff), (i >> 24 & 0xff));
			}
		}

		return null;
	}

	/**
	 * Retrieve the WiFi SSID without quotes, if WiFi is enabled.
	 */
	static String getWifiSsid() {

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && wifiManager.isWifiEnabled()) {
			// Make sure we have a valid response.
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				// The SSID is reported wrapped in double quotes; every quote character is
				// stripped.
				return wifiInfo.getSSID().replaceAll("\"", "");
			}
		}

		return null;
	}

	/**
	 * Check if the status check period has elapsed since the last check.
	 *
	 * @return true or false
	 */
	final boolean isRefreshDue() {

		int period = 0;
		if (statusCheckPeriod != null) {
			try {
				// Check period is minutes that need to be changed to seconds.
				period = Integer.parseInt(statusCheckPeriod) * 60;
			} catch(NumberFormatException e) {
				e.printStackTrace();
			}
		}

		boolean isRefreshDue  = false;
		if (period > 0) {
			if (lastCheck == null) {
				isRefreshDue = true;
			} else {
				Date now = new Date();
				// abs keeps a clock moved backwards from blocking refresh forever.
				long elapsedSeconds = Math.abs(now.getTime() - lastCheck.getTime()) / 1000;
				// Strictly greater, so a refresh is due only after the period has fully passed.
				if (elapsedSeconds > period) {
					isRefreshDue = true;
				}
			}
		}

		return isRefreshDue;
	}
}
