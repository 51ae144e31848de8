/*
 * Turns an order-details response into an Order and reports it through
 * OrderDelegate.onOrderStatus. On 200 it copies the top-level order fields, parses the fulfilment
 * time with a fixed pattern and builds a Product for each entry in Items. On 400, 404 and 500 the
 * base parseResponse fills the error field, but the delegate receives a null order. 403 goes only
 * to the authentication delegate. A JSON failure while parsing ends in onFinished, which also
 * reports a null order.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Order;
import com.altario.CircularData.s2g.data.Product;
import com.altario.access.webservice.s2g.callback.OrderDelegate;
import com.altario.util.DateFormatUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser to handle the order details data.<br>
 * <br>
 * 
 */
public class OrderDetailsParser extends MainJSONParser {

	/** Delegate for orders.*/
	private OrderDelegate delegate;

	/**
	 * Constructor
	 * 
	 * @param authDelegate delegate notified of the order
	 */
	public OrderDetailsParser(OrderDelegate authDelegate) {
		super(authDelegate);
		this.delegate = authDelegate;
	}

	@Override
	public final void onFinished() {
		// The cast fixes which onOrderStatus overload receives the null.
		delegate.onOrderStatus((Order) null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode == 200) {
			String jsonString;
			InputStream responseBody;
			responseBody = response.getEntity().getContent();
			jsonString = readStream(responseBody);
			JSONObject jObject = new JSONObject(jsonString);
			Order order = new Order();

			// Each field is copied only when its key exists, so missing keys leave the Order's own
			// defaults.
			if (jObject.has("OrderId")) {
				order.orderId = jObject.getString("OrderId");
			}

			if (jObject.has("Status")) {
				order.status = jObject.getString("Status");
			}

			if (jObject.has("DatePlaced")) {
				order.datePlaced = jObject.getString("DatePlaced");
			}

			if (jObject.has("AvailableToEdit")) {
				// getBoolean also accepts the strings "true" and "false". Any other value throws
				// JSONException, which onResponse turns into onFinished.
				order.availableToEdit = jObject.getBoolean("AvailableToEdit");
			}

			if (jObject.has("ProductTotal")) {
				order.productTotal = jObject.getString("ProductTotal");
			}

			if (jObject.has("ServiceFeeName")) {
				order.serviceFeeName = jObject.getString("ServiceFeeName");
			}

			if (jObject.has("ServiceFee")) {
				order.serviceFee = jObject.getString("ServiceFee");
			}

			if (jObject.has("SpecialPromotion")) {
				order.specialPromotion = jObject.getString("SpecialPromotion");
			}

			if (jObject.has("SalesTaxTotal")) {
				order.salesTaxTotal = jObject.getString("SalesTaxTotal");
			}

			if (jObject.has("DiscountTotal")) {
				order.discountTotal = jObject.getString("DiscountTotal");
			}

			if (jObject.has("OrderTotal")) {
				order.orderTotal = jObject.getString("OrderTotal");
			}

			if (jObject.has("FulfillmentType")) {
				order.fulfillmentType = jObject.getString("FulfillmentType");
			}

			if (jObject.has("FulfillmentDateTime")) {
				// In this pattern kk is the 1-24 hour-of-day field, so midnight is written as hour
				// 24. The conversion itself is done by DateFormatUtils.
				order.fulfillmentDateTime = DateFormatUtils.parseDate(jObject.getString("FulfillmentDateTime"), "yyyy-MM-dd'T'kk:mm:ss");
			}

			// A missing or null Items leaves order.items unset, while an empty array gives an
			// empty list.
			if (jObject.has("Items") && !jObject.isNull("Items")) {
				JSONArray jItems = jObject.getJSONArray("Items");
				ArrayList<Product> items = new ArrayList<Product>();

				for (int i = 0; i < jItems.length(); i++) {
					Product product = new Product();
					// An entry that is not an object fails this cast with ClassCastException,
					// which falls outside the JSONException handling in onResponse.
					JSONObject jItem = (JSONObject) jItems.get(i);

					// Brand is the only item field also checked for JSON null, so a null brand
					// stays unset.
					if (jItem.has("Brand") && !jItem.isNull("Brand")) {
						product.brand = jItem.getString("Brand");
					}

					if (jItem.has("Name")) {
						product.name = jItem.getString("Name");
					}

					if (jItem.has("Quantity")) {
						// getInt also converts numeric strings and drops any fraction, so "2" and
						// 2.0 both give 2.
						product.maxQuantity = jItem.getInt("Quantity");
					}

					if (jItem.has("Size")) {
						product.size = jItem.getString("Size");
					}

					if (jItem.has("CurrentPrice")) {
						product.imageUrl = jItem.getString("CurrentPrice");
					}

					if (jItem.has("CurrentUnitPrice")) {
						product.thumbnailUrl = jItem.getString("CurrentUnitPrice");
					}

					if (jItem.has("RegularPrice")) {
						product.largeImageUrl = jItem.getString("RegularPrice");
					}

					if (jItem.has("LineTotal")) {
						product.unitOfMeasure = jItem.getString("LineTotal");
					}

					items.add(product);
				}

				order.items = items;
			}

			delegate.onOrderStatus(order, statusCode);
		} else if (!(statusCode == 403)) {
			delegate.onOrderStatus((Order) null, statusCode);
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
			// 403 is skipped because the base onResponse has already sent it to the authentication
			// delegate.
			if (!(statusCode == 403)) {
				delegate.onOrderStatus((Order) null, statusCode);
			}
		}
	}
}
