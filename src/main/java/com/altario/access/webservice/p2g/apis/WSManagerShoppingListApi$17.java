/*
 * Success listener for an add-item request: the body is parsed by AddProductParser.getItemId, the
 * id is stored in the item's upc field, and the updated item is handed to the handler with a null
 * error before the body completes the RequestFuture.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.AddProductParser;

public class WSManagerShoppingListApi$17
            implements Response.Listener
    {

        final WSManagerShoppingListApi    api;
        final ProductItem item;
        final WSCompletionHandler completionHandler;
        final RequestFuture requestFuture;

        public WSManagerShoppingListApi$17(WSManagerShoppingListApi api, ProductItem productitem, WSCompletionHandler completionhandler,
                                           RequestFuture requestfuture)
        {
            super();
            this.api = api;
            item = productitem;
            completionHandler = completionhandler;
            requestFuture = requestfuture;
        }

        @Override
        public final void onResponse(Object obj)
        {
            String s = (String)obj;
            // This changes the caller's ProductItem in place; upc then holds the server id that
            // deleteProductItem appends to the item URL.
            item.upc = AddProductParser.getItemId(s);
            // upc is assigned before either callback, so the handler sees the new id and it is
            // already set when the future releases a waiting thread.
            completionHandler.onCompletion(item, null);
            requestFuture.onResponse(s);
        }
    }
