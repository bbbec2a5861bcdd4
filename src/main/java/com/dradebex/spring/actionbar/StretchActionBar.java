/*
 * An action bar for an editing screen with back, save, undo and redo buttons, which keeps the undo
 * and redo counts in the button labels themselves. The setters write a count as text and enable or
 * disable buttons to match, and the getters parse that text back. A count therefore holds only
 * while the labels are changed through these setters. Save is enabled exactly when the undo count
 * is nonzero.
 */
package com.dradebex.spring.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dradebex.spring.free.R;

public class StretchActionBar extends RelativeLayout {
	private ViewGroup mContainer;
	private Button mBackButton;
	private Button mSaveButton;
	private Button mUndoButton;
	private Button mRedoButton;

	//--------------------------------------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------------------------------------
	public StretchActionBar(Context context) {
		super(context);
		init();
	}

	public StretchActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StretchActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContainer = (ViewGroup) View.inflate(getContext(), R.layout.actionbar_strecth, null);
		mBackButton = (Button) mContainer.findViewById(R.id.button_back);
		mSaveButton = (Button) mContainer.findViewById(R.id.button_save);
		mUndoButton = (Button) mContainer.findViewById(R.id.button_undo);
		mRedoButton = (Button) mContainer.findViewById(R.id.button_redo);
		addView(mContainer);
	}

	/**
	 * Zero disables undo and save and clears the label. Any other value, negative ones included,
	 * enables both and writes the number out, so 3 becomes the label "3".
	 */
	public void setUndoCount(int count) {
		if (count == 0) {
			mUndoButton.setEnabled(false);
			mSaveButton.setEnabled(false);
			mUndoButton.setText("");
		} else {
			mUndoButton.setEnabled(true);
			mSaveButton.setEnabled(true);
			mUndoButton.setText(count+"");
		}
	}

	/**
	 * Reverses setUndoCount: an empty label means 0, otherwise the label is parsed, so "3" gives
	 * 3. A label that is not a number makes parseInt throw.
	 */
	public int getUndoCount() {
		String count = mUndoButton.getText().toString();
		return count.equals("") ? 0 : Integer.parseInt(count);
	}

	/**
	 * Works like setUndoCount but leaves the save button alone, so a redo count by itself never
	 * enables saving.
	 */
	public void setRedoCount(int count) {
		if (count == 0) {
			mRedoButton.setEnabled(false);
			mRedoButton.setText("");
		} else {
			mRedoButton.setEnabled(true);
			mRedoButton.setText(count+"");
		}
	}

	public int getRedoCount() {
		String count = mRedoButton.getText().toString();
		return count.equals("") ? 0 : Integer.parseInt(count);
	}

	/**
	 * One listener handles all four buttons and has to tell them apart by the clicked view.
	 */
	public void setOnClickListener(OnClickListener listener) {
		mBackButton.setOnClickListener(listener);
		mSaveButton.setOnClickListener(listener);
		mUndoButton.setOnClickListener(listener);
		mRedoButton.setOnClickListener(listener);
	}
}
