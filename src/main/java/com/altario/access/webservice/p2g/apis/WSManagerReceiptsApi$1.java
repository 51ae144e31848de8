/*
 * Volley error callback for the receipts-list request: it converts the VolleyError with
 * VolleyWebServiceManager.parseError and hands that to the stored completion handler with a null
 * result, so callers see the failure only through the second argument.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

class WSManagerReceiptsApi$1 extends VolleyErrorHandler
{
    final WSManagerReceiptsApi api;
    final WSCompletionHandler handler;

    WSManagerReceiptsApi$1(WSManagerReceiptsApi api, WSCompletionHandler handler)
    {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onError(VolleyError error)
    {
        this.handler.onCompletion(null, VolleyWebServiceManager.parseError(error));
    }
}
