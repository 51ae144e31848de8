/*
 * Builds the ads product URL for a store and an acid value from configuration. It then sends a GET
 * for that URL through the shared WebServiceManager, passing the configured ad API key. The
 * response goes to a WSHandler that wraps an AdLandingPageProductsParser, which is built with the
 * caller's delegate.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.CircularConfiguration.ConfigurationManager;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.AdsDelegate;
import com.altario.access.webservice.p2g.handlers.AdLandingPageProductsParser;
import com.altario.util.DataUtils;

public final class WSManagerAdApi {
    
    private static WSManagerAdApi instance;
    
    public static WSManagerAdApi getInstance() {
        if (instance == null) {
            instance = new WSManagerAdApi();
        }
        
        return instance;
    }
    
    /**
     * Static, so callers need no instance from getInstance to fetch products.
     */
    public static void fetchProducts(AdsDelegate delegate, String storeId, String acid) {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        String serviceUrl = configurationManager.getString("AdsServiceURL");

        // Only acid is URL-encoded, and storeId goes in as given. The service URL must end with a
        // slash, because "products/" is appended directly. For example, base B/ with store 12
        // gives B/products/storeid/12/acid/ followed by the encoded acid.
        String urlString = new StringBuilder(serviceUrl)
            .append("products/storeid/")
            .append(storeId)
            .append("/acid/")
            .append(DataUtils.urlEncode(acid)).toString();

        WSHandler handler = new WSHandler(new AdLandingPageProductsParser(delegate));
        String apiKey = ConfigurationManager.getInstance().getValue("AdApiKey");

        WebServiceManager
            .getInstance()
            .get(urlString, apiKey, null, handler);
    }
}
