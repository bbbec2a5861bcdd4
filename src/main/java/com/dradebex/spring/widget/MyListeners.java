package com.dradebex.spring.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class MyListeners {

	public interface OnCallBackListener {
		void onComplete();
	}

	/**
	 * Animator listener that reports the end of the animation as onAnimationComplete.
	 */
	public static abstract class OnAnimationCompleteListener extends AnimatorListenerAdapter {

		public abstract void onAnimationComplete();

		@Override
		public void onAnimationEnd(Animator animation) {
			onAnimationComplete();
		}
	}
}
