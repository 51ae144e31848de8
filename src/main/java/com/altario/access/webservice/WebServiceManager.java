/*
 * Runs HTTP calls one at a time through Apache HttpClient. post, put, get and delete build a
 * request with optional Authorization, Accept and Content-Type headers plus the User-Agent, wrap
 * it with its WSHandler in a WebServiceRequest, and append it to requestQueue. A RequestProcessor
 * thread executes the head entry. Its WSHandler then broadcasts connection_finished, and
 * ConnectionFinishedReceiver removes the head and calls processQueue for the next, so entries run
 * in order.
 */
package com.altario.access.webservice;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.altario.util.DataUtils;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * This class contains the WebService request queue and handling of web service
 * calls and parsing.
 * 
 */
public class WebServiceManager {

	/**
	 * Executes every queued request, called from RequestProcessor threads.
	 */
	HttpClient client;
	/**
	 * Built in the constructor in the same Android OS|release|brand|model|Version:name format as
	 * VolleyWebServiceManager.buildHeaders.
	 */
	String userAgent;
	/**
	 * Index 0 is the request in flight; it stays there until the finished broadcast removes it,
	 * and the rest wait behind it.
	 */
	ArrayList<WebServiceRequest> requestQueue;
	private HttpParams params;

	/**
	 * A second client with its own connection manager.
	 */
	private HttpClient asyncClient;

	private static WebServiceManager instance;
	private BroadcastReceiver receiver;
	private IntentFilter filter;

	// Initialize WebServiceManager instance
	public WebServiceManager() {

		if (client == null) {

			// Both clients share these parameters: 30000 ms to connect and 30000 ms of socket
			// inactivity before failing.
			params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 30000);

			// API level 8 uses AndroidHttpClient, later versions use
			// thread safe connection managers.
			if (DataUtils.getSdkInt() == 8) {
				// Both clients are AndroidHttpClient instances only when DataUtils.getSdkInt()
				// returns 8.
				client = AndroidHttpClient.newInstance("android");
				asyncClient = AndroidHttpClient.newInstance("android");
			} else {
				// Plain sockets on port 80 and TLS sockets on 443; each client gets its own
				// thread-safe connection manager over this registry.
				SchemeRegistry registry = new SchemeRegistry();
				registry.register(new Scheme("http", PlainSocketFactory
						.getSocketFactory(), 80));
				registry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));
				client = new DefaultHttpClient(new ThreadSafeClientConnManager(
						params, registry), params);
				asyncClient = new DefaultHttpClient(
						new ThreadSafeClientConnManager(params, registry),
						params);
			}

		}
		if (requestQueue == null) {
			requestQueue = new ArrayList<WebServiceRequest>();
		}
		if (receiver == null) {
			receiver = new ConnectionFinishedReceiver(this);
		}
		if (filter == null) {
			filter = new IntentFilter(
					ConnectionFinishedReceiver.CONNECTION_FINISHED_INTENT);
		}
		// The receiver is what advances the queue; without this registration the head entry would
		// never be removed after a request completes.
		DataUtils.getAppContext().registerReceiver(receiver, filter);

		StringBuilder userAgent = new StringBuilder();
		userAgent.append("Android OS").append('|').append(Build.VERSION.RELEASE)
				.append('|').append(Build.BRAND).append('|').append(Build.MODEL);
		userAgent.append("|Version:");
		userAgent.append(DataUtils.getVersionName());
		this.userAgent = userAgent.toString();
	}

	public static WebServiceManager getInstance() {
		if (instance == null) {
			instance = new WebServiceManager();
		}
		return instance;
	}

	/**
	 * Returns false when there is no active network, otherwise whether the active network is
	 * connected.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) DataUtils
				.getAppContext().getSystemService(
						android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null ? activeNetworkInfo.isConnected()
				: false;
	}

	/**
	 * The body is encoded as UTF-8; a null body makes StringEntity throw, so the catch calls
	 * parser.finish() instead of queueing.
	 */
	final public void post(String requestUrl, String authToken,
			String acceptType, String contentType, String body,
			WSHandler parser) {

		HttpPost request = new HttpPost(requestUrl);
		try {
			StringEntity bodyEntity = new StringEntity(body, "UTF-8");
			request.setEntity(bodyEntity);

			// Adding headers
			if (authToken != null) {
				request.addHeader("Authorization", authToken);
			}
			if (acceptType != null) {
				request.addHeader("Accept", acceptType);
			}
			if (contentType != null) {
				request.addHeader("Content-Type", contentType);
			}
			if (userAgent != null) {
				request.addHeader("User-Agent", userAgent);
			}

			requestQueue.add(new WebServiceRequest(request, parser, body));
			// Only the add that makes the queue non-empty starts processing; with one request
			// already in flight the size becomes 2 and the new entry waits for the finished
			// broadcast.
			if (requestQueue.size() == 1)
				processQueue();

		} catch (Throwable t) {
			t.printStackTrace();
			parser.finish();
		}

	}

	/**
	 * Same steps as post, but sends an HTTP PUT.
	 */
	final public void put(String requestUrl, String authToken,
			String acceptType, String contentType, String body,
			WSHandler parser) {

		HttpPut request = new HttpPut(requestUrl);
		try {
			StringEntity bodyEntity = new StringEntity(body, "UTF-8");
			request.setEntity(bodyEntity);

			// Adding headers
			if (authToken != null) {
				request.addHeader("Authorization", authToken);
			}
			if (acceptType != null) {
				request.addHeader("Accept", acceptType);
			}
			if (contentType != null) {
				request.addHeader("Content-Type", contentType);
			}
			if (userAgent != null) {
				request.addHeader("User-Agent", userAgent);
			}

			requestQueue.add(new WebServiceRequest(request, parser, body));
			if (requestQueue.size() == 1)
				processQueue();

		} catch (Throwable t) {
			t.printStackTrace();
			parser.finish();
		}
	}

	/**
	 * Sends no body or Content-Type; the entry stores a null body, which RequestProcessor logs as
	 * null.
	 */
	final public void get(String requestUrl, String authToken,
			String acceptType, WSHandler parser) {

		HttpGet request = new HttpGet(requestUrl);
		try {

			// Adding headers
			if (authToken != null) {
				request.addHeader("Authorization", authToken);
			}
			if (acceptType != null) {
				request.addHeader("Accept", acceptType);
			}
			if (userAgent != null) {
				request.addHeader("User-Agent", userAgent);
			}

			requestQueue.add(new WebServiceRequest(request, parser, null));
			if (requestQueue.size() == 1)
				processQueue();

		} catch (Throwable t) {
			t.printStackTrace();
			parser.finish();
		}
	}

	/**
	 * Same steps as get, but sends an HTTP DELETE.
	 */
	final public void delete(String requestUrl, String authToken,
			String acceptType, WSHandler parser) {

		HttpDelete request = new HttpDelete(requestUrl);
		try {

			// Adding headers
			if (authToken != null) {
				request.addHeader("Authorization", authToken);
			}
			if (acceptType != null) {
				request.addHeader("Accept", acceptType);
			}
			if (userAgent != null) {
				request.addHeader("User-Agent", userAgent);
			}

			requestQueue.add(new WebServiceRequest(request, parser, null));
			if (requestQueue.size() == 1)
				processQueue();

		} catch (Throwable t) {
			t.printStackTrace();
			parser.finish();
		}
	}

	/**
	 * Starts a fresh thread for the head entry; called on the first enqueue and by
	 * ConnectionFinishedReceiver after removing a finished head.
	 */
	final public void processQueue() {
		if (requestQueue == null || requestQueue.isEmpty()) {
			return;
		}
		new Thread(new RequestProcessor(this)).start();
	}
}
