package com.dradebex.spring;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens with a custom title bar: the given view fills the platform action bar.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Shows the view as the action bar's only content; calling it again swaps the bar.
	 */
	public void setCustomActionBar(View view) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
