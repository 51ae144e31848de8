package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Category;
import com.altario.access.webservice.s2g.callback.CategoryDelegate;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This subclass of MainJSONParser is responsible for handling responses for
 * getting the categories.
 * 
 */
public class CategoriesParser extends MainJSONParser {
	/**
	 * Receives the category list through onCategories.
	 */
	private CategoryDelegate categoryDelegate;
	/**
	 * This list is never cleared, so a second response on the same instance appends to the first.
	 */
	private ArrayList<Category> categories;

	public CategoriesParser(CategoryDelegate categoryDelegate) {
		super(categoryDelegate);
		this.categoryDelegate = categoryDelegate;
		this.categories = new ArrayList<Category>();
	}

	/**
	 * This method merely calls the onCategories method of the assigned
	 * CategoryDelegate. When an exception has occurred, it should be assumed
	 * that it was not possible to get the selection of categories.
	 * 
	 */
	@Override
    public final void onFinished() {
		categoryDelegate.onCategories(null, null, statusCode);
	}

	@Override
	public final void parseResponse(HttpResponse httpResponse) {
		try {

			// This sets statusCode and error before they are read below.
			super.parseResponse(httpResponse);

			if (statusCode == 200) {
				String jsonString = readStream(httpResponse.getEntity().getContent());
				// The body must be a JSON array. An object at the top level throws JSONException.
				JSONArray Response = new JSONArray(jsonString);

				for (int i = 0; i < Response.length(); i++) {
					Category category = new Category();
					JSONObject tempObject = Response.getJSONObject(i);

					// Long.parseLong throws NumberFormatException on non-numeric ids. That is not
					// a JSONException, so it escapes the onResponse catch.
					if (tempObject.has("Id"))
						category.categoryId = Long.parseLong(tempObject
								.getString("Id"));
					if (tempObject.has("Name"))
						category.name = tempObject.getString("Name");
					// Integer.parseInt has the same failure mode as the id above, for non-integer
					// text.
					if (tempObject.has("Products"))
						category.sortOrder = Integer.parseInt(tempObject
								.getString("Products"));

					// Parse Link Array for image link
					if (tempObject.has("Links") && !tempObject.isNull("Links")
							&& tempObject.getJSONArray("Links").length() > 0) {
						// Only the first link is read; an empty array leaves the image and code
						// unset.
						JSONArray LinkArray = tempObject.getJSONArray("Links");
						if (LinkArray.getJSONObject(0).has("Uri"))
							category.imageUrl = LinkArray.getJSONObject(0)
									.getString("Uri");
						if (LinkArray.getJSONObject(0).has("Rel"))
							category.code = LinkArray.getJSONObject(0)
									.getString("Rel");
					}

					categories.add(category);
				}

				// On success the error argument is always null.
				categoryDelegate.onCategories(categories, null, statusCode);
			} else if (statusCode != 403)
			// A 403 is not reported here.
				categoryDelegate.onCategories(categories, error, statusCode);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void onResponse(HttpResponse response) throws IOException {
		super.onResponse(response);

		if (statusCode == 200) {
			// A malformed body or a bad first link sends onFinished instead of a partial list.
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
			categoryDelegate.onCategories(null,
					null, statusCode);
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
