/*
 * Issues the GET that loads the user's lists, routing the reply through MyListsParser to the
 * caller's MyListsDelegate via WSHandler and the shared WebServiceManager.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;
import com.altario.access.webservice.s2g.handlers.MyListsParser;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerMyListsApi {

    private static WSManagerMyListsApi instance = null;

    public static WSManagerMyListsApi getInstance() {
        if (instance == null) {
            instance = new WSManagerMyListsApi();
        }
        return instance;
    }

    private WSManagerMyListsApi() {

    }


    /**
     * Passes url, args and methodType to WebServiceManager unchanged, and MyListsParser reports
     * the outcome to myListDelegate.
     */
    public static void fetchMyLists(MyListsDelegate myListDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new MyListsParser(myListDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }

}
