/*
 * Holds a message and up to two button texts and listeners until the dialog is created, then fills
 * the dialog_alert_default layout in onCreate. Setters called after that first creation don't
 * change the views already bound. A click is forwarded to the button's listener with this dialog
 * and its type, and dismissing is left to the listener.
 */
package com.dradebex.spring.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradebex.spring.free.R;

/**
 * A message with a negative and a positive button; a button without a listener stays hidden.
 */
public class AlertDialogDefault extends BaseAlertDialog {
	private String mMessage;
	/**
	 * Both arrays are indexed by BUTTON_NEGATIVE (0) and BUTTON_POSITIVE (1), so their size of 2
	 * must match those constants.
	 */
	private String[] mButtonTexts = new String[2];
	private OnClickListener[] mListeners = new OnClickListener[2];

	public AlertDialogDefault(Activity activity) {
		super(activity);
	}

	/**
	 * A window feature must be requested before content is set. Call this before show(), which
	 * runs onCreate and setContentView.
	 */
	public void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setNegativeButton(String text, OnClickListener listener) {
		mButtonTexts[BUTTON_NEGATIVE] = text;
		mListeners[BUTTON_NEGATIVE] = listener;
	}

	public void setPositiveButton(String text, OnClickListener listener) {
		mButtonTexts[BUTTON_POSITIVE] = text;
		mListeners[BUTTON_POSITIVE] = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alert_default);
		((TextView) findViewById(R.id.text_message)).setText(mMessage);
		bindButton((Button) findViewById(R.id.button_negative), BUTTON_NEGATIVE);
		bindButton((Button) findViewById(R.id.button_positive), BUTTON_POSITIVE);
	}

	private void bindButton(Button button, final int buttonType) {
		// With no listener the button is left as the layout has it, and no text or click handler
		// is set.
		if (mListeners[buttonType] == null) {
			return;
		}
		button.setText(mButtonTexts[buttonType]);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read from the array when the click happens, not when the button
				// is bound.
				mListeners[buttonType].onClick(AlertDialogDefault.this, buttonType, v);
			}
		});
	}
}
