/*
 * Singleton that holds the user's lists. The lists arrive through the MyListsDelegate callback
 * onMyLists. On 200 it stores them in myLists and broadcasts cmListsReady. Other codes broadcast
 * cmListsError, except 401, which cancels the cart timer and requests authorization without
 * popping the pending call.
 */
package com.altario.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;
import com.altario.util.DataUtils;

import java.util.ArrayList;

/**
 * Responsible for handling operations related to lists.
 */
public class ListsManager implements MyListsDelegate {
    /** Context for broadcasting messages. */
    private Context 				context;
    /**
     * Replaced as a whole on each successful onMyLists.
     */
    public ArrayList<MyList> 		myLists;
	
    public		static ListsManager instance;

	private ListsManager() {
	    context = DataUtils.getAppContext();
	}
	
	public static ListsManager getInstance() {
		if (instance == null) {
			instance = new ListsManager();
		}
		return instance;
	}

	@Override
	public final void onMyLists(ArrayList<MyList> lists, ErrorMessage error, int statusCode) {
		// For example, 503 pops the pending call and broadcasts cmListsError with "Error code"
		// 503, while 401 sends no broadcast.
		if (statusCode == 200) {    
			ServicesApiEntryManager.getInstance().popPendingCall();
			myLists = lists;    
			context.sendBroadcast(new Intent(BusinessConstants.cmListsReady));
		} else {
			Intent i = new Intent(BusinessConstants.cmListsError);
			i.putExtra("Error code", statusCode);
			i.putExtra("Error Message", error);
			if (statusCode != 401) {
				ServicesApiEntryManager.getInstance().popPendingCall();
				context.sendBroadcast(i);
			} else {
				CartManager.getInstance().cancelTimer();
				ServicesApiEntryManager.getInstance().requestAuthorization();
			}
		}
   	}

    @Override
    public final void onAuthenticationError(ErrorMessage error, int responseCode) {
        // Passes authentication failures unchanged to ServicesApiEntryManager.
        ServicesApiEntryManager.getInstance().onAuthenticationError(error, responseCode);
    }
}
