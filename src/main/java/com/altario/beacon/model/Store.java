/*
 * Wraps the inner store object, so each list element in the JSON has the form {"store": {...}}.
 */
package com.altario.beacon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the stores list: the store's proximity settings.
 */
public class Store {

	@SerializedName("store")
	@Expose
	private StoreModel store;

	public StoreModel getStore() {
		return store;
	}
}
