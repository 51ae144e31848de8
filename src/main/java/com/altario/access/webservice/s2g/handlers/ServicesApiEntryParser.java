/*
 * Reads the services API entry response and passes its links to a ServicesApiEntryDelegate as a
 * Rel-to-Uri map. onResponse sends 200, 400, 404 and 500 through parseResponse. On 200 the body's
 * Links array becomes the map; on the error statuses the inherited error is passed with no map.
 * Other statuses except 403, and JSON failures, report only the status code, while 403 produces no
 * callback.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.access.webservice.s2g.callback.ServicesApiEntryDelegate;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesApiEntryParser extends MainJSONParser {
	private ServicesApiEntryDelegate servicesApiEntryDelegate;

	public ServicesApiEntryParser(ServicesApiEntryDelegate delegate) {
		super(delegate);
		this.servicesApiEntryDelegate = delegate;
	}

	@Override
	public final void onFinished() {
		servicesApiEntryDelegate.onServicesApiEntry(null, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {
		super.parseResponse(response);

		if (statusCode == 200) {

			// Created before parsing, so a 200 always delivers a non-null map, which is empty when
			// Links is absent, JSON-null or holds no usable entries.
			HashMap<String, String> links = new HashMap<String, String>();

			String jsondata;

			jsondata = readStream(response.getEntity().getContent());
			JSONObject mjsonobject;

			mjsonobject = new JSONObject(jsondata);

			if (mjsonobject.has("Links")
					&& !mjsonobject.isNull("Links")) {

				JSONArray mjsonarray = mjsonobject.getJSONArray("Links");
				for (int j = 0; j < mjsonarray.length(); j++) {
					JSONObject jsonObject = mjsonarray.getJSONObject(j);

					// Entries lacking Rel or Uri are skipped, and a repeated Rel keeps the last
					// Uri; two self entries, for example, leave only the second.
					if (!jsonObject.has("Rel") || !jsonObject.has("Uri")) {
						continue;
					}
					links.put(jsonObject.getString("Rel"),
							jsonObject.getString("Uri"));
				}
			}
			servicesApiEntryDelegate.onServicesApiEntry(links, null,
					statusCode);
		} else if (statusCode != 403) // 403 forbidden
										// access
		{
			// Reached for 400, 404 and 500 via onResponse.
			servicesApiEntryDelegate.onServicesApiEntry(null, error,
					statusCode);
		}
	}

	@Override
	public final void onResponse(HttpResponse httpresponse) throws IOException {
		super.onResponse(httpresponse);

		if (statusCode == 200) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
			}

		} else if (statusCode == 400
				|| statusCode == 404
				|| statusCode == 500) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
			}
		} else if (statusCode != 403) // 403 forbidden
		{
			// No body is read for these statuses, so both the map and the error are null.
			servicesApiEntryDelegate.onServicesApiEntry(null, null, statusCode);
		}
	}
}
