/*
 * Failure listener paired with the delete success listener in deleteProductItem: the handler gets
 * the same ProductItem as on success, but with the error from parseError as its second argument.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerShoppingListApi$16
            implements Response.ErrorListener
    {

        final WSManagerShoppingListApi    api;
        final WSCompletionHandler completionHandler;
        final ProductItem productItem;

        public WSManagerShoppingListApi$16(WSManagerShoppingListApi api, WSCompletionHandler completionhandler,
                                           ProductItem productitem)
        {
        	   super();
            this.api = api;
            completionHandler = completionhandler;
            productItem = productitem;
        }

        	@Override
        	public final void onErrorResponse(VolleyError volleyerror)
        {
            // The result is non-null on both paths, so a handler for deletes must test the error
            // argument, not the result, to tell failure from success.
            completionHandler.onCompletion(productItem, VolleyWebServiceManager.parseError(volleyerror));
        }
    }
