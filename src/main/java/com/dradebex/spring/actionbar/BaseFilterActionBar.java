/*
 * Builds a filter action bar from an inflated layout with a title plus back, cancel and done
 * buttons, and switches it between a browsing mode and an edit mode. init runs from every
 * constructor, takes the layout's initial title text as the default, and then attaches the
 * container. setMode swaps which of back and cancel is visible, setTitle falls back to the default
 * on empty input, and one listener serves all three buttons.
 */
package com.dradebex.spring.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradebex.spring.free.R;

public class BaseFilterActionBar extends RelativeLayout {
	public static final int DEFAULT_MODE = 0;
	public static final int EIDT_MODE = 1;

	private Button mBackButton;
	private Button mCancelButton;
	private Button mDoneButton;
	private TextView mTitleText;
	private String mDefaultTitle;

	private ViewGroup mContainer;

	//--------------------------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------------------------
	public BaseFilterActionBar(Context context) {
		super(context);
		init();
	}

	public BaseFilterActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseFilterActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContainer = (ViewGroup)View.inflate(getContext(), R.layout.actionbar_fragment_filter, null);
		mTitleText = (TextView) mContainer.findViewById(R.id.tv_title);
		mBackButton = (Button) mContainer.findViewById(R.id.button_back);
		mCancelButton = (Button) mContainer.findViewById(R.id.button_cancel);
		mDoneButton = (Button) mContainer.findViewById(R.id.button_done);

		// mDefaultTitle is not yet assigned when a constructor calls init, so this branch takes
		// the title text written in the layout as the default.
		if (mDefaultTitle == null) {
			mDefaultTitle = (String) mTitleText.getText();
		}

		addView(mContainer);
	}

	/**
	 * The same listener gets clicks from back, cancel and done, so it has to tell them apart by
	 * the clicked view.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
		mCancelButton.setOnClickListener(listener);
		mDoneButton.setOnClickListener(listener);
	}

	/**
	 * The title is shown as given, without lowercasing; null or "" shows the default title
	 * instead.
	 */
	public void setTitle(String title) {
		String titleText = (title == null || title.equals("")) ? getDefaultTitle() : title;
		mTitleText.setText(titleText);
	}

	/**
	 * DEFAULT_MODE shows back and hides cancel with GONE, and EIDT_MODE does the reverse. Any
	 * other value leaves both as they are, and the done button is not touched here.
	 */
	public void setMode(int mode) {
		switch (mode) {
		case DEFAULT_MODE:
			mBackButton.setVisibility(View.VISIBLE);
			mCancelButton.setVisibility(View.GONE);
			break;
		case EIDT_MODE:
			mBackButton.setVisibility(View.GONE);
			mCancelButton.setVisibility(View.VISIBLE);
			break;
		}
	}

	public String getDefaultTitle() {
		return mDefaultTitle;
	}

	public void setDefaultTitle(String defaultTitle) {
		mDefaultTitle = defaultTitle;
		setTitle(defaultTitle);
	}

	public void setDoneButtonAble(boolean value) {
		mDoneButton.setEnabled(value);
	}
}
