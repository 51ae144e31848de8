/*
 * Callback set for cart operations, extending the authentication error callback. Most methods pair
 * a result object with an ErrorMessage and a status code, so one call can carry either a value or
 * an error. AddUpdateProductResponseParser uses onProductAdded and onCartProduct this way and
 * passes a null error on success. onShoppingCart and onCartSummary take an extra Boolean flag, and
 * onCartUpdated takes only a status.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;

public interface CartDelegate extends AuthenticationDelegate {
	public void onProductAdded(Product product, ErrorMessage error,int statusCode);
	public void onProductUpdated(Product product, ErrorMessage error,int statusCode);
	public void onCartProduct(Product product, ErrorMessage error,
			int statusCode);
	public void onCartItemKey(String itemKey, ErrorMessage error,
			int statusCode);
	public void onShoppingCart(ShoppingCart cart, ErrorMessage error,
			int statusCode, Boolean removeLocalDataIfOnline);
	public void onCartError(ErrorMessage error,
			int statusCode);
	public void onCartRefreshError(ErrorMessage error,
			int statusCode);
	public void onCartSummary(CartSummary summary, ErrorMessage error,
			int statusCode, Boolean removeLocalSubsData);
	public void onSubstitutions(CartSubstitutions subs, ErrorMessage error, int statusCode);
	public void onCartUpdated(int statusCode);
}
