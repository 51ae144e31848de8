/*
 * Builds request bodies and response handlers for the checkout flow and hands each request to the
 * shared WebServiceManager. Every method wraps a parser that holds the caller's CheckoutDelegate
 * in a WSHandler, so the reply reaches the delegate through that parser. Bodies are assembled as
 * JSON text with StringBuilder, and string values pass through jsonEscape first. All methods are
 * static and keep no state between calls, so the lazily created singleton carries no data.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CheckoutDelegate;
import com.altario.access.webservice.s2g.handlers.BillingAddressParser;
import com.altario.access.webservice.s2g.handlers.CheckoutParser;
import com.altario.access.webservice.s2g.handlers.CreateListParser;
import com.altario.access.webservice.s2g.handlers.DeliveryAddressParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentDatesParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentOptionsParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentPutTimeParser;
import com.altario.access.webservice.s2g.handlers.FulfillmentTimesParser;
import com.altario.access.webservice.s2g.handlers.PopulateListParser;
import com.altario.access.webservice.s2g.handlers.PutCheckoutParser;
import com.altario.util.DataUtils;

import org.json.JSONObject;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerCheckoutApi {

    /**
     * Stays null until the first getInstance call creates the one instance that later calls reuse.
     */
    private static WSManagerCheckoutApi instance = null;

    public static WSManagerCheckoutApi getInstance() {
        if (instance == null) {
            instance = new WSManagerCheckoutApi();
        }
        return instance;
    }

    private WSManagerCheckoutApi() {

    }

    /**
     * Escapes a value for use inside a JSON string literal. JSONObject.quote returns the escaped
     * text wrapped in double quotes, and the substring strips those two quotes so the callers can
     * supply their own. For example, a"b quotes to "a\"b" and comes back as a\"b. String.valueOf
     * turns a null value into the four letters null, so a null field is sent as that text rather
     * than as JSON null.
     */
    private static String jsonEscape(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }


    /**
     * Plain GET whose reply CheckoutParser reports to the delegate; url, args and methodType go to
     * WebServiceManager unchanged.
     */
    public static void fetchCheckout(CheckoutDelegate checkoutDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new CheckoutParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }

    /**
     * The timeslot id is appended as a bare JSON number, and the fulfillment type is escaped and
     * quoted. With id 42 and type Pickup the body is {"TimeslotId" : 42,"FulfillmentType" :
     * "Pickup"}.
     */
    public static void putFulfillmentTime(CheckoutDelegate checkoutDelegate, String url, String args, String methodType, long timeSlotId, String fulfillmentType) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        jsonData.append("{\"TimeslotId\" : ").append(timeSlotId).append(",\"FulfillmentType\" : \"")
            .append(jsonEscape(fulfillmentType)).append("\"}");

        handler = new WSHandler(new FulfillmentPutTimeParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, args, null, methodType, jsonData.toString(), handler);
    }


    /**
     * Wraps the delivery address in an "Address" object, and places optional "Instructions" beside
     * it at the top level.
     */
    public static void putDeliveryAddress(CheckoutDelegate checkoutDelegate, String url, String args,
                                          String methodType, Address deliveryAddress) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        jsonData.append("{\"Address\" : {\"FirstName\" : \"").append(jsonEscape(deliveryAddress.firstName)).append("\", \"LastName\" : \"")
                .append(jsonEscape(deliveryAddress.lastName)).append("\",\"Phone1\" : { \"Number\": \"").append(jsonEscape(deliveryAddress.phone1))
                .append("\",\"IsMobile\" :").append(Boolean.toString(deliveryAddress.phone1IsMobile)).append("},");

        // The Phone2 object is sent only when DataUtils.isEmpty does not report phone2 as empty;
        // its trailing comma keeps the Line1 field valid JSON either way.
        if (!DataUtils.isEmpty(deliveryAddress.phone2)) {
            jsonData.append("\"Phone2\" : { \"Number\": \"").append(jsonEscape(deliveryAddress.phone2))
                    .append("\",\"IsMobile\" :").append(Boolean.toString(deliveryAddress.phone2IsMobile)).append("},");
        }

        jsonData.append("\"Line1\" : \"").append(jsonEscape(deliveryAddress.street1)).append("\",\"Line2\" : \"").append(jsonEscape(deliveryAddress.street2)).append("\", \"City\" : \"")
                .append(jsonEscape(deliveryAddress.city)).append("\",");

        // "State" is included only when the region is not empty, so its trailing comma sits just
        // before "Zip".
        if(!DataUtils.isEmpty(deliveryAddress.region)) {
            jsonData.append("\"State\" : \"").append(jsonEscape(deliveryAddress.region)).append("\",");
        }

        // The closing brace here ends the inner Address object, not the whole body.
        jsonData.append("\"Zip\" : \"").append(jsonEscape(deliveryAddress.postalCode)).append("\"}");

        // This checks only for null, so an empty instructions string is still sent as
        // "Instructions" : "".
        if(deliveryAddress.instructions != null) {
            jsonData.append(",\"Instructions\" : \"").append(jsonEscape(deliveryAddress.instructions)).append("\"");
        }

        // Closes the outer object that holds Address and any Instructions.
        jsonData.append("}");

        handler = new WSHandler(new DeliveryAddressParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, args, null, methodType, jsonData.toString(), handler);
    }

    /**
     * productArray is inserted without escaping or quoting, so the caller must pass valid JSON
     * array text such as [{...},{...}] for the "Items" body to parse.
     */
    public static void populateList(CheckoutDelegate checkoutDelegate, String url, String args,
                                          String methodType, String productArray) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        jsonData.append("{\"Items\" : ").append(productArray).append("}");

        handler = new WSHandler(new PopulateListParser(checkoutDelegate));
        WebServiceManager.getInstance().post(url, args, null, methodType, jsonData.toString(), handler);
    }

    /**
     * POSTs {"Name" : "<escaped name>"}; unlike populateList, methodType and contentType fill the
     * third and fourth arguments of post.
     */
    public static void createList(CheckoutDelegate checkoutDelegate, String url, String args,
                                    String methodType, String contentType, String listName) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        jsonData.append("{\"Name\" : \"").append(jsonEscape(listName)).append("\"}");

        handler = new WSHandler(new CreateListParser(checkoutDelegate));
        WebServiceManager.getInstance().post(url, args, methodType, contentType, jsonData.toString(), handler);
    }

    /**
     * params[0] is used as the request URL, so an empty array throws
     * ArrayIndexOutOfBoundsException before any request is made.
     */
    public static void fetchFulfillmentOptions(CheckoutDelegate checkoutDelegate, Object[] params, String methodType, String authToken) {
        WSHandler handler = null;

        handler = new WSHandler(new FulfillmentOptionsParser(checkoutDelegate));
        WebServiceManager.getInstance().get(params[0].toString(), methodType, authToken, handler);
    }


    /**
     * PUT with an empty string as the body; the effect depends on the URL and arguments alone.
     */
    public static void putCheckout(CheckoutDelegate checkoutDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new PutCheckoutParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, args, null, methodType, "", handler);
    }


    /**
     * Sends the same fields as putDeliveryAddress, but as a flat object with no "Address" wrapper
     * and no "Instructions".
     */
    public static void putBillingAddress(CheckoutDelegate checkoutDelegate, String url, String args,
                                          String methodType, Address deliveryAddress) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        jsonData.append("{\"FirstName\" : \"").append(jsonEscape(deliveryAddress.firstName)).append("\", \"LastName\" : \"")
                .append(jsonEscape(deliveryAddress.lastName)).append("\",\"Phone1\" : { \"Number\": \"").append(jsonEscape(deliveryAddress.phone1))
                .append("\",\"IsMobile\" :").append(Boolean.toString(deliveryAddress.phone1IsMobile)).append("},");

        if (!DataUtils.isEmpty(deliveryAddress.phone2)) {
            jsonData.append("\"Phone2\" : { \"Number\": \"").append(jsonEscape(deliveryAddress.phone2))
                    .append("\",\"IsMobile\" :").append(Boolean.toString(deliveryAddress.phone2IsMobile)).append("},");
        }

        jsonData.append("\"Line1\" : \"").append(jsonEscape(deliveryAddress.street1)).append("\",\"Line2\" : \"").append(jsonEscape(deliveryAddress.street2)).append("\", \"City\" : \"")
                .append(jsonEscape(deliveryAddress.city)).append("\",");

        if(!DataUtils.isEmpty(deliveryAddress.region)) {
            jsonData.append("\"State\" : \"").append(jsonEscape(deliveryAddress.region)).append("\",");
        }

        // This brace closes the whole billing body, because no wrapper object was opened.
        jsonData.append("\"Zip\" : \"").append(jsonEscape(deliveryAddress.postalCode)).append("\"}");


        handler = new WSHandler(new BillingAddressParser(checkoutDelegate));
        WebServiceManager.getInstance().put(url, args, null, methodType, jsonData.toString(), handler);
    }


    /**
     * Same URL handling as fetchFulfillmentOptions, with FulfillmentParser reading the reply.
     */
    public static void fetchFulfillment(CheckoutDelegate checkoutDelegate, Object[] params, String methodType, String authToken) {
        WSHandler handler = null;

        handler = new WSHandler(new FulfillmentParser(checkoutDelegate));
        WebServiceManager.getInstance().get(params[0].toString(), methodType, authToken, handler);
    }

    /**
     * GET for the available fulfillment dates; the times for a chosen date come from
     * fetchFulfillmentTimes below.
     */
    public static void fetchFulfillmentDates(CheckoutDelegate checkoutDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new FulfillmentDatesParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);
    }

    public static void fetchFulfillmentTimes(CheckoutDelegate checkoutDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new FulfillmentTimesParser(checkoutDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);
    }

}
