/*
 * Fetches the category list: getCategories wraps a CategoriesParser bound to the delegate in a
 * WSHandler and issues a GET through WebServiceManager.
 */
package com.altario.access.webservice.s2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;
import com.altario.access.webservice.s2g.handlers.CategoriesParser;

public class WSManagerCategoryApi {

    private static WSManagerCategoryApi instance;

    private WSManagerCategoryApi() {
    }

    /**
     * The instance is created on first call, though getCategories is static and needs none.
     */
    public static WSManagerCategoryApi getInstance() {
        if (instance == null) {
            instance = new WSManagerCategoryApi();
        }
        return instance;
    }

    public static void getCategories(CategoryDelegate theDelegate, String aUrl, String aParam1, String aParam2) {
        //Callback
        WSHandler handler = new WSHandler(new CategoriesParser(theDelegate));

        //Make web service call
        WebServiceManager.getInstance().get(aUrl, aParam1, aParam2, handler);

    }
}
