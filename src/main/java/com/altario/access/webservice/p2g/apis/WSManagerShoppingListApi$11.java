/*
 * Success listener that hands the raw response body, cast to String, to the completion handler
 * with a null error; no parsing is done, so the caller receives the server's text as it arrived.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$11
            implements Response.Listener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$11(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
        {
        	super();
            this.api = api;
            completionHandler = completionhandler;
        }

        	@Override
        	public final void onResponse( Object obj )
        {
            // A body that is not a String fails this cast with ClassCastException.
            String s = (String)obj;
            completionHandler.onCompletion( s, null );
        }
    }
