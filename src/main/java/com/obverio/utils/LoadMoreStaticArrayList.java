package com.obverio.utils;

import java.util.ArrayList;

/**
 * Static and shared, so its contents persist across screens.
 */
public class LoadMoreStaticArrayList {

    /*
     * Static copy of the feed data
     * used when loading more items
     */
    public static ArrayList<FeedGetterSetter> feedArrayListLoadMore = new ArrayList<FeedGetterSetter>();
    
}
