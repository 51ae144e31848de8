package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.CircularPage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularPageParser {

	/**
	 * Parses a JSONObject that contains information on each page from a CircularPagesIndex service call.
	 * This method will loop through each page object and create a list of Pages. 
	 * This method will return a list of CircularPage containing information about each page.
	 * If the object has no "Pages" value then a null list is returned.
	 */
	public static List<CircularPage> parsePages(JSONObject jobject) throws JSONException {

		// Stays null when Pages is absent or null, so callers must tell "no pages" apart from an
		// empty list.
		List<CircularPage> CircularArray = null;
		
		if (jobject.has("Pages") && !jobject.isNull("Pages")) {
			
			JSONArray jobjs = jobject.getJSONArray("Pages");
			CircularArray = new ArrayList<CircularPage>();

			for (int i = 0; i < jobjs.length(); i++) {
				JSONObject obj = jobjs.getJSONObject(i);
				
				CircularPage circularPage = new CircularPage();
				
				/* ### Extract out information if available ### */
				if (obj.has("Id"))
					circularPage.pageId = obj.getLong("Id");
				
				if (obj.has("ImageFile"))
					circularPage.imageUrl = obj.getString("ImageFile");
				
				if (obj.has("ImageHeight"))
					circularPage.height = obj.getInt("ImageHeight");
				if (obj.has("ImageWidth"))
					circularPage.width = obj.getInt("ImageWidth");
				if (obj.has("Number"))
					circularPage.pageNumber = obj.getInt("Number");
				if (obj.has("Title"))
					circularPage.title = obj.getString("Title");
				
				CircularArray.add(circularPage);
			}
		}
		
		return CircularArray;
	}	
}
