/*
 * Error half of a request's callback pair: the Volley failure is turned into the project's error
 * value by VolleyWebServiceManager.parseError and passed as the handler's second argument, with
 * null as the result.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$10
        implements com.android.volley.Response.ErrorListener
{

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$10(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.completionHandler = completionhandler;
    }

            @Override
            public final void onErrorResponse( VolleyError error )
    {
        // The result slot is null on this path, the reverse of the success listeners, which pass a
        // null error.
        completionHandler.onCompletion( null, VolleyWebServiceManager.parseError( error ) );
    }
	}
