/*
 * Names every web-service request the app can make, and the constant's prefix gives the HTTP verb:
 * GET, POST, PUT or DELETE.
 */
package com.altario.access.webservice;

/**
 * The constants carry no fields or methods, so only their names and declaration order set them
 * apart. Inserting a constant changes the ordinal of every constant after it, so anything that
 * stores or compares ordinals sees new values.
 */
public enum WebServiceRequestEnum
{
    /* GET requests */
    GET_APP_CONFIG,
    GET_AD_PRODUCTS,
    GET_CIRCULAR_CATEGORIES,
    GET_CIRCULARS_ITEMS,
    GET_CIRCULAR_PAGES,
    GET_SPECIALS_PRODUCTS,
    GET_MY_MIXX_COUPONS_LIST,
    GET_COUPONS_LIST,
    GET_COUPONS_LIST_TOTAL,

    GET_RECEIPTS,
    GET_EMAIL_CAMPAIGNS,
    GET_CLUBS_CONFIGURATION,
    GET_CLUBS_FOR_USER,
    GET_USER,
    GET_STORE_MAP_TO_USER,
    GET_CART,
    GET_CLUBS,
    GET_ORDERS,
    GET_PRODUCT_DETAILS,
    GET_STORES,
    GET_FEATURED_PRODUCTS,
    GET_SHOPPING_LIST,
    GET_STORE_DETAILS,
    GET_RECIPES_CATEGORIES,
    GET_RECIPES_LIST,
    GET_RECIPES_SEARCH_LIST,
    GET_RECIPES_DETAILS,
    GET_RECIPES_SEARCH_CATEGORIES,
    GET_RECIPES_EMAIL,


    /* POST requests */
    POST_AUTHENTICATED_AUTHORIZATION_TOKEN,
    POST_AUTHORIZATION,
    POST_USER,
    POST_PRODUCT,
    POST_ANONYMOUS_AUTHORIZATION_SESSION_TOKEN,
    POST_SHOPPING_LIST,

    /* PUT requests */
    PUT_AUTHENTICATE_EXISTING_AUTHORIZATION_TOKEN,
    PUT_CLUBS,
    PUT_USER,
    PUT_COUPON_TO_LOYALTY_CARD,
    PUT_CREDENTIALS,
    PUT_SL_ITEMS,
    PUT_SL_EMAIL,

    /* DELETE requests */
    DELETE_COUPON_FROM_LOYALTY_CARD,
    DELETE_ALL_PRODUCTS,
    DELETE_PRODUCT,


}
