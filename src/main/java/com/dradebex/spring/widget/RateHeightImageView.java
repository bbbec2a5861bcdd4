package com.dradebex.spring.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView whose height is its measured width times the height ratio; 1.0 makes it square.
 */
public class RateHeightImageView extends ImageView {
	private double mHeightRatio;

	public RateHeightImageView(Context context) {
		super(context);
	}

	public void setHeightRatio(double ratio) {
		if (ratio != mHeightRatio) {
			mHeightRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeightRatio > 0) {
			int width = getMeasuredWidth();
			setMeasuredDimension(width, (int) (width * mHeightRatio));
		}
	}
}
