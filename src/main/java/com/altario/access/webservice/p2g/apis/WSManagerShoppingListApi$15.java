/*
 * Success listener used by deleteProductItem: it ignores the response body and reports the
 * ProductItem it was built with back to the handler, with a null error, so the caller learns which
 * item the delete was for.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$15
            implements Response.Listener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;
        final ProductItem productItem;

        public WSManagerShoppingListApi$15(WSManagerShoppingListApi api, WSCompletionHandler completionhandler, 
                                           ProductItem productitem)
        {
        	   super();
            this.api = api;
            completionHandler = completionhandler;
            productItem = productitem;
        }

        	@Override
        	public final void onResponse( Object obj )
        {
            // The result is the same object the caller passed to deleteProductItem.
            completionHandler.onCompletion( productItem, null );
        }
    }
