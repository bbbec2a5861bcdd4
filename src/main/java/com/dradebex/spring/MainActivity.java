package com.dradebex.spring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradebex.spring.dialog.AlertDialogDefault;
import com.dradebex.spring.dialog.BaseAlertDialog;
import com.dradebex.spring.free.R;

/**
 * Home screen: its button opens the gallery. A push notification starts it with the message in
 * the "msg" extra, which is shown in a dialog.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.button_gallery).setOnClickListener(this);

		String msg = getIntent().getStringExtra("msg");
		if (msg != null) {
			AlertDialogDefault dialog = new AlertDialogDefault(this);
			dialog.noTitle();
			dialog.setMessage(msg);
			dialog.setPositiveButton(getString(android.R.string.ok), new BaseAlertDialog.OnClickListener() {

				@Override
				public void onClick(Dialog dialog, int buttonType, View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, GalleryActivity.class));
	}
}
