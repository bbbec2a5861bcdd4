/*
 * Capitalizes the first character and lowercases the rest, so dCIM becomes Dcim; null or empty
 * input yields Tmp.
 */
package com.dradebex.spring.utils;

public class StringUtils {

	public static String FirstUpperCase (String string) { 
		if (string == null || string.length() < 1) { 
			return "Tmp"; 
		}
		
		if (string.length() > 1) {
			String first = string.substring(0, 1).toUpperCase();
			String rest = string.substring(1,string.length()).toLowerCase();
			return first + rest;
		} else {
			return string.toUpperCase();
		}
	    
	}
}
