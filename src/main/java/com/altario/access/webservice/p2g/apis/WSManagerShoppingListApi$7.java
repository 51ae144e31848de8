/*
 * Success listener that parses the response string with SynchronizedListParser.parseItems and
 * passes the parsed items to the completion handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.SynchronizedListParser;

public class WSManagerShoppingListApi$7
        implements Response.Listener
{

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$7(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.completionHandler = completionhandler;
    }

            @Override
            public final void onResponse(Object obj2)
    {
        // The response object must be a String, or this cast throws ClassCastException.
        String s = (String)obj2;
        completionHandler.onCompletion(SynchronizedListParser.parseItems(s), null);
    }
}
