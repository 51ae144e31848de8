package com.altario.logging.access;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.altario.logging.utlis.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class holds the shared Volley request queue and builds the request headers.
 */
public class VolleyWebServiceManager {

	//********************************************************************************************************************************
	// Properties
	// ------------------------------

	// Singleton instance.
	private static VolleyWebServiceManager instance;

	// Application context.
	public static Context context;

	/**
	 * Created once by LoggerUtils.init; send needs it to be set.
	 */
	public RequestQueue requestQueue;

	//********************************************************************************************************************************
	private VolleyWebServiceManager() {
		super();
	}

	/**
	 * Singleton of VolleyWebServiceManager.
	 * @return VolleyWebServiceManager instance.
	 */
	public static VolleyWebServiceManager getInstance() {

		if (instance == null) {
			instance = new VolleyWebServiceManager();
		}

		return instance;
	}

	//********************************************************************************************************************************
	// Web Service Invoke Operations
	// ------------------------------

	public static Map<String, String> buildHeaders(String authorization) {

		// Configure the basic headers as needed here if customization is needed.
		Map<String, String> headers = new HashMap<String, String>();
		if (authorization != null) {
			headers.put("Authorization", authorization);
		}

		// User agent is added on every call and needs the static context set first.
		headers.put("User-agent", Utils.getSystemInfo(context));
		return headers;
	}
}
