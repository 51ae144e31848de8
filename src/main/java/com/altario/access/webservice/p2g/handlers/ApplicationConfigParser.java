package com.altario.access.webservice.p2g.handlers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationConfigParser {

	/**
	 * Parses the response from the ApplicationConfig API call.
	 * Each AppConfig collection object returned in the JSON response will be parsed and added to a Map<String, String>
	 * The string representation of the AppConfig (key) and its data (data) will be stored in the Map as a key/value pair.
	 * For example the key "SomeKey" and its data "SomeData" would be in the Map where Key = "SomeKey" and value = "SomeData".
	 */
	public static Map<String, String> parseAppConfig(JSONObject jobject) throws JSONException {

		Map<String, String> config = new HashMap<String, String>();
		

		// A missing or null AppConfig yields an empty map rather than null.
		if (jobject.has("AppConfig") && !jobject.isNull("AppConfig")) {
			JSONArray SBData =  jobject.getJSONArray("AppConfig");
			
			for (int i = 0; i < SBData.length(); i++) {
				
				JSONObject obj = SBData.getJSONObject(i);
				
				/* The object to be parsed must have a valid "Key" and "Data" value. */
				if (obj.has("Key") && obj.has("Data")) {
					//extract key
					String key = obj.getString("Key");
					
					//extract data
					String data = obj.getString("Data");

					//Store the key/value pair in the map.
					config.put(key, data);
				}
			}
		}
		
		return config;
	}
}
