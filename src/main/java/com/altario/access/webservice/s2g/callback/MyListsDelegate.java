/*
 * Callback delivering a list of MyList objects or an ErrorMessage with the status, plus the
 * inherited authentication error.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.MyList;

import java.util.ArrayList;

public interface MyListsDelegate extends AuthenticationDelegate {
	public void onMyLists(ArrayList<MyList> myLists, ErrorMessage error,
			int statusCode);
}
