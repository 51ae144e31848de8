/*
 * Failure listener that converts a VolleyError with VolleyWebServiceManager.parseError and calls
 * the handler with a null result and that error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$8
        implements com.android.volley.Response.ErrorListener
{

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$8(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.completionHandler = completionhandler;
    }

            @Override
            public final void onErrorResponse(VolleyError volleyerror)
    {
        // The handler is called once, with the converted error in the second position.
        completionHandler.onCompletion(null, VolleyWebServiceManager.parseError(volleyerror));
    }
	}
