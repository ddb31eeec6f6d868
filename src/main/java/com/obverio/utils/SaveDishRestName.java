package com.obverio.utils;

/**
 * Static and shared, and each name starts as an empty string.
 */
public class SaveDishRestName {

    /*
     * Shared dish and restaurant names
     */
    public static String dishName = "";
    public static String RestName = "";
    
}
