/*
 * Stand-in for the analytics service's tracker (not served by any registry): one tracker per
 * process that records nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
	private static EasyTracker sInstance;

	public static EasyTracker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new EasyTracker();
		}
		return sInstance;
	}
}
