package com.altario.access.webservice;

import android.os.AsyncTask;

import com.android.volley.Response.Listener;

import org.json.JSONObject;

/**
 * Volley success listener that parses a JSON object off the main thread. onResponse starts the
 * task, parseInBackground runs on a worker thread, and onResult gets its result back. An AsyncTask
 * runs only once, so each instance handles a single response.
 */
public abstract class VolleySuccessJSONObjectHandler extends AsyncTask<JSONObject, Void, Object> implements Listener {

	@Override
	protected void onPostExecute(Object result) {
		onResult(result);
	}
	
	@Override
	final public void onResponse(Object response) {
		execute((JSONObject) response);
	}
	
	@Override
	protected Object doInBackground(JSONObject... params) {
		return parseInBackground(params[0]);
	}
	
	abstract public Object parseInBackground(JSONObject obj);
	abstract public void onResult(Object result);
}
