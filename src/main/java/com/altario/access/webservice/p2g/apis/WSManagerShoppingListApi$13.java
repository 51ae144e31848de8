/*
 * Success listener for a request that has both an asynchronous handler and a Volley RequestFuture:
 * it reports the stored ProductItem, not the body, to the handler with a null error, then
 * completes the future with the body string so a thread waiting on it can resume.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$13
            implements Response.Listener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;
        final ProductItem productItem;
        final RequestFuture requestFuture;

        public WSManagerShoppingListApi$13(WSManagerShoppingListApi api, WSCompletionHandler completionhandler,
                                           ProductItem productitem, RequestFuture requestfuture)
        {
        	 super();
            this.api = api;
            completionHandler = completionhandler;
            productItem = productitem;
            requestFuture = requestfuture;
        }

        	@Override
        	public final void onResponse(Object obj)
        {
            String s = (String)obj;
            // The handler runs before the future is completed, so a thread blocked on the future's
            // get() only continues after onCompletion has returned.
            completionHandler.onCompletion(productItem, null);
            requestFuture.onResponse(s);
        }
    }
