/*
 * Defines the broadcast action strings that the app's managers send and its screens listen for.
 * Examples are the display actions SplashActivity registers for, the product actions sent by
 * AdLandingPageProductsManager and the barcode actions sent by BarcodeHandler. Each is built by
 * joining the app's package name with a suffix when the class is initialised.
 */
package com.altario.p2g.business;

import com.altario.util.DataUtils;

public class BusinessConstants
{
    /**
     * Read once during class initialisation through DataUtils.getAppContext(), so the application
     * context must already be available the first time any constant here is used; every action
     * below depends on it.
     */
    private static final String packageName = DataUtils.getAppContext().getPackageName();
	
	// Event-IDs
    public static final String STORES_READY = packageName + ".stores_ready";
    public static final String STORES_ERROR = packageName + ".stores_error";
    
    public static final String STORE_DETAILS_READY = packageName + ".store_details_ready";
	public static final String STORE_DETAILS_ERROR = packageName + ".store_details_error";
	
	public static final String REGIONS_READY = packageName + ".regions_ready";
	public static final String REGIONS_ERROR = packageName + ".regions_error";
	
	public static final String MY_STORE_CHANGED = packageName + ".my_store_changed";
	
	/**
	 * SplashActivity registers one receiver for each of these three actions.
	 */
	public static final String DISPLAY_WELCOME = packageName + ".display_welcome";
	public static final String DISPLAY_HOME = packageName + ".display_home";
	public static final String DISPLAY_SELECT_STORE = packageName + ".display_select_store";
	
	public static final String SLM_PRODUCT_DELETE_SUCCESS = packageName + ".slm_product_delete_success";
	
    // Read by the store information screen.
    public static final String sisterStoreFound = packageName + ".sister_store_found";
    public static final String progressDismissed = packageName + ".progress_dismissed";

    public static final String CLM_LOCATION_UNAVAILABLE = packageName + ".clm_location_unavailable";
    
	public static final String PLPM_PRODUCTS_READY = packageName + ".plpm_products_ready";
    public static final String PLPM_PRODUCTS_ERROR = packageName + ".plpm_products_error";
    
    public static final String EMAIL_SL_SLM_DONE = packageName + ".email_sl_slm_done";
    public static final String EMAIL_SL_SLM_ERROR = packageName + ".email_sl_slm_error";
    
    public static final String SLM_LIST_DELETED = packageName + ".slm_list_deleted";
    
    /**
     * Sent by BarcodeHandler: done after a what 1 message, error after a what -1 message.
     */
    public static final String BARCODE_IMAGE_DONE = packageName + ".barcode_image_done";
    public static final String BARCODE_IMAGE_ERROR = packageName + ".barcode_image_error";
    
    public static final String RECIPES_CATEGORIES_VALID = packageName + ".recipes_categories_valid";
    public static final String RECIPES_CATEGORIES_INVALID = packageName + ".recipes_categories_invalid";
    
    public static final String RECIPE_EMAIL_ERROR = packageName + ".recipe_email_error";
    public static final String RECIPE_EMAIL_SUCCESS = packageName + ".recipe_email_success";
    
    public static final String RECIPE_DETAILS_READY = packageName + ".recipe_details_ready";
    public static final String RECIPE_DETAILS_INVALID = packageName + ".recipe_details_invalid";
    
    public static final String RECIPES_LIST_READY = packageName + ".recipes_list_ready";
    public static final String RECIPES_LIST_FAILED = packageName + ".recipes_list_failed";
	
    public static final String SIGN_IN_NEEDED = packageName + "signInNeeded";
}
