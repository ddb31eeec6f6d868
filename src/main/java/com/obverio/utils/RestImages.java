package com.obverio.utils;

/**
 * Holds one restaurant image value, which starts empty rather than null.
 */
public class RestImages {

    /*
     * Image of the restaurant
     */
    String restImage = "";
    
    /** Get the restImage
     * @return the restImage */
    public String getRestImage() {
        return restImage;
    }

    /** Set the restImage
     * @param restImage to set */
    public void setRestImage(String restImage) {
        this.restImage = restImage;
    }
    
    
}
