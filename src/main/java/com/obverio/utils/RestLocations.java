package com.obverio.utils;

/**
 * Static strings, empty until set, shared by every reader.
 */
public class RestLocations {
    /*
     * Shared restaurant latitude and longitude
     */
    public static String restLat = "";
    public static String restLong = "";
}
