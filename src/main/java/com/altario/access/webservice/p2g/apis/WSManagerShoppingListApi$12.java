/*
 * Failure listener for a request whose caller needs no item back: parseError converts the
 * VolleyError, and the handler is called with a null result and that error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$12
            implements com.android.volley.Response.ErrorListener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$12(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
        {
        	 super();
            this.api = api;
            completionHandler = completionhandler;
        }

        	@Override
        	public final void onErrorResponse(VolleyError volleyerror)
        {
            // The handler is invoked exactly once per failure, with the converted error and no
            // result.
            completionHandler.onCompletion(null, VolleyWebServiceManager.parseError(volleyerror));
        }
    	}
