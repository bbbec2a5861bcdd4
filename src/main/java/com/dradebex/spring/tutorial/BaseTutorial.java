package com.dradebex.spring.tutorial;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A tutorial overlay: a tap that reaches the activity closes it with a fade.
 */
public class BaseTutorial extends Activity {

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
