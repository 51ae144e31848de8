/*
 * Loads payment options and submits the chosen payment methods through WebServiceManager. Each
 * reply goes through a parser that reports to the caller's PaymentDelegate. The submit body is
 * JSON built by hand, with string values escaped by jsonEscape.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.PaymentMethods;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.PaymentDelegate;
import com.altario.access.webservice.s2g.handlers.PaymentParser;
import com.altario.access.webservice.s2g.handlers.PutPaymentParser;

import org.json.JSONObject;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerPaymentApi {


    /**
     * Lazily set by getInstance and reused afterwards; the static methods do not read it.
     */
    private static WSManagerPaymentApi instance = null;

    public static WSManagerPaymentApi getInstance() {
        if (instance == null) {
            instance = new WSManagerPaymentApi();
        }
        return instance;
    }

    /**
     * Same escaping as in the checkout wrapper: the result of JSONObject.quote minus its
     * surrounding quotes, and null becomes the text null.
     */
    private static String jsonEscape(Object value) {
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }


    public static void fetchPayment(PaymentDelegate paymentDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new PaymentParser(paymentDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }


    /**
     * Builds {"PromoCode": {...}, "PaymentMethods" :[...]}, or with no PromoCode when promoCode is
     * null. Each payment always has "Id", and adds callback URIs when isVendor is set,
     * "CardNumber" when requiresCardNumber is set, and "Amount" when requiresAmount is set.
     */
    public static void putPaymentMethods(PaymentDelegate paymentDelegate, String url, String args, String methodType, PaymentMethods paymentMethod) {
        WSHandler handler = null;
        StringBuilder jsonData = new StringBuilder();

        // Both branches open the top-level object. The promo branch also ends with a comma, ready
        // for "PaymentMethods".
        if(paymentMethod.promoCode != null) {
            jsonData.append("{\"PromoCode\": { \"Label\": \"").append(jsonEscape(paymentMethod.promoCode.code)).append("\", \"Description\": \"").append(jsonEscape(paymentMethod.promoCode.description))
                    .append("\", \"Value\": \"").append(jsonEscape(paymentMethod.promoCode.discount)).append("\"},");
        }
        else {
            jsonData.append("{");
        }

        jsonData.append("\"PaymentMethods\" :[");

        // The last payment closes with "}" and every other payment with "},", so no trailing comma
        // appears. Two payments with ids 7 and 9 and no flags give [{"Id" :7},{"Id" :9}], and an
        // empty list gives [].
        for(int i=0;i<paymentMethod.payments.size(); i++) {
            if(i == paymentMethod.payments.size()-1) {
                // Id and Amount are appended unquoted as raw values, so they appear as JSON
                // numbers or literals, not strings.
                jsonData.append("{\"Id\" :").append(paymentMethod.payments.get(i).id);
                if(paymentMethod.payments.get(i).isVendor) {
                    jsonData.append(",\"SuccessCallbackUri\": \"").append(jsonEscape(paymentMethod.payments.get(i).successCallbackUri)).append("\"");
                    jsonData.append(",\"CancelCallbackUri\": \"").append(jsonEscape(paymentMethod.payments.get(i).cancelCallbackUri)).append("\"");
                }
                if(paymentMethod.payments.get(i).requiresCardNumber) {
                    jsonData.append(",\"CardNumber\" : \"").append(jsonEscape(paymentMethod.payments.get(i).cardNumber)).append("\"");
                }
                if(paymentMethod.payments.get(i).requiresAmount) {
                    jsonData.append(",\"Amount\" : ").append(paymentMethod.payments.get(i).amount);
                }
                jsonData.append("}");
            }
            else {
                jsonData.append("{\"Id\" :").append(paymentMethod.payments.get(i).id);
                if(paymentMethod.payments.get(i).isVendor) {
                    jsonData.append(",\"SuccessCallbackUri\":\"").append(jsonEscape(paymentMethod.payments.get(i).successCallbackUri)).append("\"");
                    jsonData.append(",\"CancelCallbackUri\":\"").append(jsonEscape(paymentMethod.payments.get(i).cancelCallbackUri)).append("\"");
                }
                if(paymentMethod.payments.get(i).requiresCardNumber) {
                    jsonData.append(",\"CardNumber\" : \"").append(jsonEscape(paymentMethod.payments.get(i).cardNumber)).append("\"");
                }
                if(paymentMethod.payments.get(i).requiresAmount) {
                    jsonData.append(",\"Amount\" : ").append(paymentMethod.payments.get(i).amount);
                }
                jsonData.append("},");
            }
        }
        // Closes the array and the top-level object in both the promo and no-promo cases.
        jsonData.append("]}");
        handler = new WSHandler(new PutPaymentParser(paymentDelegate));
        WebServiceManager.getInstance().put(url, args, null, methodType, jsonData.toString(), handler);
    }

}
