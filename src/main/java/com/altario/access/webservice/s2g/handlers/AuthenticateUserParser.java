/*
 * Reads an authentication reply as JSON and reports it to an AuthorizationDelegate through
 * onAuthorizationError, whatever the status. The body may be an array, whose first element is
 * used, or a single object. A non-null Text value becomes the ErrorMessage; otherwise the field's
 * current value is passed. JSON failures go through onFinished, which reports a null error.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.JSONParser;
import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthenticateUserParser extends JSONParser {
	private AuthorizationDelegate delegate;
	/**
	 * Never cleared, so a reused parser passes an earlier Text on to a later reply that has none.
	 */
	private ErrorMessage error;

	public AuthenticateUserParser(AuthorizationDelegate delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public final void onFinished() {
		delegate.onAuthorizationError(null, statusCode);
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		// Stored before parsing so onFinished can still report it when the body is not valid JSON.
		statusCode = response.getStatusLine().getStatusCode();
		try {
			parseResponse(response);
		} catch (JSONException e) {
			this.onFinished();
			e.printStackTrace();
		}
	}

	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {	
		JSONTokener tokener = new JSONTokener(this.readStream(response.getEntity().getContent()));			
		Object json = tokener.nextValue();
		JSONArray array = null;
		JSONObject json2 = null;
		AuthorizationDelegate delegate = this.delegate;
		if(json instanceof JSONArray){
			array = (JSONArray) json;
		}else if(json instanceof JSONObject){
			json2 = (JSONObject) json;
		}
		
		// An empty array, or a value that is neither array nor object such as a bare string, sets
		// no error.
		if(array != null && array.length() > 0){
			JSONObject obj = array.getJSONObject(0);
			if(obj.has("Text") && !obj.isNull("Text")){
				this.error = new ErrorMessage();
				error.message = obj.getString("Text");
			}

		} else if(json2 != null){
			if(json2.has("Text") && !json2.isNull("Text")){
				this.error = new ErrorMessage();
				error.message = json2.getString("Text");
			}

		}
		
		delegate.onAuthorizationError(error, statusCode);		
	}
}
