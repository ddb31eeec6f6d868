/*
 * Holds two process-wide mutable strings, initialised empty and readable by any code.
 */
package com.obverio.utils;

public class SharedValues {

	public static String locationName,dishName;
	
	static{
		locationName="";
		dishName="";
	}
}
