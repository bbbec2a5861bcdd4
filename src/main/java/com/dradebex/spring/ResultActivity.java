/*
 * Shows a saved image, scaled to at most the screen size, under a bar titled with the "saved"
 * string. Any click the bar passes to this activity closes the screen. The size text comes from a
 * static field, so the saving code must call setResultBitmapSize before it starts this activity.
 */
package com.dradebex.spring;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradebex.spring.actionbar.BaseActionBar;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.BitmapUtils;
import com.dradebex.spring.utils.MyConfig;

/**
 * Shown after a save: the saved file ("img_path" extra) and the size set by setResultBitmapSize.
 */
public class ResultActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The field is static and outlives each screen, so it holds the last size set. It is null
	 * until the first call.
	 */
	private static String sResultBitmapSize;

	public static void setResultBitmapSize(String size) {
		sResultBitmapSize = size;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);

		BaseActionBar actionBar = new BaseActionBar(this);
		actionBar.setDefaultTitle(getString(R.string.saved));
		actionBar.setOnClickListener(this);
		setCustomActionBar(actionBar);

		String path = getIntent().getStringExtra("img_path");
		((ImageView) findViewById(R.id.image_result)).setImageBitmap(BitmapUtils.getBitmapToPath(this, path,
				MyConfig.getScreenWidth(this), MyConfig.getScreenHeight(this)));
		((TextView) findViewById(R.id.text_size)).setText(sResultBitmapSize);
	}

	/**
	 * The only listener registered here is the action bar's, so every click that reaches this
	 * method finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
