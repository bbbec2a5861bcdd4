/*
 * Holds the image view being filtered, its FilterHistory and, when the view's parent is a
 * FilterImageContainer, that container, so filter screens can share them. setImageView must run
 * first: it builds the history from the view's current bitmap, and getHistory, getStartBitmap and
 * getImageViewRect all depend on that view and history. getImageViewRect measures the view's
 * visible area relative to its parent, and destoryHistory releases the history and clears the
 * field.
 */
package com.dradebex.spring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dradebex.spring.filters.FilterHistory;
import com.dradebex.spring.filters.FilterImageView;

public abstract class BaseFilterFragment extends Fragment {

	private FilterImageView mImageView;
	private FilterHistory mHistory;
	private Rect mImageViewArea;
	private FilterImageContainer mImageContainer;
	private ViewGroup mRootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Subclass back handling; DietFilterFragment returns false while editing and true otherwise.
	 */
	abstract boolean onBackPressed();

	public FilterImageView getImageView() {
		return mImageView;
	}

	public void setImageView(Context context, FilterImageView imageView) {
		mImageView = imageView;
		mHistory = new FilterHistory(context, mImageView.getImageBitmap());
		if (mImageView.getParent() instanceof FilterImageContainer) {
			mImageContainer = (FilterImageContainer) mImageView.getParent();
			
		}
	}
	
	/**
	 * Reuses one Rect across calls, so every caller holding the result sees it change on the next
	 * call. Example: parent on screen at (0,100), view at (20,150), giving an offset of (20,50); a
	 * local visible rect (0,0,300,400) becomes (20,50,320,450).
	 */
	public Rect getImageViewRect() {
		if (mImageViewArea == null) {
			mImageViewArea = new Rect();
		}
		
		int[] parentPos = new int[2];
		int[] pos = new int[2];
		
		((View)mImageView.getParent()).getLocationOnScreen(parentPos);
		mImageView.getLocationOnScreen(pos);
		pos[0] -=  parentPos[0];
		pos[1] -=  parentPos[1];
		mImageView.getLocalVisibleRect(mImageViewArea);
		mImageViewArea.left += pos[0];
		mImageViewArea.top += pos[1];
		// getLocalVisibleRect gives the visible part in the view's own coordinates, so shifting
		// all four sides by the offset keeps width and height unchanged.
		mImageViewArea.right += pos[0];
		mImageViewArea.bottom += pos[1];
		
		return mImageViewArea;
	}
	
	public ViewGroup getRootView() {
		return mRootView;
	}

	public void setRootView(ViewGroup rootView) {
		this.mRootView = rootView;
	}

	public FilterHistory getHistory() {
		return mHistory;
	}
	
	/**
	 * The field is nulled even when already null, so later getHistory calls return null, which
	 * DietFilterFragment.onBackPressed checks for.
	 */
	public void destoryHistory() {
		if (mHistory != null) {
			mHistory.destoryHistory();
		}
		mHistory = null;
	}

	/**
	 * Bitmap.copy with false returns an immutable ARGB_8888 copy, so the history's bitmap is not
	 * handed out; requires a non-null history.
	 */
	public Bitmap getStartBitmap() {
		Bitmap beforeBitmap = mHistory.getBeforeBitmap();
		return beforeBitmap != null ? beforeBitmap.copy(Bitmap.Config.ARGB_8888, false) : null; 
	}

	public FilterImageContainer getImageContainer() {
		return mImageContainer;
	}
	
}
