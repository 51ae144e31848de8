/*
 * Failure listener paired with the add-item success listener: the handler receives the item with
 * parseError's error, and the RequestFuture is then completed with the error message so a blocked
 * caller wakes without an exception.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$18
            implements com.android.volley.Response.ErrorListener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;
        final ProductItem item;
        final RequestFuture requestFuture;

        public WSManagerShoppingListApi$18(WSManagerShoppingListApi api, WSCompletionHandler completionhandler,
                                           ProductItem productitem, RequestFuture requestfuture)
        {
        	super();
            this.api = api;
            completionHandler = completionhandler;
            item = productitem;
            requestFuture = requestfuture;
        }

        	@Override
        	public final void onErrorResponse( VolleyError error)
        {
            // upc keeps the value it had before the request, since only the success path rewrites
            // it.
            completionHandler.onCompletion(item, VolleyWebServiceManager.parseError(error));
            // The future's value here is the message text, or null when the error has none.
            requestFuture.onResponse(error.getMessage());
        }
    }
