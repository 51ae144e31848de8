/*
 * Requests the services entry resource with a GET through WebServiceManager and passes the reply
 * to the caller's ServicesApiEntryDelegate via ServicesApiEntryParser.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;
import com.altario.access.webservice.s2g.handlers.ServicesApiEntryParser;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerServicesEntryApi {


    private static WSManagerServicesEntryApi instance = null;

    public static WSManagerServicesEntryApi getInstance() {
        if (instance == null) {
            instance = new WSManagerServicesEntryApi();
        }
        return instance;
    }


    /**
     * Passes url, args and methodType unchanged; the parser wrapped in WSHandler reports the
     * result to the delegate.
     */
    public static void fetchServicesEntry(ServicesApiEntryDelegate servicesApiEntryDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new ServicesApiEntryParser(servicesApiEntryDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }

}
