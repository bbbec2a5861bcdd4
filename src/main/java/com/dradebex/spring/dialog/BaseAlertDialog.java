package com.dradebex.spring.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * Dialog whose buttons report to an OnClickListener with the dialog, the button type and the view.
 */
public class BaseAlertDialog extends Dialog {
	public static final int BUTTON_NEGATIVE = 0;
	public static final int BUTTON_POSITIVE = 1;

	public interface OnClickListener {
		void onClick(Dialog dialog, int buttonType, View v);
	}

	public BaseAlertDialog(Activity activity) {
		super(activity);
	}
}
