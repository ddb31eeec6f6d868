/*
 * Holds one record of text fields, each read and written only through its own getter and setter,
 * with no parsing, defaults or checks. Numbers, coordinates, flags and dates therefore stay as the
 * strings they were set with, and any field never set reads back as null. The only collection, the
 * comment list, is stored and returned by reference rather than copied. Default Java serialization
 * writes every field, which works because String, ArrayList and HashMap are all serializable.
 */
package com.obverio.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One feed item (a dish post) as the server sends it, with its poster, restaurant and counts.
 * Serializable so that lists of items can travel in a Bundle between screens. The comments are
 * kept twice: as the raw JSON text (FeedComments) and as USERNAME/COMMENT maps (Feed_list).
 */
public class FeedGetterSetter implements Serializable {

	/**
	 * Fixed stream version: adding or removing fields still lets older serialized objects load,
	 * with new fields left null. Changing a field's type makes reading older data fail.
	 */
	private static final long serialVersionUID = 1L;

	private String feed_id;
	private String feed_image;
	private String feed_thumb_image;
	/**
	 * feed_date_posted and feed_time are separate strings; nothing here combines them into one
	 * moment or checks their format.
	 */
	private String feed_date_posted;
	private String feed_time;
	/**
	 * These coordinates, like the other coordinate fields, are text. Code that needs numbers must
	 * parse them and handle null or non-numeric values itself.
	 */
	private String feed_lat;
	private String feed_long;
	/**
	 * feed_like and feed_like_count are independent, and setting one never changes the other. Code
	 * that changes one has to set the other too to keep them in step.
	 */
	private String feed_like;
	private String feed_like_count;
	/**
	 * The comment count is not derived from feedComments or feed_list. The three are set
	 * separately and disagree if only one is updated.
	 */
	private String feed_comment_count;
	private String feedComments;
	private String feed_review;
	/**
	 * rating and feed_avg_rating are separate strings. No average is worked out here, so a new
	 * rating does not change feed_avg_rating.
	 */
	private String rating;
	private String feed_avg_rating;
	/**
	 * Flag-like values such as feed_in_wishlist, isAdmin and isRestLatLong are Strings, not
	 * booleans, so code must compare text and allow for null.
	 */
	private String feed_in_wishlist;
	private String tags;
	private String isAdmin;
	private String isRestLatLong;
	/**
	 * Several identifiers sit side by side (id, feed_id, profile_id, user_id, follow_user_id,
	 * dish_id, restaurant_id). Nothing here links them or checks that they agree.
	 */
	private String id;
	private String profile_id;
	private String user_id;
	private String user_name;
	private String first_name;
	private String user_image;
	private String user_thumb_image;
	private String user_bio;
	private String phone;
	private String latitude;
	private String longitude;
	private String location_text;
	/**
	 * profile_type is free text; no set of allowed values is checked here.
	 */
	private String profile_type;
	private String follow_user_id;
	private String dish_id;
	private String dish_name;
	private String dish_image;
	/**
	 * dish_total is a String like the counts above, so arithmetic on it needs parsing first.
	 */
	private String dish_total;
	private String cuisine_id;
	private String restaurant_id;
	private String restaurant_name;
	/**
	 * Restaurant coordinates and restaurant city coordinates are two distinct pairs; setting one
	 * pair leaves the other untouched.
	 */
	private String restaurant_lat;
	private String restaurant_long;
	private String restaurant_city_name;
	private String restaurant_city_lat;
	private String restaurant_city_long;
	/**
	 * Timestamps are kept as the text they were set with, and no date type or format is enforced.
	 * Ordering by these fields means parsing them first.
	 */
	private String created_at;
	private String updated_at;
	/**
	 * Null until setFeed_list is called; after that, getFeed_list returns the very list passed in.
	 * Edits through either reference affect this object and are included when it is serialized.
	 */
	private ArrayList<HashMap<String, String>> feed_list;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getFeed_image() {
		return feed_image;
	}

	public void setFeed_image(String feed_image) {
		this.feed_image = feed_image;
	}

	public String getFeed_thumb_image() {
		return feed_thumb_image;
	}

	public void setFeed_thumb_image(String feed_thumb_image) {
		this.feed_thumb_image = feed_thumb_image;
	}

	public String getFeed_date_posted() {
		return feed_date_posted;
	}

	public void setFeed_date_posted(String feed_date_posted) {
		this.feed_date_posted = feed_date_posted;
	}

	public String getFeed_time() {
		return feed_time;
	}

	public void setFeed_time(String feed_time) {
		this.feed_time = feed_time;
	}

	public String getFeed_lat() {
		return feed_lat;
	}

	public void setFeed_lat(String feed_lat) {
		this.feed_lat = feed_lat;
	}

	public String getFeed_long() {
		return feed_long;
	}

	public void setFeed_long(String feed_long) {
		this.feed_long = feed_long;
	}

	public String getFeed_like() {
		return feed_like;
	}

	public void setFeed_like(String feed_like) {
		this.feed_like = feed_like;
	}

	public String getFeed_like_count() {
		return feed_like_count;
	}

	public void setFeed_like_count(String feed_like_count) {
		this.feed_like_count = feed_like_count;
	}

	public String getFeed_comment_count() {
		return feed_comment_count;
	}

	public void setFeed_comment_count(String feed_comment_count) {
		this.feed_comment_count = feed_comment_count;
	}

	public String getFeedComments() {
		return feedComments;
	}

	public void setFeedComments(String feedComments) {
		this.feedComments = feedComments;
	}

	public String getFeed_review() {
		return feed_review;
	}

	public void setFeed_review(String feed_review) {
		this.feed_review = feed_review;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getFeed_avg_rating() {
		return feed_avg_rating;
	}

	public void setFeed_avg_rating(String feed_avg_rating) {
		this.feed_avg_rating = feed_avg_rating;
	}

	public String getFeed_in_wishlist() {
		return feed_in_wishlist;
	}

	public void setFeed_in_wishlist(String feed_in_wishlist) {
		this.feed_in_wishlist = feed_in_wishlist;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getIsRestLatLong() {
		return isRestLatLong;
	}

	public void setIsRestLatLong(String isRestLatLong) {
		this.isRestLatLong = isRestLatLong;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getUser_image() {
		return user_image;
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public String getUser_thumb_image() {
		return user_thumb_image;
	}

	public void setUser_thumb_image(String user_thumb_image) {
		this.user_thumb_image = user_thumb_image;
	}

	public String getUser_bio() {
		return user_bio;
	}

	public void setUser_bio(String user_bio) {
		this.user_bio = user_bio;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocation_text() {
		return location_text;
	}

	public void setLocation_text(String location_text) {
		this.location_text = location_text;
	}

	public String getProfile_type() {
		return profile_type;
	}

	public void setProfile_type(String profile_type) {
		this.profile_type = profile_type;
	}

	public String getFollow_user_id() {
		return follow_user_id;
	}

	public void setFollow_user_id(String follow_user_id) {
		this.follow_user_id = follow_user_id;
	}

	public String getDish_id() {
		return dish_id;
	}

	public void setDish_id(String dish_id) {
		this.dish_id = dish_id;
	}

	public String getDish_name() {
		return dish_name;
	}

	public void setDish_name(String dish_name) {
		this.dish_name = dish_name;
	}

	public String getDish_image() {
		return dish_image;
	}

	public void setDish_image(String dish_image) {
		this.dish_image = dish_image;
	}

	public String getDish_total() {
		return dish_total;
	}

	public void setDish_total(String dish_total) {
		this.dish_total = dish_total;
	}

	public String getCuisine_id() {
		return cuisine_id;
	}

	public void setCuisine_id(String cuisine_id) {
		this.cuisine_id = cuisine_id;
	}

	public String getRestaurant_id() {
		return restaurant_id;
	}

	public void setRestaurant_id(String restaurant_id) {
		this.restaurant_id = restaurant_id;
	}

	public String getRestaurant_name() {
		return restaurant_name;
	}

	public void setRestaurant_name(String restaurant_name) {
		this.restaurant_name = restaurant_name;
	}

	public String getRestaurant_lat() {
		return restaurant_lat;
	}

	public void setRestaurant_lat(String restaurant_lat) {
		this.restaurant_lat = restaurant_lat;
	}

	public String getRestaurant_long() {
		return restaurant_long;
	}

	public void setRestaurant_long(String restaurant_long) {
		this.restaurant_long = restaurant_long;
	}

	public String getRestaurant_city_name() {
		return restaurant_city_name;
	}

	public void setRestaurant_city_name(String restaurant_city_name) {
		this.restaurant_city_name = restaurant_city_name;
	}

	public String getRestaurant_city_lat() {
		return restaurant_city_lat;
	}

	public void setRestaurant_city_lat(String restaurant_city_lat) {
		this.restaurant_city_lat = restaurant_city_lat;
	}

	public String getRestaurant_city_long() {
		return restaurant_city_long;
	}

	public void setRestaurant_city_long(String restaurant_city_long) {
		this.restaurant_city_long = restaurant_city_long;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}

	public ArrayList<HashMap<String, String>> getFeed_list() {
		return feed_list;
	}

	/**
	 * Accepts null and keeps the caller's list without copying, so a large list makes each
	 * serialized copy of this object correspondingly larger.
	 */
	public void setFeed_list(ArrayList<HashMap<String, String>> feed_list) {
		this.feed_list = feed_list;
	}
}
