/*
 * Writes debug lines under MyConfig.TAG, and only when MyConfig.USE_LOG is on.
 */
package com.dradebex.spring.common;

import android.util.Log;

import com.dradebex.spring.utils.MyConfig;

public class MyLog {

	public static void d(String msg) {
		if (MyConfig.USE_LOG) {
			Log.d(MyConfig.TAG, msg);
		}
	}
}
