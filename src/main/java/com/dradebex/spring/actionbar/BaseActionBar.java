/*
 * Wraps an inflated action-bar layout, a title text and a back button, inside a RelativeLayout.
 * Every constructor runs init, so the child views exist before any setter is called. setTitle
 * lowercases the shown title and falls back to the default stored by setDefaultTitle.
 */
package com.dradebex.spring.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.spring.free.R;

public class BaseActionBar extends RelativeLayout	{
	private ImageButton mBackButton;
	private TextView mTitle;
	private ViewGroup mContainer;
	private String mDefaultTitle;

	//--------------------------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------------------------
	public BaseActionBar(Context context) {
		super(context);
		init();
	}

	public BaseActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates with no parent, then adds the container to this layout, so the lookups below search
	 * the inflated tree.
	 */
	private void init()	{
		mContainer = (ViewGroup) View.inflate(getContext(), R.layout.actionbar_activity_base, null);
		addView(mContainer);
		mTitle = (TextView) mContainer.findViewById(R.id.tv_title);
		mBackButton = (ImageButton) mContainer.findViewById(R.id.button_back);
	}

	public void setDefaultTitle(String title)	{
		mDefaultTitle = title;
		setTitle(mDefaultTitle);
	}

	/**
	 * Overrides the View method so the listener goes to the back button alone, not to the bar
	 * itself.
	 */
	public void setOnClickListener (OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
	}

	/**
	 * Example: with default "Album", setTitle("My Trip") shows "my trip", while setTitle("") or
	 * null shows "Album" as is, since the default is not lowercased here. Before setDefaultTitle
	 * runs, the default is null.
	 */
	public void setTitle(String title)	{
		String lowerTitle = title == null ? null : title.toLowerCase();
		String finalTitle = (lowerTitle == null || lowerTitle.length() < 1) ? mDefaultTitle : lowerTitle;
		mTitle.setText(finalTitle);
	}
}
