/*
 * Stores four String fields set by callers, with no parsing or checks, so a value reads back
 * exactly as set, or null when never set.
 */
package com.obverio.utils;

/**
 * A place found by a Places search: restaurant name, coordinates and address (vicinity).
 */
public class FeedLocationGetSet {

	private String rest_name;
	private String rest_lat;
	private String rest_lng;
	private String address;

	public String getRest_name() {
		return rest_name;
	}

	public void setRest_name(String rest_name) {
		this.rest_name = rest_name;
	}

	public String getRest_lat() {
		return rest_lat;
	}

	public void setRest_lat(String rest_lat) {
		this.rest_lat = rest_lat;
	}

	public String getRest_lng() {
		return rest_lng;
	}

	public void setRest_lng(String rest_lng) {
		this.rest_lng = rest_lng;
	}

	/**
	 * Named getaddress, all lowercase after get, so a lookup for getAddress finds nothing.
	 */
	public String getaddress() {
		return address;
	}

	public void setaddress(String address) {
		this.address = address;
	}
}
