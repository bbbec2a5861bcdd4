/*
 * Holds app-wide constants plus two lazily created static values: one analytics tracker and one
 * cached screen size. The two screen getters share mScreenSize. Whichever runs first measures the
 * default display and subtracts the status-bar height from the height, and both getters then
 * return that cached value for the life of the process.
 */
package com.dradebex.spring.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

public class MyConfig {
	public static final boolean USE_LOG = true;
	public static final String TAG = "taewan";
	private static EasyTracker mEasyTracker;
	
	/**
	 * Created on the first call with the given Context and reused afterwards; Contexts passed on
	 * later calls are ignored.
	 */
	public static EasyTracker getEasyTracker(Context c) {
		if (mEasyTracker == null) {
			mEasyTracker = EasyTracker.getInstance(c);
		}
		return mEasyTracker;
	}
	
	
	private static Point mScreenSize = null;
	
	@SuppressLint("NewApi")
	public static int getScreenWidth (Context c){
		if (mScreenSize == null) {
			mScreenSize = new Point();
			WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();

			// Older releases use the deprecated getWidth and getHeight instead of getSize.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mScreenSize.x = d.getWidth();
				mScreenSize.y = d.getHeight();
			} else {
				d.getSize(mScreenSize);
			}
			// The height excludes the status bar; for example, a 1080x1920 display with a 63 px
			// bar reports height 1857, while the width is unchanged. The value is not recomputed
			// on rotation.
			mScreenSize.y = mScreenSize.y - getStatusBarHeight(c);
		}
		
		return mScreenSize.x;
	}
	@SuppressLint("NewApi")
	public static int getScreenHeight (Context c){
		if (mScreenSize == null) {
			mScreenSize = new Point();
			WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
			Display d = windowManager.getDefaultDisplay();
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mScreenSize.x = d.getWidth();
				mScreenSize.y = d.getHeight();
			} else {
				d.getSize(mScreenSize);
			}
			mScreenSize.y = mScreenSize.y - getStatusBarHeight(c);
		}
		
		return mScreenSize.y;
	}
	
	private static int getStatusBarHeight(Context c) {
	    int result = 0;
	    // Looks up the platform's status_bar_height dimension by name and returns 0 when that
	    // resource is absent.
	    int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = c.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	
}
