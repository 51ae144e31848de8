/*
 * Success listener that forwards the response body, cast to String and left unparsed, to the
 * completion handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$9 implements Response.Listener {

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler completionHandler;

        public WSManagerShoppingListApi$9(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.completionHandler = completionhandler;
    }

            @Override
            public final void onResponse(Object obj)
    {
        // A body of any other type throws ClassCastException at this cast.
        String s = (String)obj;
        completionHandler.onCompletion(s, null);
    }
}
