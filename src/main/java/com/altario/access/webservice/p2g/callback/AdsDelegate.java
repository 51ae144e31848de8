/*
 * Callback through which the ad products parser reports parsed products, the HTTP status and
 * completion.
 */
package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.FeaturedProduct;

import java.util.ArrayList;

public interface AdsDelegate {

	abstract void onProductsLoaded(ArrayList<FeaturedProduct> products, int errorCode, boolean finished);

}
