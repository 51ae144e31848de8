/*
 * Holds one lazily created circular API instance. The private constructor leaves getInstance as
 * the only way to get it.
 */
package com.altario.access.webservice.p2g.apis;

public class WSManagerCircularApi {
    
    private static WSManagerCircularApi instance;
    
    private WSManagerCircularApi() {
        
    }
    
    public static WSManagerCircularApi getInstance() {
        if (instance == null) {
            instance = new WSManagerCircularApi();
        }
        
        return instance;
    }
}
