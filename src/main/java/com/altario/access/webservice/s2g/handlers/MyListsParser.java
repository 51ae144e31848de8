/*
 * Handles the response that lists a user's lists and reports through MyListsDelegate.onMyLists. On
 * 200 it builds a MyList from each entry in the Lists array, holding its id, its name and a map
 * from link relation to URI. On 400, 404 and 500 the base parseResponse first fills the error
 * field, and the delegate then gets that error. 403 is left to the base class's authentication
 * callback, and any other status reports null data.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.MyList;
import com.altario.access.webservice.s2g.callback.MyListsDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for my lists.<br>
 * <br>
 * 
 */
public class MyListsParser extends MainJSONParser {

	/** Delegate for my lists.*/
	private MyListsDelegate delegate;
	/** Lists contained.*/
	private ArrayList<MyList> lists;

	/**
	 * Constructor
	 * 
	 * @param authDelegate delegate notified of the lists
	 */
	public MyListsParser(MyListsDelegate authDelegate) {
		super(authDelegate);
		this.delegate = authDelegate;
		// Created once in the constructor and never cleared, so a second 200 response parsed with
		// the same instance appends to the earlier lists.
		this.lists = new ArrayList<MyList>();
	}

	@Override
	public final void onFinished() {
		// Reached after a JSON parse failure, and reports no lists and no error along with the
		// current status.
		delegate.onMyLists(null, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		// Runs first so that error is set for 400, 404 and 500 before the branches below use it.
		super.parseResponse(response);

		if (statusCode == 200) {
			String jsonString;
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			jsonString = readStream(responseBody);
			JSONObject jObject = new JSONObject(jsonString);

			if (jObject.has("Lists") && !jObject.isNull("Lists")) {
				JSONArray jLists = jObject.getJSONArray("Lists");

				for (int i = 0; i < jLists.length(); i++) {
					MyList list = new MyList();
					JSONObject jList = jLists.getJSONObject(i);

					if (jList.has("Id")) {
						list.listId = jList.getString("Id");
					}

					if (jList.has("Name")) {
						list.name = jList.getString("Name");
					}

					// Links entries without both Rel and Uri are skipped. A repeated Rel keeps the
					// last Uri, because HashMap.put replaces the earlier value.
					if (jList.has("Links") && !jList.isNull("Links")) {
						JSONArray jLinks = jList.getJSONArray("Links");
						HashMap<String, String> links = new HashMap<String, String>();

						for (int j = 0; j < jLinks.length(); j++) {
							JSONObject jLink = jLinks.getJSONObject(j);

							if (jLink.has("Rel") && jLink.has("Uri")) {
								links.put(jLink.getString("Rel"), jLink.getString("Uri"));
							}
						}

						list.items = links;
					}

					lists.add(list);
				}
			}

			delegate.onMyLists(lists, null, statusCode);
		} else if (!(statusCode == 403)) {
			delegate.onMyLists(lists, error, statusCode);
		}

	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			try {
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		} else {
			// 403 is skipped because the base onResponse has already reported it to the
			// authentication delegate.
			if (!(statusCode == 403)) {
				delegate.onMyLists(null, null, statusCode);
			}
		}
	}
}
