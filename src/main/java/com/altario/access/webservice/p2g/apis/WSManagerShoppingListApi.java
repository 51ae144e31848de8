/*
 * Singleton gateway to the shopping-list web service, holding the app's shared preferences.
 * buildSyncXml serialises ProductItems into a SyncList XML document, choosing each item's action
 * and fields from its stockCount. deleteProductItem builds a DELETE URL from configuration, the
 * user and list ids stored in preferences, and the item's upc, attaches the delete success and
 * failure listeners, tags the request and enqueues it. Each numbered callback class keeps a
 * reference back to this object alongside its handler.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.CircularData.p2g.data.ProductItem;
import com.altario.access.webservice.VolleyStringRequest;
import com.altario.access.webservice.VolleyWebServiceManager;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.WebServiceRequestEnum;
import com.altario.util.DataUtils;
import com.altario.util.DateFormatUtils;

import java.util.List;

/**
 * Webservice apis list for shopping list
 */
public final class WSManagerShoppingListApi{
    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static WSManagerShoppingListApi instance;
    /**
     * Read when the singleton is constructed; deleteProductItem looks up UserGuid and
     * ShoppingListId here on each call.
     */
    public final SharedPreferences preferences = DataUtils.getAppPreferences();

    public static WSManagerShoppingListApi getInstance() {
        if (instance == null) {
            instance = new WSManagerShoppingListApi();
        }
        return instance;
    }

    /**
     * Returns the StringBuilder rather than a String so callers can keep appending. stockCount 1
     * writes a Delete entry, 2 an Update and 3 an Add. Only Name is wrapped in CDATA; every other
     * field is appended without escaping. For example, a stockCount 3 item with source "Circular"
     * gets Name, Quantity, Source, DateModified, Action Add, CategoryId, ClientId and then
     * CircularItemId from getProductId.
     */
    public static StringBuilder buildSyncXml(final List<ProductItem> itemsList) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<SyncList>");
        xml.append("<Items>");
        // An empty list still yields a complete document with an empty Items element.
        for (ProductItem item : itemsList) {
            xml.append("<Item>");
            // Delete
            if (item.stockCount == 1) {
                // A delete carries only identifiers and the modification time: ClientId, the
                // server id from upc, and DateModified.
                xml.append("<ClientId>").append(item.getClientId()).append("</ClientId>");
                xml.append("<ListItemId>").append(item.upc).append("</ListItemId>");
                // The pattern gives month/day/year and a 12-hour clock with an AM/PM marker.
                xml.append("<DateModified>").append(DateFormatUtils.formatDate(item.expirationDate, "MM/dd/yyyy hh:mm:ss a")).append("</DateModified>");
                xml.append("<Action>Delete</Action>");
                // Update
            } else if (item.stockCount == 2) {
                // An update identifies the item by upc and resends every editable field.
                xml.append("<ListItemId>").append(item.upc).append("</ListItemId>");
                xml.append("<Name><![CDATA[").append(item.getName()).append("]]></Name>");
                xml.append("<Quantity>").append(item.quantity).append("</Quantity>");
                xml.append("<Source>").append(item.getSource()).append("</Source>");
                xml.append("<DateModified>").append(DateFormatUtils.formatDate(item.expirationDate, "MM/dd/yyyy hh:mm:ss a")).append("</DateModified>");
                xml.append("<Action>Update</Action>");
                xml.append("<CategoryId>").append(item.getCategoryId()).append("</CategoryId>");
                xml.append("<ClientId>").append(item.getClientId()).append("</ClientId>");


                // Insert
            } else if (item.stockCount == 3) {
                // No ListItemId is written for an add, because upc is sent only for Delete and
                // Update entries.
                xml.append("<Name><![CDATA[").append(item.getName()).append("]]></Name>");
                xml.append("<Quantity>").append(item.quantity).append("</Quantity>");
                xml.append("<Source>").append(item.getSource()).append("</Source>");
                xml.append("<DateModified>").append(DateFormatUtils.formatDate(item.expirationDate, "MM/dd/yyyy hh:mm:ss a")).append("</DateModified>");
                xml.append("<Action>Add</Action>");
                xml.append("<CategoryId>").append(item.getCategoryId()).append("</CategoryId>");
                xml.append("<ClientId>").append(item.getClientId()).append("</ClientId>");

                // Case-sensitive exact matches; a source matching neither string gets no product
                // id element, and a null source throws NullPointerException.
                if (item.getSource().equals("Circular")) {
                    xml.append("<CircularItemId>").append(item.getProductId()).append("</CircularItemId>");
                }
                if (item.getSource().equals("ShoppingApp")) {
                    xml.append("<ProductItemId>").append(item.getProductId()).append("</ProductItemId>");
                }
            } else {
                // Items in any other state are only written out for recipes
                if (item.getSource().equals("Recipe")) {

                    // Here ListItemId carries getClientId(), not upc.
                    xml.append("<ListItemId>").append(item.getClientId()).append("</ListItemId>");
                    xml.append("<ClientId>").append(item.getClientId()).append("</ClientId>");
                    xml.append("<Name><![CDATA[").append(item.getName()).append("]]></Name>");
                    xml.append("<Quantity>").append(item.quantity).append("</Quantity>");
                    xml.append("<Source>").append(item.getSource()).append("</Source>");
                    xml.append("<DateModified>").append(DateFormatUtils.formatDate(item.expirationDate, "MM/dd/yyyy hh:mm:ss a")).append("</DateModified>");
                    if (item.stockCount == 1) {
                        xml.append("<Action>Delete</Action>");
                    } else if (item.stockCount == 2) {
                        xml.append("<Action>Update</Action>");
                    } else if (item.stockCount == 3) {
                        xml.append("<Action>Add</Action>");
                    }
                }
            }
            // Every item is closed, so a non-Recipe item whose stockCount is not 1, 2 or 3
            // produces an empty Item element.
            xml.append("</Item>");
        }
        xml.append("</Items>");
        xml.append("</SyncList>");
        return xml;
    }

    /**
     * DELETEs one item of the current list; the item's server id is held in upc. The handler
     * gets the item back on success and on failure.
     */
    public final void deleteProductItem(ProductItem product, WSCompletionHandler completionHandler) {
        // Produces ShoppingListsServiceURL + "user/" + UserGuid + "/list/" + ShoppingListId +
        // "/items/" + upc; a missing preference leaves an empty segment such as "user//list/", and
        // the configured base URL must end with a slash.
        StringBuilder url = new StringBuilder(ConfigurationManager.getInstance().getValue("ShoppingListsServiceURL"))
                .append("user/").append(this.preferences.getString("UserGuid", "")).append("/list/")
                .append(this.preferences.getString("ShoppingListId", "")).append("/items/").append(product.upc);
        // The null argument is the request body; the headers carry ShoppingListApiKey, and both
        // listeners receive product so the handler gets the item back either way.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.DELETE, url.toString(), null,
                VolleyWebServiceManager.buildHeaders(ConfigurationManager.getInstance().getApiKey("ShoppingListApiKey"), null, null),
                new WSManagerShoppingListApi$15(this, completionHandler, product),
                new WSManagerShoppingListApi$16(this, completionHandler, product));
        // The tag groups delete requests so Volley can cancel them together with cancelAll(tag).
        request.setTag(WebServiceRequestEnum.DELETE_PRODUCT);
        // Enqueueing makes the call asynchronous: this method returns before either listener runs.
        VolleyWebServiceManager.getInstance().enqueue(request);
    }

}
