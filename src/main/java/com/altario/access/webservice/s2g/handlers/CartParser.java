package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.access.webservice.s2g.callback.CartDelegate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * getting the shopping cart contents and cart summary details.
 */
public class CartParser extends MainJSONParser {
	private CartDelegate cartDelegate;
	/**
	 * This map is shared across parseCart calls on the same instance, so products from a second
	 * response are added to those from the first.
	 */
	private HashMap<String, List<Product>> productsByCategory;
	/**
	 * This one summary object is reused and overwritten by each parse, so earlier carts see the
	 * new totals.
	 */
	private CartSummary cartSummary;
	private ShoppingCart cart;
	/**
	 * Passed back unchanged on every onShoppingCart call, so the delegate knows which request this
	 * was.
	 */
	private Boolean includeSummary;

	public CartParser(CartDelegate cartDelegate, Boolean includeSummary) {
		super(cartDelegate);
		this.cartDelegate = cartDelegate;
		this.productsByCategory = new HashMap<String, List<Product>>();
		this.cartSummary = new CartSummary();
		this.includeSummary = includeSummary;
	}

	/**
	 * This method accepts a JSONObject containing an S2G Shopping Cart, parses
	 * the JSON, and passes all the data into a new ShoppingCart object. If the
	 * 'Items' object is missing or null, an empty ShoppingCart object is
	 * returned.
	 * 
	 * @param json
	 *            A JSONObject containing a shopping cart.
	 * @return A ShoppingCart object containing all the parsed data.
	 * @throws JSONException
	 */
	private ShoppingCart parseCart(JSONObject json) throws JSONException {
		ShoppingCart cart = new ShoppingCart();

		// Without a non-null "Items" array, the cart is returned with no products, links or
		// summary.
		if (json.has("Items") && !json.isNull("Items")) {
			JSONArray itemArray = json.getJSONArray("Items");
			// storeId holds the raw JSON text of the whole Items array.
			cart.storeId = itemArray.toString();
			for (int i = 0; i < itemArray.length(); i++) {
				Product product = new Product();
				JSONObject tempObject = itemArray.getJSONObject(i);

				// Each key is copied only when present. Absent keys leave the Product default in
				// place.
				if (tempObject.has("Aisle"))
					product.productId = tempObject.getString("Aisle");
				if (tempObject.has("Brand") && !tempObject.isNull("Brand"))
					product.brand = tempObject.getString("Brand");
				// A JSON null "Sku" becomes an empty string rather than the text "null".
				if (tempObject.has("Sku"))
					product.upc = tempObject.isNull("Sku") ? "" : tempObject
							.getString("Sku");
				// A null category becomes "Other". A missing key leaves category null, and those
				// products are grouped under a null map key.
				if (tempObject.has("Category"))
					if (tempObject.isNull("Category")) {
						product.category = "Other";
					} else {
						product.category = tempObject.getString("Category");
					}

				if (tempObject.has("CurrentPrice"))
					product.imageUrl = tempObject.getString("CurrentPrice");
				// Html.fromHtml strips markup and decodes entities, so "A &amp; B" becomes "A &
				// B".
				if (tempObject.has("Description"))
					product.description = tempObject.isNull("Description") ? ""
							: Html.fromHtml(tempObject.getString("Description"))
									.toString();
				if (tempObject.has("Id"))
					product.price = tempObject.getString("Id");
				// Any text other than a case-insensitive "true" parses as false.
				if (tempObject.has("InStock"))
					product.onSale = Boolean.parseBoolean(tempObject
							.getString("InStock"));
				if (tempObject.has("ItemKey"))
					product.sku = tempObject.getString("ItemKey");
				if (tempObject.has("ItemType"))
					product.unitPrice = tempObject.getString("ItemType");
				if (tempObject.has("Name"))
					product.name = tempObject.getString("Name");
				if (tempObject.has("Note") && !tempObject.isNull("Note"))
					product.quantityLabel = tempObject.getString("Note");
				// Integer.parseInt throws NumberFormatException on text such as "1.5". That is not
				// a JSONException, so it escapes the onResponse catch.
				if (tempObject.has("Quantity"))
					product.maxQuantity = Integer.parseInt(tempObject
							.getString("Quantity"));
				if (tempObject.has("RegularPrice"))
					product.largeImageUrl = tempObject
							.getString("RegularPrice");
				if (tempObject.has("Size"))
					product.size = tempObject.getString("Size");
				if (tempObject.has("CurrentUnitPrice"))
					product.thumbnailUrl = tempObject
							.getString("CurrentUnitPrice");
				if (tempObject.has("LineTotal"))
					product.unitOfMeasure = tempObject.getString("LineTotal");
				// Parse image links
				if (tempObject.has("ImageLinks")
						&& !tempObject.isNull("ImageLinks")) {
					JSONArray linkArray = tempObject.getJSONArray("ImageLinks");
					HashMap<String, String> links = new HashMap<String, String>();
					for (int j = 0; j < linkArray.length(); j++) {
						JSONObject linkObject = linkArray.getJSONObject(j);
						// Entries missing "Rel" or "Uri" are skipped. If two entries share a Rel,
						// the later Uri wins.
						if (linkObject.has("Rel") && linkObject.has("Uri"))
							links.put(linkObject.getString("Rel"),
									linkObject.getString("Uri"));
					}
					product.attributes = links;
				}
				// Parse other links
				if (tempObject.has("Links") && !tempObject.isNull("Links")) {
					JSONArray linkArray = tempObject.getJSONArray("Links");
					HashMap<String, String> links = new HashMap<String, String>();
					for (int j = 0; j < linkArray.length(); j++) {
						JSONObject linkObject = linkArray.getJSONObject(j);
						if (linkObject.has("Rel") && linkObject.has("Uri"))
							links.put(linkObject.getString("Rel"),
									linkObject.getString("Uri"));
					}
					product.extras = links;
				}

				if (tempObject.has("Sizes") && !tempObject.isNull("Sizes")) {
					JSONArray linkArray = tempObject.getJSONArray("Sizes");
					// A LinkedHashMap keeps the sizes in response order.
					LinkedHashMap<String, String> links = new LinkedHashMap<String, String>();
					for (int j = 0; j < linkArray.length(); j++) {
						JSONObject linkObject = linkArray.getJSONObject(j);
						if (linkObject.has("Size")
								&& linkObject.has("ItemKey"))
							links.put(linkObject.getString("Size"),
									linkObject.getString("ItemKey"));
					}
					product.details = links;
				}

				if (tempObject.has("Sale") && !tempObject.isNull("Sale")) {
					JSONObject saleObject = tempObject.getJSONObject("Sale");
					if (saleObject.has("DateText"))
						product.aisle = saleObject.getString("DateText");
					if (saleObject.has("Description1"))
						product.priceText = saleObject
								.getString("Description1");
					if (saleObject.has("Description2"))
						product.promoText = saleObject
								.getString("Description2");
					if (saleObject.has("LimitText"))
						product.pricePerUnit = saleObject
								.getString("LimitText");

					if (saleObject.has("Types")
							&& !saleObject.isNull("Types")) {
						JSONArray types = saleObject.getJSONArray("Types");
						// Only the first sale type is kept. An empty array leaves weightText
						// unset.
						if (types.length() > 0)
							product.weightText = types.getString(0);
					}

					product.featured = true;
				} else {
					product.featured = false;
				}

				// Products are grouped by category in first-seen order within each list.
				if (productsByCategory.containsKey(product.category)) {
					productsByCategory.get(product.category).add(product);
				} else {
					List<Product> productList = new ArrayList<Product>();
					productList.add(product);
					productsByCategory.put(product.category, productList);
				}
			}

			// Attach products to cart
			cart.productsByCategory = productsByCategory;

			if (json.has("Links") && !json.isNull("Links")) {
				JSONArray linkArray = json.getJSONArray("Links");
				HashMap<String, String> links = new HashMap<String, String>();
				for (int j = 0; j < linkArray.length(); j++) {
					JSONObject linkObject = linkArray.getJSONObject(j);
					if (linkObject.has("Rel") && linkObject.has("Uri"))
						links.put(linkObject.getString("Rel"),
								linkObject.getString("Uri"));
				}
				// Add links to cart
				cart.attributes = links;
			}
			// Add summary data (TotalQuantity and TotalPrice) to cart
			if (json.has("TotalPrice"))
				cartSummary.subtotal = json.getString("TotalPrice");
			if (json.has("TotalQuantity"))
				cartSummary.total = json.getString("TotalQuantity");
			// The summary is attached even when neither total key is present.
			cart.summary = cartSummary;
		}

		return cart;
	}

	/**
	 * This method merely calls the onShoppingCart method of the assigned
	 * CartDelegate. When an exception has occurred, it should be assumed that
	 * it was not possible to get the shopping cart contents.
	 *
	 */
	@Override
    public final void onFinished() {
		cartDelegate.onShoppingCart((ShoppingCart) null,
				(ErrorMessage) null, statusCode, includeSummary);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse) {
		try {

			super.parseResponse(httpResponse);

			// 200 means it returned a shopping cart.
			if (statusCode == 200) {
				String jsonString = readStream(httpResponse.getEntity().getContent());
				JSONObject json = new JSONObject(jsonString);
				// If the response has an 'Items' element, put it into a
				// ShoppingCart object. Otherwise an empty ShoppingCart is passed.
				if (json.has("Items") && !json.isNull("Items"))
					cartDelegate.onShoppingCart(parseCart(json), null,
							statusCode, includeSummary);
				else
					cartDelegate.onShoppingCart(new ShoppingCart(), null,
							statusCode, includeSummary);
			} else if (statusCode != 403) // A 403 is not reported here.
				cartDelegate.onShoppingCart(cart, error, statusCode, includeSummary);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		// 200 means it returned a shopping cart.
		if (statusCode == 200) {
			// A JSONException from a malformed body is turned into onFinished, so the delegate
			// still hears back.
			try {
				// Lets the catch below compile; parseResponse throws JSONException undeclared.
				if (false) {
					throw (JSONException) null;
				}
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		}
		// 400, 404 and 500 are parsed as well.
		else if (statusCode == 400 || statusCode == 404 || statusCode == 500) {
			try {
				if (false) {
					throw (JSONException) null;
				}
				parseResponse(response);
			} catch (JSONException e) {
				onFinished();
				e.printStackTrace();
			}
		}
		// If you get a status code that we didn't plan for, make sure there's
		// at least a response.
		else if (statusCode != 403)
			cartDelegate.onShoppingCart((ShoppingCart) null,
					(ErrorMessage) null, statusCode, includeSummary);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
