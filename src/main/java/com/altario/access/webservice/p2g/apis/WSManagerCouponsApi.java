/*
 * Holds one lazily created coupons API instance, and getInstance is the only way to obtain it.
 */
package com.altario.access.webservice.p2g.apis;

import android.content.SharedPreferences;

import com.altario.util.DataUtils;

public class WSManagerCouponsApi {
    private static WSManagerCouponsApi instance;
    
    /**
     * Read once, through DataUtils, when the single instance is constructed.
     */
    public final SharedPreferences preferences = DataUtils.getAppPreferences();
    
    private WSManagerCouponsApi() {
        
    }
    
    public static WSManagerCouponsApi getInstance() {
        if (instance == null) {
            instance = new WSManagerCouponsApi();
        }
        
        return instance;
    }
}
