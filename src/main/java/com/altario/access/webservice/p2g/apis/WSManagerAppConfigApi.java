/*
 * Holds one lazily created app-config API instance. The private constructor leaves getInstance as
 * the only way to obtain it.
 */
package com.altario.access.webservice.p2g.apis;

public final class WSManagerAppConfigApi {
    
    private static WSManagerAppConfigApi instance;
    
    private WSManagerAppConfigApi() {
        
    }
    
    public static WSManagerAppConfigApi getInstance() {
        if (instance == null) {
            instance = new WSManagerAppConfigApi();
        }
        
        return instance;
    }
}
