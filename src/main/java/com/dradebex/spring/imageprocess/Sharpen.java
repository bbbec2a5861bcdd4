/*
 * Declares a native filter on an int array with its width and height.
 */
package com.dradebex.spring.imageprocess;

public class Sharpen extends BaseImageProcess {

	public static native int[] filter(int[] in, int nWidth, int nHeight, int saturationRadius, float saturation);
	
}
