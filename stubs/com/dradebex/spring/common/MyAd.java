/*
 * Stand-in for the ad service: the banner it hands back shows no ad and adds no view.
 */
package com.dradebex.spring.common;

import android.content.Context;
import android.widget.LinearLayout;

public class MyAd {

	public static AdBanner getBannerAdView(Context context, LinearLayout container) {
		return new AdBanner();
	}

	public static class AdBanner {
		public void resume() {
		}

		public void pause() {
		}
	}
}
