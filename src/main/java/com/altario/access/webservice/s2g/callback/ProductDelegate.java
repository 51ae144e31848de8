/*
 * Product callbacks extending the authentication error one. A single product comes with or without
 * an ErrorMessage, ids come as a string list, and a list result also carries facets, sort links
 * and the product count as a string.
 */
package com.altario.access.webservice.s2g.callback;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Facet;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.SortLink;

import java.util.List;

public interface ProductDelegate extends AuthenticationDelegate {
	
	public void onProductStatus(Product product, int statusCode);
	public void onProduct(Product product, ErrorMessage error, int statusCode);
	public void onProductIds(List<String> productIds, int statusCode);
	public void onProductList(List<Product> productList, List<Facet> facets, List<SortLink> sortLinks, String numProducts, ErrorMessage error, int statusCode);

}
