package com.altario.access.webservice;

import android.os.AsyncTask;

import com.android.volley.Response.Listener;

/**
 * Volley success listener that parses a string response on a worker thread via parseInBackground
 * and passes the result to onResult. An AsyncTask executes once, so each instance serves one
 * response.
 */
public abstract class VolleySuccessStringHandler extends AsyncTask<String, Void, Object> implements Listener {

	@Override
	protected void onPostExecute(Object result) {
		onResult(result);
	}
	
	@Override 
	final public void onResponse(Object response) {
		execute((String) response);
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return parseInBackground(params[0]);
	}
	
	abstract public Object parseInBackground(String obj);
	abstract public void onResult(Object result);
}
