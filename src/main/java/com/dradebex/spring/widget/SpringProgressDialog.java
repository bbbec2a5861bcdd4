package com.dradebex.spring.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner with a message; Dialog.dismiss may be called from any thread.
 */
public class SpringProgressDialog extends ProgressDialog {

	public SpringProgressDialog(Context context) {
		super(context);
	}
}
