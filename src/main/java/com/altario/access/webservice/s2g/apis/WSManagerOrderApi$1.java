/*
 * Error listener for the orders request, which reports a failed request to the completion handler
 * as a null result plus the error produced by VolleyWebServiceManager.parseError.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.VolleyError;
import com.altario.access.webservice.VolleyErrorHandler;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;

public class WSManagerOrderApi$1 extends VolleyErrorHandler
{
    /**
     * Held as passed in; onError reads only completionHandler.
     */
    final WSManagerOrderApi                          api;
    final WSCompletionHandler completionHandler;

    public WSManagerOrderApi$1(WSManagerOrderApi wsmanagerorderapi,
            WSCompletionHandler wscompletionhandler)
    {
        super();
        api = wsmanagerorderapi;
        completionHandler = wscompletionhandler;
    }

    @Override
    public final void onError(VolleyError volleyerror)
    {
        // A null first argument tells the handler no orders were parsed; the second argument
        // carries the parsed failure.
        completionHandler.onCompletion(null, VolleyWebServiceManager.parseError(volleyerror));
    }
}
