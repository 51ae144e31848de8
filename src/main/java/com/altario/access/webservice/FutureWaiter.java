/*
 * Keeps the calling thread busy until each future in the manager's shared futures list reports
 * done, checking them in list order, then empties that list and calls the callback once.
 */
package com.altario.access.webservice;

import com.android.volley.toolbox.RequestFuture;

public class FutureWaiter implements Runnable{
    final VolleyWebServiceManager manager;
    final VolleyWebServiceManager.Callback callback;
    public FutureWaiter(VolleyWebServiceManager manager, VolleyWebServiceManager.Callback callback){
        this.manager = manager;
        this.callback = callback;
    }
    @Override
    public void run(){

        for(RequestFuture future: manager.futures){
            while(true){
                if(future.isDone()){
                    break;
                }
            }
        }
        manager.futures.clear();
        callback.onComplete();
    }
}
