/*
 * Turns a successful string response into shopping-list data: the body is cast to String, parsed
 * by ShoppingListDataParser.parseShoppingListData, and the parsed result goes to the completion
 * handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ShoppingListDataParser;

public class WSManagerShoppingListApi$1 implements Response.Listener {

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler handler;

        public WSManagerShoppingListApi$1(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	      super();
        this.api = api;
        this.handler = completionhandler;
    }

            @Override
            public final void onResponse(Object obj)
    {
        // The cast expects the request to deliver its body as a String; any other type throws
        // ClassCastException here.
        String s = (String)obj;
        handler.onCompletion( ShoppingListDataParser.parseShoppingListData( s ), null );
    }
}
