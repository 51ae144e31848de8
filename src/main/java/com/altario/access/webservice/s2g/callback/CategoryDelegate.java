/*
 * Callback delivering a category list or an ErrorMessage with the status, plus the inherited
 * authentication error.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;

import java.util.ArrayList;

public interface CategoryDelegate extends AuthenticationDelegate {
	public void onCategories(ArrayList<Category> categories, ErrorMessage error, int statusCode);
}
