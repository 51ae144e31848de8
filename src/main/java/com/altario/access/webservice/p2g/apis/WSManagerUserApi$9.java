/*
 * Volley success callback for the e-mail campaigns request.
 */
package com.altario.access.webservice.p2g.apis;

import com.android.volley.Response;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.p2g.handlers.EmailCampaignsParser;

/**
 * Success listener of the e-mail campaigns request: the campaigns read from the XML answer.
 */
public class WSManagerUserApi$9 implements Response.Listener {
    final WSManagerUserApi api;
    final WSCompletionHandler handler;

    public WSManagerUserApi$9(WSManagerUserApi api, WSCompletionHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    @Override
    public final void onResponse(Object response) {
        // The cast requires a string response; a parse exception is not caught here.
        this.handler.onCompletion(EmailCampaignsParser.parseCampaigns((String) response), null);
    }
}
