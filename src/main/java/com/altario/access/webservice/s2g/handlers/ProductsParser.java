/*
 * Parses a product list JSON response into facets with their filter options, sort links, a list of
 * Products and an item-count string, and passes them all in one onProductList call. onResponse
 * sends 200 and 400, 404 and 500 to parseResponse, drops 403, and reports other codes with nulls.
 * A JSONException ends in onFinished. Results build up in three instance lists, and the delegate
 * receives those same list objects.
 */
package com.altario.access.webservice.s2g.handlers;

import android.text.Html;

import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.FacetOption;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;
import com.altario.access.webservice.s2g.callback.ProductDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsParser extends MainJSONParser {

	private ProductDelegate delegate;
	/**
	 * These lists are created once in the constructor and only appended to. Parsing a second
	 * response with the same instance would therefore add to the first response's results.
	 */
	private ArrayList<Facet> facets;
	private ArrayList<SortLink> sortLinks;
	private ArrayList<Product> products;

	public ProductsParser(ProductDelegate delegate) {
		super(delegate);

		this.delegate = delegate;
		facets = new ArrayList<Facet>();
		sortLinks = new ArrayList<SortLink>();
		products = new ArrayList<Product>();
	}

	@Override
	public final void onFinished() {
		delegate.onProductList(null, null, null, null, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse response) throws IOException, JSONException {
		super.parseResponse(response);

		if (statusCode == 200)
		{
			try {

				InputStream i = response.getEntity().getContent();
				String jsonString = readStream(i);
				JSONObject json = new JSONObject(jsonString);

				if (json.has("Facets") && !json.isNull("Facets")) {

					JSONArray jsonFacets = json.getJSONArray("Facets");

					for (int j = 0; j < jsonFacets.length(); j++) {

						Facet f = new Facet();
						JSONObject jsonFacet = jsonFacets.getJSONObject(j);

						if(jsonFacet.has("Name"))
							f.name = jsonFacet.getString("Name");

						if(jsonFacet.has("Options") && !jsonFacet.isNull("Options")) {

							JSONArray jsonFacetsOptions = jsonFacet.getJSONArray("Options");
							ArrayList<FacetOption> options = new ArrayList<FacetOption>();

							for (int k = 0; k < jsonFacetsOptions.length(); k++) {

								JSONObject jsonFacetsOption = jsonFacetsOptions.getJSONObject(k);
								// Each option requires both Name and FilterQueryPart. A missing
								// one throws a JSONException that abandons the whole response, not
								// just this facet.
								options.add(new FacetOption(jsonFacetsOption.getString("Name"), jsonFacetsOption.getString("FilterQueryPart")));
							}

							f.options = options;
						}

						// A facet is added even without Name or Options; those fields are then
						// left unset.
						facets.add(f);
					}
				}

				if (json.has("SortLinks") && !json.isNull("SortLinks")) {

					JSONArray sortLinksJson = json.getJSONArray("SortLinks");

					for (int l = 0; l < sortLinksJson.length(); l++) {
						JSONObject sortLinkJson = sortLinksJson.getJSONObject(l);
						SortLink sortLink = new SortLink();

						// A missing Name or SortQueryPart leaves that field unset, and the link is
						// still added.
						if (sortLinkJson.has("Name"))
							sortLink.label = sortLinkJson.getString("Name");

						if (sortLinkJson.has("SortQueryPart"))
							sortLink.url = sortLinkJson.getString("SortQueryPart");

						sortLinks.add(sortLink);
					}
				}

				if (json.has("Items") && !json.isNull("Items")) {

					JSONArray itemsJson = json.getJSONArray("Items");

					for (int i1 = 0; i1 < itemsJson.length(); i1++) {

						Product product = new Product();
						JSONObject itemJson = itemsJson.getJSONObject(i1);

						if (itemJson.has("Aisle"))
							product.productId = itemJson.getString("Aisle");

						// Html.fromHtml turns entities and tags into plain text, e.g. "Ben &amp;
						// Jerry's" becomes "Ben & Jerry's".
						if(itemJson.has("Brand") && !itemJson.isNull("Brand"))
							product.brand = Html.fromHtml(itemJson.getString("Brand")).toString();

						if(itemJson.has("Sku"))
							product.upc = itemJson.getString("Sku");

						// The else binds to the inner if: a null Category becomes "Other", while a
						// missing one leaves the field untouched.
						if(itemJson.has("Category"))
							// default category to "Other" if not set
							if (itemJson.isNull("Category"))
								product.category = "Other";
							else
								product.category = itemJson.getString("Category");

						if(itemJson.has("CurrentPrice"))
							product.imageUrl = itemJson.getString("CurrentPrice");

						if(itemJson.has("Description"))
							product.description = Html.fromHtml(itemJson.getString("Description")).toString();

						if(itemJson.has("Id"))
							product.price = itemJson.getString("Id");

						// Only the text "true", in any letter case, gives true; anything else
						// gives false.
						if(itemJson.has("InStock"))
							product.onSale = Boolean.parseBoolean(itemJson.getString("InStock"));

						if(itemJson.has("ItemKey"))
							product.sku = itemJson.getString("ItemKey");

						if(itemJson.has("ItemType"))
							product.unitPrice = itemJson.getString("ItemType");

						if(itemJson.has("Name"))
							product.name = Html.fromHtml(itemJson.getString("Name")).toString();

						if(itemJson.has("Note") && !itemJson.isNull("Note"))
							product.quantityLabel = itemJson.getString("Note");

						// parseInt accepts only whole-number text such as "3". "3.0" or "" throws
						// NumberFormatException, which is not a JSONException, so it escapes
						// onResponse uncaught instead of reaching onFinished.
						if(itemJson.has("Quantity"))
							product.maxQuantity = Integer.parseInt(itemJson.getString("Quantity"));

						if(itemJson.has("RegularPrice"))
							product.largeImageUrl = itemJson.getString("RegularPrice");

						if(itemJson.has("Size"))
							product.size = itemJson.getString("Size");

						if(itemJson.has("CurrentUnitPrice"))
							product.thumbnailUrl = itemJson.getString("CurrentUnitPrice");

						if(itemJson.has("LineTotal"))
							product.unitOfMeasure = itemJson.getString("LineTotal");

						if(itemJson.has("ImageLinks") && !itemJson.isNull("ImageLinks")) {

							JSONArray ImageLinksJson = itemJson.getJSONArray("ImageLinks");
							HashMap<String, String> map = new HashMap<String, String>();

							for (int n = 0; n < ImageLinksJson.length(); n++) {
								JSONObject attributeJson = ImageLinksJson.getJSONObject(n);

								// Here entries lacking Rel or Uri are skipped instead of failing
								// the parse; a repeated Rel keeps the last Uri.
								if (attributeJson.has("Rel") && attributeJson.has("Uri"))
									map.put(attributeJson.getString("Rel"), attributeJson.getString("Uri"));
							}

							product.attributes = map;
						}

						if(itemJson.has("Links") && !itemJson.isNull("Links")) {

							JSONArray Links = itemJson.getJSONArray("Links");

							HashMap<String, String> map = new HashMap<String, String>();

							for (int j1 = 0; j1 < Links.length(); j1++) {

								JSONObject extraJson = Links.getJSONObject(j1);

								if (extraJson.has("Rel") && extraJson.has("Uri"))
									map.put(extraJson.getString("Rel"), extraJson.getString("Uri"));
							}

							product.extras = map;
						}

						if (itemJson.has("Sizes") && !itemJson.isNull("Sizes")) {

							JSONArray array = itemJson.getJSONArray("Sizes");

							// Insertion order follows the array, and a repeated Size keeps its
							// first position with the later ItemKey, e.g. S→1, M→2, S→3 gives
							// {S=3, M=2}.
							LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

							for (int k1 = 0; k1 < array.length(); k1++) {

								JSONObject object = array.getJSONObject(k1);

								if (object.has("Size") && object.has("ItemKey"))
									map.put(object.getString("Size"), object.getString("ItemKey"));
							}

							product.details = map;
						}

						// featured is true exactly when a non-null Sale object is present; only
						// the first entry of Types is kept.
						if (itemJson.has("Sale") && !itemJson.isNull("Sale")) {

							JSONObject sale = itemJson.getJSONObject("Sale");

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
								if (array.length() > 0)
									product.weightText = array.getString(0);
							}

							product.featured = true;
						} else {

							product.featured = false;
						}

						// A product is appended only after all its fields are read. An exception
						// partway through leaves earlier items in the list, but no result list is
						// delivered.
						products.add(product);
					}
				}

				// an empty string when "ItemCount" is missing
				String totalItems = json.has("ItemCount") ? json.getString("ItemCount") : "";
				// ItemCount is passed through as text, not parsed, and the error slot is null on
				// success.
				delegate.onProductList(products, facets, sortLinks, totalItems, null, statusCode);

			} catch (Throwable t) {
				throw rethrow(t);
			}
		} else {

			// Reached from onResponse for 400, 404 and 500. The inherited error is delivered with
			// null lists, and 403 stays silent.
			if (statusCode != 403)
				delegate.onProductList(null, null, null, null, error, statusCode);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {

			try {

				parseResponse(response);
			} catch (JSONException e) {

				e.printStackTrace();
				onFinished();
			}

		} else {

			if (statusCode == 400 || statusCode == 404 || statusCode == 500) {

				try {

					parseResponse(response);
				} catch (JSONException e) {
					onFinished();
					e.printStackTrace();
				}

			} else {

				if (statusCode != 403)
					delegate.onProductList(null, null, null, null, null, statusCode);
			}
		}
	}

	// throws the given exception unchanged, whether checked or not
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast lets the original exception, checked or not, leave parseResponse without
		// being wrapped.
		throw (T) thrown;
	}
}
