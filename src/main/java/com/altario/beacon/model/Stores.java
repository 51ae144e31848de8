/*
 * Top-level Gson target of the stores answer.
 */
package com.altario.beacon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The stores around a location, read from JSON through Gson, nearest first as the web service
 * sends them.
 */
public class Stores {

	@SerializedName("stores")
	@Expose
	private List<Store> stores = new ArrayList<Store>();

	public List<Store> getStores() {
		return stores;
	}
}
