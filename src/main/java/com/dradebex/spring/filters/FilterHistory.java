/*
 * Records one editing step: the filters applied during it, plus the image before and after. Both
 * images are written as files in a "history" cache, so the in-memory bitmaps can be recycled and
 * decoded again on demand. A static counter gives each instance a distinct number used in its file
 * names.
 */
package com.dradebex.spring.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dradebex.spring.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

public class FilterHistory {
    private static int sHistoryIdx = 0;
	private ArrayList<BaseFilter> mHistory;
	private Bitmap mBeforeBitmap;
	private Bitmap mLastBitmap;
	private boolean mIsSaved = false;

	private String mBeforeBitmapPath;
	private String mLastBitmapPath;
    private int mHistoryIdx = 0;

	public FilterHistory(Context context, Bitmap beforeBitmap) {
        mHistoryIdx = sHistoryIdx++;
		// The caller's bitmap is written to the cache but not kept in a field; getBeforeBitmap
		// decodes it from this path.
		File f = BitmapUtils.BitmapSaveToFileCache(context, "history", "filter_before_" + mHistoryIdx, beforeBitmap, 100);
		this.mBeforeBitmapPath = f.getAbsolutePath();
		mHistory = new ArrayList<BaseFilter>();
	}

    public void setLastBitamp(Context context, Bitmap lastBitmap){
        // Only the first call writes a file; later calls keep the earlier last image.
        if(mLastBitmapPath == null) {
            File f = BitmapUtils.BitmapSaveToFileCache(context, "history", "filter_last_" + mHistoryIdx, lastBitmap, 100);
            mLastBitmapPath = f.getAbsolutePath();
            Log.d("taewan","setLastBitamp:"+mLastBitmapPath);
        }
    }

	public void addHistory(BaseFilter filter) {
		this.mHistory.add(filter);
	}

	/**
	 * 현재 filter 정보만 남기고, 이전 filter 정보는 destroy
	 */
	public void saveHistory() {
		// Every filter except the newest is destroyed; the newest keeps its bitmap.
		int len = mHistory.size();
		for (int i = 0; i < len - 1; i++) {
			mHistory.get(i).destoryWithBitmap();
		}
		mIsSaved = true;
	}

	public boolean isSaved() {
		return mIsSaved;
	}

	public int getHistoryCount() {
		return mHistory.size();
	}

	public void destoryBitmap() {
		int len = mHistory.size();
		for (int i = 0; i < len; i++) {
			mHistory.get(i).destoryWithBitmap();
		}

		if (mBeforeBitmap != null) {
			mBeforeBitmap.recycle();
			mBeforeBitmap = null;
		}

		if (mLastBitmap != null) {
			mLastBitmap.recycle();
			mLastBitmap = null;
		}
	}

	public void destoryHistory(){
        destoryBitmap();
        // Afterwards the filter list is null, so history methods must not be called on this
        // instance.
        mHistory = null;
    }

	public Bitmap getBeforeBitmap() {
		// Decodes from the cache file whenever the bitmap is missing or recycled, so destoryBitmap
		// can free memory and a later call reloads it.
		if (mBeforeBitmap == null || mBeforeBitmap.isRecycled()) {
			mBeforeBitmap = BitmapFactory.decodeFile(mBeforeBitmapPath);
		}
		Log.d("taewan", "mBeforeBitmap:" + mBeforeBitmap);
		return mBeforeBitmap;
	}

	public Bitmap getLastBitmap() {
		if (mLastBitmap == null || mLastBitmap.isRecycled()) {
			mLastBitmap = BitmapFactory.decodeFile(mLastBitmapPath);
		}
		Log.d("taewan", "mLastBitmap:" + mLastBitmap);
		return mLastBitmap;
	}

	public ArrayList<BaseFilter> getHistory() {
		return this.mHistory;
	}
}
