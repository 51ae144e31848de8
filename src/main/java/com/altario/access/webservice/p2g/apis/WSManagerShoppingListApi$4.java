/*
 * Error listener that passes the handler a null result and the error value built from the
 * VolleyError by VolleyWebServiceManager.parseError.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$4 implements Response.ErrorListener {

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler handler;

        public WSManagerShoppingListApi$4(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.handler = completionhandler;
    }

            @Override
            public final void onErrorResponse( VolleyError volleyerror )
    {
        // The VolleyError itself never reaches the handler; only parseError's conversion of it
        // does.
        handler.onCompletion( null, VolleyWebServiceManager.parseError( volleyerror ) );
    }
	}
