/*
 * Success listener for the coupons list. A blank string response yields an empty list, and any
 * other response is parsed by CouponsListParser.parseCoupons. Either way the completion handler
 * gets a null error.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.CouponsListParser;
import com.altario.util.DataUtils;

import java.util.ArrayList;

public class WSManagerCouponsApi$1 implements Response.Listener {
    final WSManagerCouponsApi api;
    final WSCompletionHandler handler;

    public WSManagerCouponsApi$1(WSManagerCouponsApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object o) {
        String response = (String) o;
        // Checked first so the parser never sees a blank body. The caller receives an empty
        // ArrayList rather than null for an empty response.
        if (DataUtils.isBlank(response)) {
            this.handler.onCompletion(new ArrayList<>(), null);
        } else {
            this.handler.onCompletion(CouponsListParser.parseCoupons(response), null);
        }
    }
}
