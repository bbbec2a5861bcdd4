/*
 * Shows a working bitmap and, while a filter is active, lets that filter draw the preview in
 * onDraw. setImagePath loads the bitmap off the UI thread and keeps a separate copy as the
 * original for before/after display. done hands the active filter a callback that replaces the
 * screen bitmap with the rendered result; cancel drops the filter and shows the current bitmap
 * again. Each method that changes the shown image also sets the layout params to that bitmap's
 * pixel size.
 */
package com.dradebex.spring.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradebex.spring.utils.BitmapUtils;
import com.dradebex.spring.widget.MyListeners;

public class FilterImageView extends ImageView {

	public static final int MODE_BEFORE = 0;
	public static final int MODE_AFTER = 1;

	private Bitmap mScreenBitmap;
	private Bitmap mOriginalBitmap;

	private BaseFilter mCurrentFilter;

	public FilterImageView(Context context) {
		super(context);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImagePath(final String imagePath, final int maxWidth, final int maxHeight,
			final MyListeners.OnCallBackListener onCallbackListener) {
		// The load runs in doInBackground; onPostExecute runs on the UI thread, where the view can
		// be updated.
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... params) {
				return BitmapUtils.getBitmapToPath(getContext(), params[0], maxWidth, maxHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				setScreenBitmap(bitmap);

				// A separate immutable copy, so recycling the screen bitmap later leaves the
				// original for MODE_BEFORE untouched.
				mOriginalBitmap = bitmap.copy(bitmap.getConfig(), false);

				if (onCallbackListener != null) {
					onCallbackListener.onComplete();
				}
			}
		};

		task.execute(imagePath);
	}

	public void setBeforeAfter(int mode) {
		Bitmap bitmap;
		// MODE_BEFORE shows the original copy; any other value shows the current screen bitmap.
		switch (mode) {
		case MODE_BEFORE:
			bitmap = mOriginalBitmap;
			break;
		default:
			bitmap = mScreenBitmap;
			break;
		}

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		this.setImageBitmap(bitmap);
		lp.width = bitmap.getWidth();
		lp.height = bitmap.getHeight();
		requestLayout();
	}

	public void setScreenBitmap(Bitmap bitmap) {
		this.setImageBitmap(bitmap);
		// The previous bitmap is recycled only after the view has been switched to the new one.
		if (mScreenBitmap != null) {
			mScreenBitmap.recycle();
			mScreenBitmap = null;
		}
		mScreenBitmap = bitmap;

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp == null) {
			lp = new FrameLayout.LayoutParams(0, 0);
		}

		lp.width = mScreenBitmap.getWidth();
		lp.height = mScreenBitmap.getHeight();
		requestLayout();
	}

	public void setFilter(BaseFilter filter) {
		this.mCurrentFilter = filter;
	}

	/**
	 * Returns the filter so the caller can store it in a history. The field is cleared at once, so
	 * onDraw falls back to the plain image even while a DietFilter worker thread is still
	 * finishing.
	 */
	public BaseFilter done() {
		BaseFilter filter = mCurrentFilter;
		Log.d("taewan", "===============done==============");
		mCurrentFilter.retrunToBitmap(getContext(), new BaseFilter.OnReturnToBitmap() {
			@Override
			public void onComplete(Bitmap bitmap) {
				mScreenBitmap = bitmap;
				Log.d("taewan", "============done COmplete==================");
				Log.d("taewan", "mScreenBitmap:" + mScreenBitmap);
				Log.d("taewan", "mScreenBitmap isRecycled:" + mScreenBitmap.isRecycled());
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

				lp.width = mScreenBitmap.getWidth();
				lp.height = mScreenBitmap.getHeight();
				requestLayout();
				setImageBitmap(mScreenBitmap);
			}
		});

		mCurrentFilter = null;
		return filter;
	}

	public void cancel() {
		mCurrentFilter = null;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

		lp.width = mScreenBitmap.getWidth();
		lp.height = mScreenBitmap.getHeight();
		requestLayout();
		setImageBitmap(mScreenBitmap);
	}


	public Bitmap getImageBitmap() {
		return mScreenBitmap;
	}

	public void destory() {
		if (mScreenBitmap != null) {
			mScreenBitmap.recycle();
			mScreenBitmap = null;
		}
		if (mOriginalBitmap != null) {
			mOriginalBitmap.recycle();
			mOriginalBitmap = null;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Stretch and diet filters paint the whole preview themselves, the small-face filter
		// paints over the normal image, and any other filter type draws nothing.
		if (mCurrentFilter == null) {
			super.onDraw(canvas);
		} else if (mCurrentFilter instanceof StretchFilter) {
			((StretchFilter) mCurrentFilter).draw(canvas);
        } else if (mCurrentFilter instanceof DietFilter) {
            ((DietFilter) mCurrentFilter).draw(canvas);
        }  else if (mCurrentFilter instanceof SmallFaceFilter) {
            super.onDraw(canvas);
            ((SmallFaceFilter) mCurrentFilter).draw(canvas);
        }
	}

}
