/*
 * Wraps the order endpoints. Three of its calls go through WebServiceManager with delegate-backed
 * parsers, while fetchOrders builds its own Volley string request. For that request,
 * WSManagerOrderApi$2 parses a successful reply and WSManagerOrderApi$1 reports a failure, and
 * both deliver to the same WSCompletionHandler. All calls are static, and the lazily created
 * singleton is passed to those two listeners only as a reference.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.access.webservice.s2g.handlers.CancelOrderParser;
import com.altario.access.webservice.s2g.handlers.OrderDetailsParser;
import com.altario.access.webservice.s2g.handlers.PutOrderParser;
import com.android.volley.Request;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerOrderApi {

    /**
     * Created on the first getInstance call, which fetchOrders also triggers when it builds its
     * listeners.
     */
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
     * Sends a POST with an empty body, passing null where createList passes a content type, and
     * PutOrderParser reports to the delegate.
     */
    public static void putOrder(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new PutOrderParser(orderDelegate));
        WebServiceManager.getInstance().post(url, args, methodType, null, "", handler);

    }

    /**
     * Issues an HTTP DELETE on the order URL, and CancelOrderParser interprets the reply.
     */
    public static void cancelOrder(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new CancelOrderParser(orderDelegate));
        WebServiceManager.getInstance().delete(url, args, methodType, handler);

    }

    /**
     * GET for one order's details, whose reply OrderDetailsParser reads.
     */
    public static void fetchOrderDetails(OrderDelegate orderDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new OrderDetailsParser(orderDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }

    /**
     * Fetches the user's orders with a GET; WSManagerOrderApi$2 groups them by status for the
     * completion handler and WSManagerOrderApi$1 hands it a failure.
     */
    public static void fetchOrders(String url, String args, String methodType, WSCompletionHandler completionHandler) {
        // The body is null for this GET, and headers come from
        // VolleyWebServiceManager.buildHeaders using args and methodType.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, url, null,
                VolleyWebServiceManager.buildHeaders(args, methodType, null),
                new WSManagerOrderApi$2(getInstance(), completionHandler),
                new WSManagerOrderApi$1(getInstance(), completionHandler));
        // The tag marks the request as GET_ORDERS within the Volley queue.
        request.setTag(WebServiceRequestEnum.GET_ORDERS);
        VolleyWebServiceManager.getInstance().enqueue(request);
    }
}
