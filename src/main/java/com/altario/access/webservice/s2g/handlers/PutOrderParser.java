/*
 * Turns the response to an order submission into an Order or an error for an OrderDelegate.
 * onResponse sends 201, 409, 400, 404 and 500 to parseResponse. On 201, parseResponse copies each
 * top-level field that is present into a new Order, gathers Links into a Rel-to-Uri map and calls
 * onOrder with that order and no error. Other statuses that reach parseResponse are reported with
 * no order and the inherited error; a JSON failure ends in onFinished with both null, and 403
 * yields no callback.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Order;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PutOrderParser extends MainJSONParser {
	private OrderDelegate orderDelegate;

	public PutOrderParser(OrderDelegate orderdelegate) {
		super(orderdelegate);

		this.orderDelegate = orderdelegate;
	}

	@Override
	public final void onFinished() {

		// Called after a JSONException, so the delegate sees neither an order nor an error, only
		// the status code.
		orderDelegate.onOrder((Order) null, (ErrorMessage) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws JSONException, IOException {

		super.parseResponse(response);

		// Compare different status code values
		if (statusCode == 201) {
			// Only 201 reads the body; 409, 400, 404 and 500 skip it and reach the final branch,
			// which passes a null order and the inherited error.
			InputStream inputstream = response.getEntity().getContent();
			String jsondata = readStream(inputstream);
			JSONObject mjsonobject = new JSONObject(jsondata);
			Order mOrder = new Order();

			// Each field is optional: a missing key leaves that Order field at its default instead
			// of failing.
			if (mjsonobject.has("OrderId")) {
				mOrder.orderId = mjsonobject.getString("OrderId");
			}

			if (mjsonobject.has("DatePlaced")) {
				mOrder.datePlaced = mjsonobject.getString("DatePlaced");
			}

			if (mjsonobject.has("Status")) {
				mOrder.status = mjsonobject.getString("Status");
			}

			if (mjsonobject.has("FulfillmentDateTime")) {
				// The string is converted by DateFormatUtils with a pattern of date, literal T and
				// time to the second, with no zone or fraction part.
				mOrder.fulfillmentDateTime = DateFormatUtils.parseDate(
						mjsonobject.getString("FulfillmentDateTime"),
						"yyyy-MM-dd'T'kk:mm:ss");
			}

			if (mjsonobject.has("FulfillmentType")) {
				mOrder.fulfillmentType = mjsonobject.getString("FulfillmentType");
			}

			if (mjsonobject.has("ProductTotal")) {
				mOrder.productTotal = mjsonobject.getString("ProductTotal");
			}

			if (mjsonobject.has("OrderTotal")) {
				mOrder.orderTotal = mjsonobject.getString("OrderTotal");
			}

			// A missing or JSON-null Links leaves mOrder.links unset, and entries without both Rel
			// and Uri are skipped.
			if (mjsonobject.has("Links")
					&& !mjsonobject.isNull("Links")) {

				JSONArray mjsonarray = mjsonobject.getJSONArray("Links");
				HashMap<String, String> links = new HashMap<String, String>();
				for (int j = 0; j < mjsonarray.length(); j++) {
					JSONObject jsonObject = mjsonarray.getJSONObject(j);

					if (!jsonObject.has("Rel") || !jsonObject.has("Uri")) {
						continue;
					}

					// A repeated Rel overwrites the earlier Uri, so the last entry wins.
					links.put(jsonObject.getString("Rel"),
							jsonObject.getString("Uri"));

				}
				mOrder.links = links;
			}

			orderDelegate.onOrder(mOrder, null, statusCode);

		} else if (statusCode != 403) {// 403 forbidden
										// access

			orderDelegate.onOrder((Order) null, error, statusCode);
		}

	}

	@Override
	public final void onResponse(HttpResponse httpresponse) throws IOException {

		super.onResponse(httpresponse);

		// Success here is 201, not 200: a 200 falls to the last branch and is reported with no
		// order and no error.
		if (statusCode == 201) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException je) {
				onFinished();
				je.printStackTrace();
			}

		} else if (statusCode == 409) {
			try {
				parseResponse(httpresponse);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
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
		} else if (statusCode != 403) // 403 forbidden access
		{
			orderDelegate.onOrder((Order) null, (ErrorMessage) null, statusCode);
		}

	}

}
