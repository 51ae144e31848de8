/*
 * Turns one product-details JSON response into a Product and hands it to the ProductDelegate
 * through onProduct. onResponse routes by the inherited statusCode. 200 and the codes 400, 404 and
 * 500 go to parseResponse, 403 gets no callback, and any other code reports a null product.
 * parseResponse copies the top-level fields and the Sizes, Sale, ManufacturerInformation, Labels,
 * ImageLinks and Links sections onto the Product. A JSONException anywhere ends in onFinished,
 * which reports a null product with the status.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ProductLabel;
import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsParser extends MainJSONParser{

	private ProductDelegate delegate;

	public ProductDetailsParser(ProductDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
	}

	@Override
	public final void onFinished() {
		delegate.onProduct(null, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		// The superclass runs first, and the statusCode and error read below are inherited fields
		// consulted after it returns.
		super.parseResponse(response);

		if (statusCode == 200)
		{
			try {
				InputStream i = response.getEntity().getContent();
				String jsonString = readStream(i);
				JSONObject json = new JSONObject(jsonString);

				Product product = new Product();

				if (json.has("Id"))
					product.price = json.getString("Id");

				if (json.has("Sku"))
					product.upc = json.getString("Sku");

				if (json.has("Brand") && !json.isNull("Brand"))
					product.brand = json.getString("Brand");

				if (json.has("Name"))
					product.name = json.getString("Name");

				if (json.has("Size"))
					product.size = json.getString("Size");

				if (json.has("Sizes") && !json.isNull("Sizes")) {

					JSONArray array = json.getJSONArray("Sizes");

					// A LinkedHashMap keeps sizes in array order, and entries missing Size or
					// ItemKey are skipped. A repeated Size takes the later ItemKey but keeps its
					// first position, e.g. S→1, M→2, S→3 gives {S=3, M=2}.
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

					for (int k = 0; k < array.length(); k++) {

						JSONObject product_detail = array.getJSONObject(k);

						if (product_detail.has("Size") && product_detail.has("ItemKey"))
							map.put(product_detail.getString("Size"), product_detail.getString("ItemKey"));
					}

					product.details = map;
				}

				// The else binds to the inner if, so a Category that is present but null becomes
				// "Other", while a missing Category leaves the field untouched.
				if (json.has("Category"))
					// default category to "Other" if not set
					if (json.isNull("Category"))
						product.category = "Other";
					else
						product.category = json.getString("Category");

				if (json.has("CurrentPrice"))
					product.imageUrl = json.getString("CurrentPrice");

				if (json.has("RegularPrice"))
					product.largeImageUrl = json.getString("RegularPrice");

				if (json.has("CurrentUnitPrice"))
					product.thumbnailUrl = json.getString("CurrentUnitPrice");

				if (json.has("Description"))
					product.description = json.getString("Description");

				// parseBoolean gives true only for the text "true" in any letter case; any other
				// value, such as "yes", gives false.
				if (json.has("InStock"))
					product.onSale = Boolean.parseBoolean(json.getString("InStock"));

				if (json.has("ItemKey"))
					product.sku = json.getString("ItemKey");

				if (json.has("ItemType"))
					product.unitPrice = json.getString("ItemType");

				// featured only records whether a non-null Sale object was present; sale fields
				// that are absent stay unset.
				if (json.has("Sale") && !json.isNull("Sale")) {
					JSONObject sale = json.getJSONObject("Sale");

					if (sale.has("DateText"))
						product.aisle = sale.getString("DateText");

					if (sale.has("Description1"))
						product.priceText = sale.getString("Description1");

					if (sale.has("Description2"))
						product.promoText = sale.getString("Description2");

					if (sale.has("LimitText"))
						product.pricePerUnit = sale.getString("LimitText");

					if (sale.has("Types") && !sale.isNull("Types")) {
						JSONArray array = sale.getJSONArray("Types");
						// Only the first sale type is kept, and an empty array leaves weightText
						// unset.
						if (array.length() > 0)
							product.weightText = array.getString(0);
					}

					product.featured = true;
				} else {
					product.featured = false;
				}

				// Name, Address and Phone must all be present, because getString throws a
				// JSONException for a missing key and that fails the whole parse.
				if (json.has("ManufacturerInformation") && !json.isNull("ManufacturerInformation")) {
					JSONObject obj = json.getJSONObject("ManufacturerInformation");

					// manufacturer name, address and phone
					product.expirationDate = obj.getString("Name");
					product.validFrom = obj.getString("Address");
					product.validTo = obj.getString("Phone");
				}

				if (json.has("Labels") && !json.isNull("Labels")) {

					JSONArray array = json.getJSONArray("Labels");
					List<ProductLabel> labels = new ArrayList<ProductLabel>();

					for (int n = 0; n < array.length(); n++) {

						ProductLabel label = new ProductLabel();
						JSONObject obj = array.getJSONObject(n);

						// isNull is also true for an absent key, so a missing or null Title or
						// Description leaves that field unset; every array entry still adds a
						// label.
						if (!obj.isNull("Title"))
							label.text = obj.getString("Title");

						if (!obj.isNull("Description"))
							label.color = obj.getString("Description");

						labels.add(label);
					}

					product.labels = labels;
				}

				if (json.has("ImageLinks") && !json.isNull("ImageLinks")) {

					JSONArray array = json.getJSONArray("ImageLinks");

					HashMap<String, String> map = new HashMap<String, String>();

					// Unlike the Sizes loop, each entry must carry both Rel and Uri or the parse
					// fails; a repeated Rel keeps the last Uri.
					for (int l = 0; l < array.length(); l++) {

						JSONObject obj = array.getJSONObject(l);
						map.put(obj.getString("Rel"), obj.getString("Uri"));
					}

					product.attributes = map;
				}

				if (json.has("Links") && !json.isNull("Links")) {

					JSONArray array = json.getJSONArray("Links");

					HashMap<String, String> map = new HashMap<String, String>();

					for (int j = 0; j < array.length(); j++) {

						JSONObject obj = array.getJSONObject(j);
						map.put(obj.getString("Rel"), obj.getString("Uri"));
					}

					product.extras = map;
				}
				// available is set only on this fully parsed path, right before delivery with a
				// null error.
				product.available = true;
				delegate.onProduct(product, null, statusCode);

			} catch (Throwable t) {
				// The rethrow is unchanged, so a JSONException reaches the catch in onResponse and
				// becomes onFinished; other exceptions propagate to the caller.
				throw rethrow(t);
			}
		} else {

			if (statusCode != 403)
				delegate.onProduct(null, error, statusCode);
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

		} else {

			// These error codes still go through parseResponse, whose non-200 branch hands the
			// inherited error to the delegate.
			if (statusCode == 400 || statusCode == 404 || statusCode == 500) {

				try {

					parseResponse(response);
				} catch (JSONException e) {
					onFinished();
					e.printStackTrace();
				}

			} else {

				if (statusCode != 403)
					delegate.onProduct(null, null, statusCode);
			}
		}
	}

	// throws the given exception unchanged, whether checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable escapes unwrapped whether
		// it is checked or not. The RuntimeException return type only lets callers write throw
		// rethrow(t).
		throw (T) thrown;
	}
}
