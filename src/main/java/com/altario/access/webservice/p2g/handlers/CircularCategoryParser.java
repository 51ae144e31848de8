/*
 * Turns each object of a JSON array into a Category, taking only the keys that are present. The
 * output list keeps the array's order and length.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularCategoryParser {

	/**
	 * Parses the JSON array of the circular categories service call into Category objects. The
	 * item count of a category is kept in sortOrder, which fills the product_count column.
	 */
	public static List<Category> parseCategories(JSONArray jarray) throws JSONException {

		// A new list on every call; an empty array gives an empty list, not null.
		List<Category> categories = new ArrayList<Category>();

		for (int i = 0; i < jarray.length(); i++) {

			// Throws JSONException if an entry is not an object, and that aborts the whole parse
			// with no partial list.
			JSONObject jobject = jarray.getJSONObject(i);

			Category category = new Category();

			/* ### Extract out information if available ### */
			if (jobject.has("Id"))
				category.categoryId = jobject.getLong("Id");

			// A missing key leaves the field at its default, 0 or null.
			if (jobject.has("Name"))
				category.categoryName = jobject.getString("Name");

			// getInt accepts a number or numeric text; anything else throws JSONException.
			if (jobject.has("ItemCount"))
				category.sortOrder = jobject.getInt("ItemCount");

			// Added even when none of the keys is present, so the list is as long as the array.
			categories.add(category);
		}
		return categories;
	}
}
