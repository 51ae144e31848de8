package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.RunDate;
import com.altario.util.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularIndexParser {

	/**
	 * Parses the JSON response of the CircularIndex service call. 
	 * This method will pull out each Circular object Id, ImageFile, Thumbnail, Title and RunDate (if exist) and 
	 * store this information in a Circular object. 
	 */
	public static List<Circular> parseCirculars(JSONArray jarray) throws JSONException {

		List<Circular> cArray = new ArrayList<Circular>();

		for (int i = 0; i < jarray.length(); i++) {

			JSONObject jobjects = jarray.getJSONObject(i);

			Circular circular = new Circular();

			/* ### Extract out information if available ### */
			if (jobjects.has("Id"))
				circular.code = jobjects.getString("Id");

			if (jobjects.has("ImageFile"))
				circular.imageUrl = jobjects.getString("ImageFile");

			if (jobjects.has("RunDate")) {

				// getJSONObject throws if RunDate is present but null or not an object.
				JSONObject runDateObject = jobjects.getJSONObject("RunDate");

				RunDate runDate = new RunDate();

				if (runDateObject.has("DisplayEndDateShort"))
					runDate.label = runDateObject.getString("DisplayEndDateShort"); 
				
				if (runDateObject.has("InternationalStartDate"))
					runDate.date = DateFormatUtils.parseDate(runDateObject.getString("InternationalStartDate"), "yyyy-MM-dd HH:mm:ss Z");

				if (runDateObject.has("InternationalEndDate"))
					runDate.endDate = DateFormatUtils.parseDate(runDateObject.getString("InternationalEndDate"), "yyyy-MM-dd HH:mm:ss Z");

				circular.runDate = runDate;
			}

			if (jobjects.has("Thumbnail"))
				circular.thumbnail = jobjects.getString("Thumbnail");

			if (jobjects.has("Title"))
				circular.title = jobjects.getString("Title");

			// Entries are added even when every field is absent, so list positions match the input
			// array.
			cArray.add(circular);
		}
		return cArray;
	}
}
