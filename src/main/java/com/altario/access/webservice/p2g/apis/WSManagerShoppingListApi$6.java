/*
 * Failure listener that converts the VolleyError with parseError and calls the handler with that
 * error and a null result.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$6 implements Response.ErrorListener {

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler handler;

        public WSManagerShoppingListApi$6(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.handler = completionhandler;
    }

            @Override
            public final void onErrorResponse(VolleyError volleyerror)
    {
        // Any result is discarded on this path; the handler receives only the converted error.
        handler.onCompletion(null, VolleyWebServiceManager.parseError(volleyerror));
    }
	}
