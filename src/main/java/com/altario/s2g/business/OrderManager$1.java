/*
 * Completion handler that loadOrders gives to fetchOrders. An ErrorMessage goes to the delegate's
 * onError. Otherwise the result replaces manager.ordersByStatus before handleStoresRetrieveSuccess
 * is called, so the delegate already sees the new map.
 */
package com.altario.s2g.business;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.s2g.business.callbacks.OrdersGETDelegate;

import java.util.HashMap;

public class OrderManager$1
    implements WSCompletionHandler
{

    final OrderManager manager;
    final OrdersGETDelegate delegate;

    public OrderManager$1(OrderManager manager, OrdersGETDelegate delegate)
    {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onCompletion(Object obj, ErrorMessage errormessage)
    {
        if (errormessage != null)
        {
            delegate.onError(errormessage);
        } else
        {
            // An obj that is not a HashMap throws ClassCastException before the delegate is told.
            manager.ordersByStatus = (HashMap)obj;
            delegate.handleStoresRetrieveSuccess();
        }
    }
}
