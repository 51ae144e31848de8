/*
 * Gson target for the notificationContent object. circular is a nested object with its own id and
 * page, and both are kept as strings.
 */
package com.altario.beacon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What a notification opens: its type ("circular", "product", "ad", "recipe", "recipe-category",
 * "category" or "coupon"), the id of that item and, for circular content and products, the
 * circular page.
 */
public class NotificationContent {

	@SerializedName("type")
	@Expose
	private String type;

	@SerializedName("id")
	@Expose
	private String id;

	/**
	 * Stays null when the JSON has no circular object.
	 */
	@SerializedName("circular")
	@Expose
	private Circular circular;

	public String getType() {
		return type;
	}
	public String getId() {
		return id;
	}
	public Circular getCircular() {
		return circular;
	}

	/**
	 * A circular and the page number in it.
	 */
	public static class Circular {

		@SerializedName("id")
		@Expose
		private String id;

		@SerializedName("page")
		@Expose
		private String page;

		public String getId() {
			return id;
		}
		public String getPage() {
			return page;
		}
	}
}
