/*
 * Issues product requests through WebServiceManager, pairing each with a parser that reports to
 * the caller's ProductDelegate. Three of the calls take an Object[] whose positions the method
 * unpacks into URL and extra data.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.ProductDelegate;
import com.altario.access.webservice.s2g.handlers.ProductDetailsParser;
import com.altario.access.webservice.s2g.handlers.ProductNutritionalParser;
import com.altario.access.webservice.s2g.handlers.ProductSuggestionsParser;
import com.altario.access.webservice.s2g.handlers.ProductsParser;

/**
 * S2g API wrapper class used to define and make calls to
 * the WebServiceManager class.
 */
public class WSManagerProductApi {


    private static WSManagerProductApi instance = null;

    public static WSManagerProductApi getInstance() {
        if (instance == null) {
            instance = new WSManagerProductApi();
        }
        return instance;
    }


    /**
     * GET for a product listing; url, args and methodType pass through unchanged.
     */
    public static void fetchProducts(ProductDelegate productDelegate, String url, String args, String methodType) {
        WSHandler handler = null;

        handler = new WSHandler(new ProductsParser(productDelegate));
        WebServiceManager.getInstance().get(url, args, methodType, handler);

    }

    /**
     * params[0] is used as the URL with all whitespace stripped by the \s regex, so "/p/12 34"
     * becomes "/p/1234". params[1] fills the third argument of get and authToken the second.
     */
    public static void fetchProductDetails(ProductDelegate productDelegate, Object[] params, String authToken) {

        WSHandler handler = null;
        handler = new WSHandler(new ProductDetailsParser(productDelegate));

        String modifiedProductId = params[0].toString().replaceAll("\\s", "");
        WebServiceManager.getInstance().get(modifiedProductId, authToken, params[1].toString(), handler);

    }

    public static void fetchProductNutritional(ProductDelegate productDelegate, Object[] params, String methodType, String authToken) {

        WSHandler handler = null;
        // params[1] must be a Product and params[0] a String, or the casts throw
        // ClassCastException; the Product is given to ProductNutritionalParser along with the
        // delegate.
        handler = new WSHandler(new ProductNutritionalParser(productDelegate, (Product)params[1]));
        WebServiceManager.getInstance().get((String)params[0], methodType, authToken, handler);

    }

    public static void fetchProductSuggestions(ProductDelegate productDelegate, Object[] params, String methodType, String authToken) {

        WSHandler handler = null;
        handler = new WSHandler(new ProductSuggestionsParser(productDelegate));
        // Uses params[0] as the URL; ProductSuggestionsParser reads the reply.
        WebServiceManager.getInstance().get(params[0].toString(), methodType, authToken, handler);

    }

}
