/*
 * Error counterpart of the item request that also carries a RequestFuture: the handler receives
 * the stored ProductItem together with the error from parseError, and the future is then completed
 * through onResponse with the error's message, so a waiter gets an ordinary result rather than an
 * exception.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$14
            implements Response.ErrorListener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;
        final ProductItem productItem;
        final RequestFuture requestFuture;

        public WSManagerShoppingListApi$14(WSManagerShoppingListApi api, WSCompletionHandler completionhandler,
                                           ProductItem productitem, RequestFuture requestfuture)
        {
        	super();
            this.api = api;
            completionHandler = completionhandler;
            productItem = productitem;
            requestFuture = requestfuture;
        }

        	@Override
        	public final void onErrorResponse( VolleyError error )
        {
            completionHandler.onCompletion(productItem, VolleyWebServiceManager.parseError(error));
            // The waiting thread sees the message text, or null when the VolleyError carries no
            // message.
            requestFuture.onResponse(error.getMessage());
        }
    }
