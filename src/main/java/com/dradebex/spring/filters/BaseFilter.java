/*
 * Holds a source bitmap, its cached width and height, and an output scale rate that subclasses
 * read when rendering. setBitmap must run before the size getters, because both index the array it
 * fills. retrunToBitmap here only stores the completion listener; subclasses render and call it.
 * destoryWithBitmap recycles the bitmap, then calls the overridable destory hook.
 */
package com.dradebex.spring.filters;

import android.content.Context;
import android.graphics.Bitmap;

public class BaseFilter {

	private Context mContext;
	private Bitmap mBitmap;
	protected int[] mBitmapSize;
	protected OnReturnToBitmap mOnReturnToBitmap;

	/**
	 * Defaults to 1, meaning output at full size; DietFilter lowers it when the result would not
	 * fit in free memory.
	 */
	private float mBitmapRate = 1;

	public interface OnReturnToBitmap {
		void onComplete(Bitmap bitmap);
	}

	public BaseFilter(Context contex) {
		this.mContext = contex;
	}

	public int getBitmapWidth() {
		return mBitmapSize[0];
	}

	public int getBitmapHeight() {
		return mBitmapSize[1];
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mBitmapSize = new int[] { mBitmap.getWidth(), mBitmap.getHeight() };
	}

	public void destory() {
	}

	public void destoryWithBitmap() {
		if (mBitmap != null) {
			this.mBitmap.recycle();
			this.mBitmap = null;
			this.mBitmapSize = null;
		}
		destory();
	}

	public void retrunToBitmap(Context context, OnReturnToBitmap listener) {
		this.mOnReturnToBitmap = listener;
	}

	public float getBitmapRate() {
		return mBitmapRate;
	}

	public void setBitmapRate(float bitmapRate) {
		this.mBitmapRate = bitmapRate;
	}

	public String getFilterType() {
		return "BaseFilter";
	}

	public String getFilterInfo() {
		return "info";
	}

	public Context getContext() {
		return mContext;
	}
}
