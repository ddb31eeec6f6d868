package com.obverio.utils;

/**
 * Twitter application keys used when sharing a post. Placeholders: put the app's own keys here.
 */
public class Constants {

	/**
	 * The key and the secret form one pair and must be replaced together.
	 */
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
