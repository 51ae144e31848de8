/*
 * Success listener for the orders request. It parses the JSON reply into Order objects, groups
 * them into lists keyed by status in an OrdersParser's ordersByKey map, and passes that map to the
 * completion handler. A JSON parse failure instead yields a null result with a new ErrorMessage.
 */
package com.altario.access.webservice.s2g.apis;

import com.android.volley.Response.Listener;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.handlers.OrdersParser;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WSManagerOrderApi$2 implements Listener<String>
{
    final WSManagerOrderApi                          api;
    final WSCompletionHandler completionHandler;

    public WSManagerOrderApi$2(WSManagerOrderApi wsmanagerorderapi,
            WSCompletionHandler wscompletionhandler)
    {
        api = wsmanagerorderapi;
        completionHandler = wscompletionhandler;
    }

    @Override
    public final void onResponse(String response)
    {
        // A fresh parser per response, so ordersByKey holds only this reply's orders.
        OrdersParser parser = new OrdersParser();
        try
        {
            // The branch is never taken. Its throw marks IOException as possible in the try block,
            // which Java requires before the catch clause below can compile.
            if (false)
            {
                throw (IOException) null;
            }
            WSCompletionHandler handler = this.completionHandler;
            JSONObject root = new JSONObject(response);
            // When "Orders" is absent or JSON null, the loop is skipped and the handler still
            // receives parser.ordersByKey with nothing added by this method.
            if (root.has("Orders") && !root.isNull("Orders"))
            {
                JSONArray orders = root.getJSONArray("Orders");
                for (int i = 0; i < orders.length(); i++)
                {
                    JSONObject orderJson = orders.getJSONObject(i);
                    Order order = new Order();
                    // Each field is copied only when present, so a missing key leaves that Order
                    // field at whatever the Order constructor set.
                    if (orderJson.has("OrderId"))
                    {
                        order.orderId = orderJson.getString("OrderId");
                    }
                    if (orderJson.has("Status"))
                    {
                        order.status = orderJson.getString("Status");
                    }
                    if (orderJson.has("DatePlaced"))
                    {
                        order.datePlaced = orderJson.getString("DatePlaced");
                    }
                    if (orderJson.has("ProductTotal"))
                    {
                        order.productTotal = orderJson.getString("ProductTotal");
                    }
                    if (orderJson.has("OrderTotal"))
                    {
                        order.orderTotal = orderJson.getString("OrderTotal");
                    }
                    if (orderJson.has("FulfillmentType"))
                    {
                        order.fulfillmentType = orderJson.getString("FulfillmentType");
                    }
                    if (orderJson.has("FulfillmentDateTime"))
                    {
                        // The pattern string is handed to DateFormatUtils.parseDate along with the
                        // raw value.
                        order.fulfillmentDateTime = DateFormatUtils.parseDate(orderJson.getString("FulfillmentDateTime"),
                                "yyyy-MM-dd'T'kk:mm:ss");
                    }
                    if (orderJson.has("Links") && !orderJson.isNull("Links"))
                    {
                        JSONArray linksJson = orderJson.getJSONArray("Links");
                        HashMap<String, String> links = new HashMap<>();
                        for (int j = 0; j < linksJson.length(); j++)
                        {
                            JSONObject link = linksJson.getJSONObject(j);
                            // Links missing either "Rel" or "Uri" are dropped. A repeated Rel
                            // overwrites the earlier entry, so
                            // [{"Rel":"self","Uri":"/a"},{"Rel":"self","Uri":"/b"}] ends as self →
                            // /b.
                            if (link.has("Rel") && link.has("Uri"))
                            {
                                links.put(link.getString("Rel"), link.getString("Uri"));
                            }
                        }
                        order.links = links;
                    }
                    // orders are grouped by their status
                    if (parser.ordersByKey.containsKey(order.status))
                    {
                        parser.ordersByKey.get(order.status).add(order);
                    }
                    else
                    {
                        ArrayList<Order> list = new ArrayList<>();
                        list.add(order);
                        parser.ordersByKey.put(order.status, list);
                    }
                }
            }
            // The orders are reported here; a JSONException is printed and reported to the
            // handler as an error.
            handler.onCompletion(parser.ordersByKey, null);
        }
        catch (JSONException e)
        {
            // Orders parsed before the failure are not passed on; the handler gets only null and
            // an empty ErrorMessage.
            e.printStackTrace();
            completionHandler.onCompletion(null, new ErrorMessage());
        }
        catch (IOException e)
        {
            // This branch only prints the trace and never calls the completion handler.
            e.printStackTrace();
        }

        }
}
