/*
 * A plain data holder for one store's settings, filled by Gson from JSON keys of the same names or
 * through the setters, with getters that return the fields as stored. The fields use wrapper
 * types, so a key missing from the JSON leaves its field null rather than false or zero.
 */
package com.altario.beacon.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreModel {

	@SerializedName("chainId")
	@Expose
	private String chainId;

	@SerializedName("storeId")
	@Expose
	private String storeId;

	@SerializedName("beaconEnabled")
	@Expose
	private Boolean beaconEnabled;

	@SerializedName("geoEnabled")
	@Expose
	private Boolean geoEnabled;

	@SerializedName("radius")
	@Expose
	private Float radius;

	@SerializedName("latitude")
	@Expose
	private Double latitude;

	@SerializedName("longitude")
	@Expose
	private Double longitude;

	public String getChainId() {
		return chainId;
	}
	public String getStoreId() {
		return storeId;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public Float getRadius() {
		return radius;
	}
	/**
	 * Returns a Boolean object that can be null; using it directly in a condition unboxes it and
	 * throws NullPointerException when the flag was absent.
	 */
	public Boolean isGeoEnabled() {
		return geoEnabled;
	}
	public Boolean isBeaconEnabled() {
		return beaconEnabled;
	}

	public void setChainId(String chainId) {
		this.chainId = chainId;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setRadius(Float radius) {
		this.radius = radius;
	}
	public void setGeoEnabled(Boolean geoEnabled) {
		this.geoEnabled = geoEnabled;
	}
	public void setBeaconEnabled(Boolean beaconEnabled) {
		this.beaconEnabled = beaconEnabled;
	}
}
