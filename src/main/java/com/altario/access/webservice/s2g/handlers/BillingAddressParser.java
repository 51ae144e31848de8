package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.CheckoutDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * This subclass of MainJSONParser is responsible for handling responses
 * dealing with the billing address.
 * 
 */
public class BillingAddressParser extends MainJSONParser
{

	/**
	 * Every outcome for this request goes to onTimeError, whether it succeeded or failed.
	 */
	private CheckoutDelegate checkoutDelegate;

	public BillingAddressParser(CheckoutDelegate checkoutDelegate)
	{
		super(checkoutDelegate);
		this.checkoutDelegate = checkoutDelegate;
	}

	/**
	 * This method merely calls the onTimeError method of the assigned
	 * CheckoutDelegate without an error.
	 */

	@Override
	public final void onFinished()
	{
		checkoutDelegate.onTimeError(null, statusCode);
	}

	/**
	 * The onTimeError method receives the error, if any, and the status code.
	 */
	@Override
	public final void parseResponse(HttpResponse httpResponse) throws IOException, JSONException
	{
		// This sets statusCode and error before the callback below reads them.
		super.parseResponse(httpResponse);

		// On 204 error is passed through as the superclass left it.
		if (statusCode != 403)
			checkoutDelegate.onTimeError(error, statusCode);

	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException
	{
		super.onResponse(response);

		if (statusCode == 204)
		{
			// A JSONException from the superclass's parsing ends in onFinished.
			try
			{
				parseResponse(response);
			}
			catch (JSONException e)
			{
				onFinished();
				e.printStackTrace();
			}

		}
		else if (statusCode == 400 || statusCode == 404 || statusCode == 500)
		{
			try
			{
				parseResponse(response);
			}
			catch (JSONException e)
			{
				onFinished();
				e.printStackTrace();
			}
		}
		else if (statusCode != 403)
			checkoutDelegate.onTimeError(null, statusCode);
	}

}
