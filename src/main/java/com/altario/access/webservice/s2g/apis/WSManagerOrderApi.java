package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.access.webservice.s2g.handlers.CancelOrderParser;
import com.altario.access.webservice.s2g.handlers.OrderDetailsParser;
import com.altario.access.webservice.s2g.handlers.PutOrderParser;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerOrderApi {

    private static WSManagerOrderApi instance = null;

    public static WSManagerOrderApi getInstance() {
        if (instance == null) {
            instance = new WSManagerOrderApi();
        }
        return instance;
    }

    private WSManagerOrderApi() {

    }


    /**
     * The order is placed with a POST that carries an empty body and no content type.
     */
    public static void putOrder(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new PutOrderParser(orderDelegate));
        WebServiceManager.getInstance().post(url, args, methodType, null, "", handler);

    }

    /**
     * Cancellation is a DELETE on the given URL, and CancelOrderParser reports the outcome.
     */
    public static void cancelOrder(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new CancelOrderParser(orderDelegate));
        WebServiceManager.getInstance().delete(url, args, methodType, handler);

    }

    /**
     * Fetches a single order's details with a GET.
     */
    public static void fetchOrderDetails(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new OrderDetailsParser(orderDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }
}
