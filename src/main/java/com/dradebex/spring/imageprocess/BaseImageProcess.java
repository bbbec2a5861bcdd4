/*
 * Loads the native library when the class initializes and records success in LOADED_LIBRARY.
 */
package com.dradebex.spring.imageprocess;

public class BaseImageProcess {

	public static boolean LOADED_LIBRARY = false;

	static {
		try {
			System.loadLibrary("com_dradebex_spring");
			LOADED_LIBRARY = true;
		} catch (UnsatisfiedLinkError e) {
		}
	}
}
