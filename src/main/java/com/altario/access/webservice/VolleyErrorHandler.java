package com.altario.access.webservice;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.UnauthorizedException;
import com.altario.CircularData.s2g.data.WSConstants;
import com.altario.util.DataUtils;

import java.lang.ref.WeakReference;

/**
 * Volley error listener that tries to recover authorization before handing errors to a subclass.
 * An unauthorized failure with no HTTP reply, or a 401, fetches a new token for the request in
 * requestRef. A 403 stores that request as the manager's pendingRequest and broadcasts an
 * authentication request. Everything else goes to onError.
 */
public abstract class VolleyErrorHandler implements ErrorListener {
	public WeakReference<Request> requestRef;
	/**
	 * Limits token refetches on 401 to one per handler: the first 401 refetches, and a second one
	 * on the same handler reaches onError. The no-reply unauthorized path does not set it.
	 */
	private boolean tokenRefetched;
	
	@Override
	public final void onErrorResponse(VolleyError error) {
		if (error.networkResponse == null)
		{
			if (error.getCause() instanceof UnauthorizedException){
				VolleyWebServiceManager.getInstance().fetchAuthorizationToken(requestRef.get());
			} else {
				onError(error);
			}
		} else {
			switch (error.networkResponse.statusCode) {
				case 401:
					if (tokenRefetched) {
						onError(error);
					} else {
						tokenRefetched = true;
						VolleyWebServiceManager.getInstance().fetchAuthorizationToken(requestRef.get());
					}
					break;
				case 403:
					VolleyWebServiceManager.getInstance().pendingRequest = requestRef.get();
				    Intent intent = new Intent(WSConstants.AUTHENTICATION_REQUEST_ACTION);
				    DataUtils.getAppContext().sendBroadcast(intent);
					break;
				default:
					onError(error);
					break;
				}
		}
	}
	
	public abstract void onError(VolleyError error);
}
