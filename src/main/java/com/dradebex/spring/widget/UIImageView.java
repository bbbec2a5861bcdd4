package com.dradebex.spring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Thumbnail view of the gallery's folder list.
 */
public class UIImageView extends ImageView {

	public UIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
