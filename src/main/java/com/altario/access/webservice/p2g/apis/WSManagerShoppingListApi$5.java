/*
 * Extends VolleySuccessStringHandler with two steps: parseInBackground turns the response string
 * into a value with ShoppingListDOMParser.parseShoppingList, and onResult hands a value to the
 * completion handler with a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.VolleySuccessStringHandler;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.ShoppingListDOMParser;

public class WSManagerShoppingListApi$5 extends VolleySuccessStringHandler{

    final WSManagerShoppingListApi    api;
    final WSCompletionHandler handler;

        public WSManagerShoppingListApi$5(WSManagerShoppingListApi api, WSCompletionHandler completionhandler)
    {
    	super();
        this.api = api;
        this.handler = completionhandler;
    }

    @Override
    public final Object parseInBackground(String s)
    {
        // The parser's return value, whatever its type, is returned unchanged.
        return ShoppingListDOMParser.parseShoppingList( s );
    }

    @Override
    public final void onResult(Object obj)
    {
        // obj is forwarded as is, with no cast or check.
        handler.onCompletion( obj, null );
    }
}
