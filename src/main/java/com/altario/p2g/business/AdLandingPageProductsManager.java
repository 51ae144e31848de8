/*
 * Receives featured-product results for the ad landing page through its AdsDelegate callback and
 * passes them on as broadcasts. A lazily created singleton keeps the application context and the
 * last successful product list. onProductsLoaded either replaces that list and broadcasts the
 * ready action, or broadcasts the error action and logs a message chosen from the status code.
 */
package com.altario.p2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.p2g.data.FeaturedProduct;
import com.altario.access.webservice.p2g.callback.AdsDelegate;
import com.altario.logging.Logger;
import com.altario.util.DataUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Application-wide singleton holding the featured products 
 * loaded for the ad landing page.
 */
public class AdLandingPageProductsManager implements AdsDelegate
{
	private static AdLandingPageProductsManager instance;
	
	private Context context;
	
	/**
	 * Starts empty and is left unchanged by a failed load, so readers keep seeing the previous
	 * list.
	 */
	public ArrayList<FeaturedProduct> featuredProducts;
	
	private AdLandingPageProductsManager() {
		// Private constructor prevents instantiation
		context = DataUtils.getAppContext();
		featuredProducts = new ArrayList<FeaturedProduct>();
	}
	
	public static AdLandingPageProductsManager getInstance() {
		if(instance == null) {
			instance = new AdLandingPageProductsManager();
		}
		return instance;
	}
	
	@Override
    public final void onProductsLoaded(ArrayList<FeaturedProduct> products, int statusCode, boolean isWorkerKilled) {
		
		// Success needs both status 200 and a live worker; a 200 with isWorkerKilled true is
		// treated as an error.
		if(statusCode != 200 || isWorkerKilled)
        {
			context.sendBroadcast(new Intent(BusinessConstants.PLPM_PRODUCTS_ERROR));
        	
        	// Log error message
        	String errorMessage;
        	// The status is checked before the worker flag: 404 with a killed worker logs
        	// "Resource not found", 200 with a killed worker logs "No Internet connection", and
        	// 500 logs "500 Unexpected response code".
        	if (statusCode == 400) {
        		errorMessage = String.format(Locale.ENGLISH, "%d Bad request", statusCode);
        	}
        	else if (statusCode == 404) {
    			errorMessage = "Resource not found";
        	}
        	else if (isWorkerKilled) {
        		errorMessage = "No Internet connection";
        	}
        	else {
        		errorMessage = String.format(Locale.ENGLISH, "%d Unexpected response code", statusCode);
        	}
        	Logger.getInstance().logError(errorMessage);
        }
		else
		{
			this.featuredProducts = products;
			
			// Notify listening objects that the products are loaded 
			// and ready to be displayed
			context.sendBroadcast(new Intent(BusinessConstants.PLPM_PRODUCTS_READY));
		}
	}
}
