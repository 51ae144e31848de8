/*
 * Central table of broadcast action names that the business managers send and the screens register
 * receivers for. Every action is the app's package name plus a suffix, computed once when the
 * class is first loaded, so DataUtils.getAppContext() must already return a context at that
 * moment, or getPackageName() throws and the class cannot load. Most requests have a Ready or
 * Success action and a matching Error action, and a receiver must filter on the exact string its
 * sender uses. The second block gives screen-facing aliases that copy those same strings rather
 * than defining new ones.
 */
package com.altario.s2g.business;

import com.altario.util.DataUtils;

/**
 * Holds only static final strings, read directly as BusinessConstants fields.
 */
public class BusinessConstants {
	/*************************
	 * Constants
	 *************************/
	// the package name to be prefixed on the broadcast action names
	private static final String packagePrefix = DataUtils.getAppContext().getPackageName();

	// broadcast actions
	public static final String cmCategoriesReady = packagePrefix + ".cm_categories_ready";
	/**
	 * Example: if getPackageName() returns "a.b", cmCategoriesReady is "a.b.cm_categories_ready";
	 * the prefix keeps these actions apart from those of other apps on the same device.
	 */
	public static final String cmCategoriesError = packagePrefix + ".cm_categories_error";
	/**
	 * Because these values are computed at run time rather than being compile-time constants, they
	 * cannot serve as switch case labels; compare them with equals instead.
	 */
	public static final String pmProductsReady = packagePrefix + ".pm_products_ready";
	public static final String pmProductsError = packagePrefix + ".pm_products_error";
	/**
	 * Distinct from cmCartProductsReady below; the aliases map this one to CART_UPDATED and that
	 * one to CART_LOADED, so a screen can tell the two cart-product results apart.
	 */
	public static final String cmBackgroundCartProductsReady = packagePrefix + ".cm_background_cart_products_ready";
	public static final String cmCartProductsReady = packagePrefix + ".cm_cart_products_ready";
	public static final String cmCartProductsError = packagePrefix + ".cm_cart_products_error";
	public static final String cmCartSummaryReady = packagePrefix + ".cm_cart_summary_ready";
	public static final String cmCartSummaryError = packagePrefix + ".cm_cart_summary_error";
	/**
	 * This pair is what UserDefined filters on to learn the outcome of adding a typed-in item.
	 */
	public static final String cmAddProductToCartReady = packagePrefix + ".cm_add_product_to_cart_ready";
	public static final String cmAddProductToCartError = packagePrefix + ".cm_add_product_to_cart_error";
	/**
	 * Delete-product and empty-cart pairs are interleaved here; the Ready and Error names, not
	 * their position, decide which receiver fires.
	 */
	public static final String cmDeleteProductReady = packagePrefix + ".cm_delete_product_ready";
	public static final String cmEmptyCartReady = packagePrefix + ".cm_empty_cart_ready";
	public static final String cmEmptyCartError = packagePrefix + ".cm_empty_cart_error";
	public static final String cmDeleteProductError = packagePrefix + ".cm_delete_product_error";
	public static final String cmUpdateProductReady = packagePrefix + ".cm_update_product_ready";
	public static final String cmUpdateProductError = packagePrefix + ".cm_update_product_error";
	public static final String cmCartSubstitutionsReady = packagePrefix + ".cm_cart_substitutions_ready";
	public static final String cmCartSubstitutionsError = packagePrefix + ".cm_cart_substitutions_error";
	public static final String cmPutCartSubstitutionsReady = packagePrefix + ".cm_put_cart_substitutions_ready";
	public static final String cmPutCartSubstitutionsError = packagePrefix + ".cm_put_cart_substitutions_error";
	public static final String cmCartCommentsReady = packagePrefix + ".cm_cart_comments_ready";
	public static final String cmCartCommentsError = packagePrefix + ".cm_cart_comments_error";
	public static final String cmCartPutCommentsReady = packagePrefix + ".cm_cart_put_comments_ready";
	public static final String cmCartPutCommentsError = packagePrefix + ".cm_cart_put_comments_error";
	/**
	 * The ckm block pairs each request with a Ready and an Error action, e.g. ckmDatesReady with
	 * ckmDatesError.
	 */
	public static final String ckmPutBillingAddressReady = packagePrefix + ".ckm_put_billing_address_ready";
	public static final String ckmPutBillingAddressError = packagePrefix + ".ckm_put_billing_address_error";
	public static final String ckmCheckoutReady = packagePrefix + ".ckm_checkout_ready";
	public static final String ckmCheckoutError = packagePrefix + ".ckm_checkout_error";
	public static final String ckmCheckoutPutReady = packagePrefix + ".ckm_checkout_put_ready";
	public static final String ckmCheckoutPutError = packagePrefix + ".ckm_checkout_put_error";
	public static final String ckmDatesReady = packagePrefix + ".ckm_dates_ready";
	public static final String ckmDatesError = packagePrefix + ".ckm_dates_error";
	public static final String ckmPutDeliveryAddressReady = packagePrefix + ".ckm_put_delivery_address_ready";
	public static final String ckmPutDeliveryAddressError = packagePrefix + ".ckm_put_delivery_address_error";
	public static final String ckmFulfillmentOptionsReady = packagePrefix + ".ckm_fulfillment_options_ready";
	public static final String ckmFulfillmentOptionsError = packagePrefix + ".ckm_fulfillment_options_error";
	public static final String ckmCreateListReady = packagePrefix + ".ckm_create_list_ready";
	public static final String ckmCreateListError = packagePrefix + ".ckm_create_list_error";
	public static final String ckmPopulateListReady = packagePrefix + ".ckm_populate_list_ready";
	public static final String ckmPopulateListError = packagePrefix + ".ckm_populate_list_error";
	public static final String ckmFulfillmentInformationReady = packagePrefix + ".ckm_fulfillment_information_ready";
	public static final String ckmFulfillmentInformationError = packagePrefix + ".ckm_fulfillment_information_error";
	public static final String ckmTimesReady = packagePrefix + ".ckm_times_ready";
	public static final String ckmTimesError = packagePrefix + ".ckm_times_error";
	public static final String ckmPutTimeReady = packagePrefix + ".ckm_put_time_ready";
	public static final String ckmPutTimeError = packagePrefix + ".ckm_put_time_error";
	public static final String ckmPutPaymentsReady = packagePrefix + ".ckm_put_payments_ready";
	public static final String ckmPutPaymentsError = packagePrefix + ".ckm_put_payments_error";
	public static final String ckmPaymentsReady = packagePrefix + ".ckm_payments_ready";
	public static final String ckmPaymentsError = packagePrefix + ".ckm_payments_error";
	public static final String cmListsReady = packagePrefix + ".cm_lists_ready";
	public static final String cmListsError = packagePrefix + ".cm_lists_error";
	public static final String omOrdersReady = packagePrefix + ".om_orders_ready";
	public static final String omOrdersError = packagePrefix + ".om_orders_error";
	public static final String omPutOrderReady = packagePrefix + ".om_put_order_ready";
	public static final String omPutOrderError = packagePrefix + ".om_put_order_error";
	public static final String omOrderDetailsReady = packagePrefix + ".om_order_details_ready";
	public static final String omOrderDetailsError = packagePrefix + ".om_order_details_error";
	/**
	 * Order cancellation uses Success rather than Ready in both field and string; receivers must
	 * use this constant, not a name built from the usual pattern.
	 */
	public static final String omCancelOrderSuccess = packagePrefix + ".om_cancel_order_success";
	public static final String omCancelOrderError = packagePrefix + ".om_cancel_order_error";
	public static final String pmProductDetailsReady = packagePrefix + ".pm_product_details_ready";
	public static final String pmProductDetailsError = packagePrefix + ".pm_product_details_error";
	public static final String pmProductSearchBySkuReady = packagePrefix + "pm_product_search_by_sku_ready";
	public static final String pmProductSearchBySkuError = packagePrefix + "pm_product_search_by_sku_error";
	public static final String pmProductNutritionalReady = packagePrefix + ".pm_product_nutritional_ready";
	public static final String pmProductNutritionalError = packagePrefix + ".pm_product_nutritional_error";
	/**
	 * Suggestions has only a ready action here, so a screen listening on it hears successes only.
	 */
	public static final String pmProductSuggestionsReady = packagePrefix + ".pm_product_suggestions_ready";
	public static final String semServiceUrlsReady = packagePrefix + ".sem_service_urls_ready";
	public static final String semServiceUrlsError = packagePrefix + ".sem_service_urls_error";
	/**
	 * Single action with no Error partner; Parsed in the next name stands where other pairs use
	 * Ready.
	 */
	public static final String semAuthenticationTokenRequired = packagePrefix + ".sem_authentication_token_required";
	public static final String semCreateAuthorizationParsed = packagePrefix + ".sem_create_authorization_parsed";
	public static final String semCreateAuthorizationError = packagePrefix + ".sem_create_authorization_error";
	public static final String umAddressBookReady = packagePrefix + ".um_address_book_ready";
	public static final String umAddressBookError = packagePrefix + ".um_address_book_error";
	/**
	 * Authentication pairs umAuthenticationReady with umAddAuthenticationError; the field names
	 * differ in more than the suffix, so look each one up rather than deriving one from the other.
	 */
	public static final String umAuthenticationReady = packagePrefix + ".um_authentication_ready";
	public static final String umAddAuthenticationError = packagePrefix + ".um_add_authentication_error";
	public static final String umAddAddressReady = packagePrefix + ".um_add_address_ready";
	public static final String umAddAddressError = packagePrefix + ".um_add_address_error";
	/**
	 * Password reset reports Success and Error, like order cancellation.
	 */
	public static final String umResetPasswordSuccess = packagePrefix + ".um_reset_password_success";
	public static final String umResetPasswordError = packagePrefix + ".um_reset_password_error";

	// names the screens listen for, pointing at the broadcasts the managers send
	public static final String CART_LOADED = cmCartProductsReady;
	/**
	 * Each alias copies the string of a field declared above; the copy must stay below its source,
	 * since Java rejects a forward reference by simple name in a static initializer.
	 */
	public static final String CART_UPDATED = cmBackgroundCartProductsReady;
	public static final String CART_LOAD_FAILED = cmCartProductsError;
	public static final String CART_EMPTIED = cmEmptyCartReady;
	public static final String EMPTY_CART_FAILED = cmEmptyCartError;
	public static final String SUBSTITUTIONS_SET = cmCartSubstitutionsReady;
	public static final String SUBSTITUTIONS_SET_FAILED = cmPutCartSubstitutionsError;
	public static final String COMMENTS_LOADED = cmCartCommentsReady;
	public static final String COMMENTS_LOAD_FAILED = cmCartCommentsError;
	public static final String COMMENTS_SAVED = cmCartPutCommentsReady;
	public static final String COMMENTS_SAVE_FAILED = cmCartPutCommentsError;
	public static final String FULFILLMENTS_LOADED = ckmFulfillmentOptionsReady;
	public static final String FULFILLMENTS_LOAD_FAILED = ckmFulfillmentOptionsError;
	/**
	 * CHECKOUT_LOADED and CHECKOUT_LOAD_SUCCESS hold the same string, as do the two failure names,
	 * so a receiver registered under either name receives identical broadcasts.
	 */
	public static final String CHECKOUT_LOADED = ckmCheckoutReady;
	public static final String CHECKOUT_LOAD_FAILED = ckmCheckoutError;
	public static final String CHECKOUT_LOAD_SUCCESS = ckmCheckoutReady;
	public static final String CHECKOUT_LOAD_FAILURE = ckmCheckoutError;
	public static final String CHECKOUT_SUBMITTED = ckmCheckoutPutReady;
	public static final String CHECKOUT_SUBMIT_FAILED = ckmCheckoutPutError;
	// PaymentManager sends the put-payments actions when the payment methods arrive, and the
	// payments actions when the put answers with the vendor link
	public static final String PAYMENTS_LOAD_SUCCESS = ckmPutPaymentsReady;
	public static final String PAYMENTS_LOAD_FAILURE = ckmPutPaymentsError;
	public static final String PAYMENT_OPTIONS_PUT_SUCCESS = ckmPaymentsReady;
	public static final String PAYMENT_OPTIONS_PUT_FAILURE = ckmPaymentsError;
	/**
	 * Success and Failure in these alias names correspond to Ready and Error in the source fields.
	 */
	public static final String ADDRESS_BOOK_LOAD_SUCCESS = umAddressBookReady;
	public static final String ADDRESS_BOOK_LOAD_FAILURE = umAddressBookError;
	public static final String BILLING_ADDRESS_SAVE_SUCCESS = ckmPutBillingAddressReady;
	public static final String BILLING_ADDRESS_SAVE_FAILURE = ckmPutBillingAddressError;
	/**
	 * The ACTION_PRODUCTS names point at the product-list pair, not the product-details one.
	 */
	public static final String ACTION_PRODUCTS_RETRIEVED = pmProductsReady;
	public static final String ACTION_PRODUCTS_ERROR = pmProductsError;
	/**
	 * Despite the similar name, ACTION_CART_UPDATED is the cart-summary action while CART_UPDATED
	 * is the background cart-products action; the two strings never match.
	 */
	public static final String ACTION_CART_UPDATED = cmCartSummaryReady;

}
