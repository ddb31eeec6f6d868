package com.obverio.utils;

import java.util.ArrayList;

/**
 * Static, so all screens share one list until it is cleared.
 */
public class ListDishNames {
    
    /*
     * Shared list of predictions
     */
    public static ArrayList<String> predictionsArr = new ArrayList<String>();
}
