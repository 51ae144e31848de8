package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.AuthorizationDelegate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling all responses
 * dealing with the authorization process.
 */
public class AuthorizationParser extends MainJSONParser
{

	/**
	 * Receives every outcome. The no-argument constructor leaves this null, so any callback below
	 * would then throw NullPointerException.
	 */
	private AuthorizationDelegate delegate;
	/**
	 * Passed unchanged to every onAuthorized call. Only the delegate constructor sets them, and
	 * always to false.
	 */
	private boolean isSecure, isPersistent, isAnonymous;

	public AuthorizationParser(AuthorizationDelegate delegate)
	{
		super(delegate);
		this.delegate = delegate;
		isSecure = false;
		isPersistent = false;
		isAnonymous = false;
	}

	// Creates a parser without a delegate.
	public AuthorizationParser()
	{
		super(null);
	}

	/**
	 * Parses the authorization token and secret.
	 * 
	 * @param json
	 * A JSONObject containing the authorization response.
	 * @return A Map<String, String> of the authorization tokens and secrets.
	 * @throws JSONException
	 */
	public static Map<String, String> parseTokens(JSONObject json) throws JSONException
	{
		// Never returns null. An object with neither key yields an empty map, and a present key is
		// copied under its renamed key.
		Map<String, String> tokens = null;
		tokens = new HashMap<String, String>();

		if (json.has("Token"))
			tokens.put("authorization_token", json.getString("Token"));

		if (json.has("Secret"))
			tokens.put("authorization_secret", json.getString("Secret"));

		return tokens;
	}

	/**
	 * This method merely calls the onAuthorized method of the assigned
	 * AuthorizationDelegate. When an exception has occurred, it should be
	 * assumed that it was not possible to obtain authorization tokens.
	 */
	@Override
	public final void onFinished()
	{
		// Reports no tokens and no error, only the status code, so the delegate can tell this
		// apart from a parsed 201.
		delegate.onAuthorized(null, isSecure, isPersistent, isAnonymous, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse)
	{
		try
		{
			// This sets statusCode, which every branch below reads, so it must run first.
			super.onResponse(httpResponse); // Pass handling to superclass

			// 201 means it was successfully authorized. There should be tokens.
			if (statusCode == 201)
			{
				// The body is only read and parsed on 201. Malformed JSON throws JSONException,
				// which is rethrown unchecked.
				String jsonString = readStream(httpResponse.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);
				delegate.onAuthorized(parseTokens(json), isSecure, isPersistent, isAnonymous,
						null, statusCode);
			}
			else if (statusCode != 403) // A 403 is not reported here.
				delegate.onAuthorized(null, isSecure, isPersistent, isAnonymous, error,
						statusCode);

		}
		catch (Throwable thrown)
		{
			// Rethrows without wrapping, so callers can still catch the original checked type such
			// as JSONException.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException
	{
		super.onResponse(response);

		// 201 means it was successfully authorized. There should be tokens.
		if (statusCode == 201)
		{
			// A JSONException from parseResponse is logged here, and the delegate hears of the
			// failure through onFinished with no status.
			try
			{
				// Lets the catch below compile; parseResponse throws JSONException undeclared.
				if (false)
				{
					throw (JSONException) null;
				}
				parseResponse(response);
			}
			catch (JSONException e)
			{
				statusCode = -1;
				onFinished();
				e.printStackTrace();
			}
		}
		// 400, 404 and 500 are parsed as well.
		else if (statusCode == 400 || statusCode == 404 || statusCode == 500)
		{
			// A parse failure here notifies the delegate through onFinished.
			try
			{
				if (false)
				{
					throw (JSONException) null;
				}
				parseResponse(response);
			}
			catch (JSONException e)
			{
				onFinished();
				e.printStackTrace();
			}
		}
		// If you get a status code that we didn't plan for, make sure there's
		// at least a response.
		else if (statusCode != 403)
		{
			// Any other status except 403 still gets one callback, with null tokens and no error.
			delegate.onAuthorized(null, isSecure, isPersistent, isAnonymous, null, statusCode);
		}

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased at runtime, so the original Throwable propagates as-is.
		throw (T) thrown;
	}
}
