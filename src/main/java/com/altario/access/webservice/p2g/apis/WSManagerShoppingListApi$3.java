/*
 * Parses a successful string response with ShoppingListDataParser.parseShoppingLists and passes
 * the parsed value to the completion handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ShoppingListDataParser;

public class WSManagerShoppingListApi$3 implements Response.Listener {

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler handler;

        public WSManagerShoppingListApi$3(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.handler = completionhandler;
    }

            @Override
            public final void onResponse(Object obj)
    {
        // The body must arrive as a String, otherwise this cast throws ClassCastException.
        String s = (String)obj;
        handler.onCompletion( ShoppingListDataParser.parseShoppingLists( s ), null );
    }
}
