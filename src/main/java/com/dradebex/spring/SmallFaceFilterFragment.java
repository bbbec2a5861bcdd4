/*
 * Runs the small-face edit screen. The user first drags a face marker over the photo, then taps
 * the face button to enter an edit mode where two sliders set face and neck strength for a
 * SmallFaceFilter previewed on the shared image view. Done adds the filter to the history and
 * cancel discards it. setEditMode switches the filter, the touch routing and the layout together.
 * onBackPressed tells the host whether to stay, keep the edited bitmap, or restore the starting
 * bitmap.
 */
package com.dradebex.spring;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.dradebex.spring.actionbar.BaseFilterActionBar;
import com.dradebex.spring.filters.SmallFaceFilter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.widget.FaceSelector;

public class SmallFaceFilterFragment extends BaseFilterFragment implements View.OnTouchListener, View.OnClickListener,  SeekBar.OnSeekBarChangeListener{

	private BaseFilterActionBar mCustomActionBar;
	
	private boolean mIsEditMode = false;
	private boolean mIsDone = false;

	private Button mFaceButton;
	private View mSeekbarContainer;
	private SeekBar mFaceSeekBar, mNeckSeekBar;
	private float mFaceSeekValue = 0.0f;
	private float mNeckSeekValue = 0.0f;

	private Rect mImageArea;

	private FaceSelector mFaceSelector;
	private SmallFaceFilter mCurrentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The root view is inflated only on the first call, so later calls reuse the existing
		// views, action bar and selector.
		if(getRootView()==null){
			setRootView((ViewGroup)inflater.inflate(R.layout.fragment_small_face, null,false));
			getImageContainer().setUseBottonNav(true);
			
			mCustomActionBar = new BaseFilterActionBar(getActivity());
			((BaseActivity)getActivity()).setCustomActionBar(mCustomActionBar);
			mCustomActionBar.setDefaultTitle("small face");
			mCustomActionBar.setOnClickListener(this);
			mCustomActionBar.setDoneButtonAble(false);
			
			init();
		}
		return getRootView();
	}

	private void init(){

		mFaceButton = (Button)getRootView().findViewById(R.id.button_small_face);
		mSeekbarContainer = getRootView().findViewById(R.id.warp_seekbar);
		mFaceSeekBar = (SeekBar)getRootView().findViewById(R.id.seekbar_face);
		mNeckSeekBar = (SeekBar)getRootView().findViewById(R.id.seekbar_neck);
		mFaceButton.setOnClickListener(this);

		mImageArea = getImageViewRect();

		// The selector's size limit is the longer side of the image area; a 600x800 area gives
		// 800.
		int maxSize = Math.max((mImageArea.right-mImageArea.left), mImageArea.bottom - mImageArea.top);
		mFaceSelector = new FaceSelector(getActivity(), 0,maxSize);
		mFaceSelector.setLimitArea(mImageArea);
		// The marker starts at the horizontal center, one fifth down. For an area with left 0, top
		// 100, width 600 and height 800 this gives (300, 260).
		final int x = (mImageArea.right-mImageArea.left)/2+mImageArea.left;
		final int y = (mImageArea.bottom - mImageArea.top)/5 + mImageArea.top;

		getRootView().post(new Runnable() {
			
			@Override
			public void run() {
				// The parent check keeps the selector from being added a second time.
				if(mFaceSelector.getParent()==null) getRootView().addView(mFaceSelector);
				mFaceSelector.setPosition(x, y);
			}
		});
		// The fragment starts outside edit mode, so root-view touches drive the marker.
		setEditModeEventListener(false);
	}

	private void setEditModeLayout(boolean isEditMode){
		if(isEditMode){
			mFaceButton.setVisibility(View.GONE);
			mFaceSelector.setVisibility(View.GONE);
			mSeekbarContainer.setVisibility(View.VISIBLE);
			// Both sliders return to 50, which maps to 0% strength in onProgressChanged.
			mFaceSeekBar.setProgress(50);
			mNeckSeekBar.setProgress(50);
			mCustomActionBar.setTitle("0%");
			mCustomActionBar.setDoneButtonAble(true);
			mCustomActionBar.setMode(BaseFilterActionBar.EIDT_MODE);
		} else {
			mFaceButton.setVisibility(View.VISIBLE);
			mFaceSelector.setVisibility(View.VISIBLE);
			mSeekbarContainer.setVisibility(View.GONE);
			mCustomActionBar.setTitle("");
			mCustomActionBar.setMode(BaseFilterActionBar.DEFAULT_MODE);
		}
	}


	/**
	 * In edit mode, touches go to the sliders and the image view. Outside it, only root-view
	 * touches are handled, and they move the marker.
	 */
	private void setEditModeEventListener(boolean isEditMode){
		if(isEditMode){
			mFaceSeekBar.setOnSeekBarChangeListener(this);
			mNeckSeekBar.setOnSeekBarChangeListener(this);
			getImageView().setOnTouchListener(this);
			getRootView().setOnTouchListener(null);
		} else {
			mFaceSeekBar.setOnSeekBarChangeListener(null);
			mNeckSeekBar.setOnSeekBarChangeListener(null);
			getImageView().setOnTouchListener(null);
			getRootView().setOnTouchListener(this);
		}
	}

	/**
	 * Entering builds a new filter from the marker position on the current bitmap. Leaving either
	 * commits it to the history or cancels the preview and destroys it, depending on mIsDone. A
	 * false call therefore expects an earlier true call to have set mCurrentFilter.
	 */
	public void setEditMode(boolean isEditMode){
		mIsEditMode = isEditMode;

		if(mIsEditMode){
			mCurrentFilter = new SmallFaceFilter(getActivity().getApplicationContext());
			setFaceData(mCurrentFilter);
			mCurrentFilter.setBitmap(getImageView().getImageBitmap());
			getImageView().setFilter(mCurrentFilter);
		} else {
			if(mIsDone){
				getHistory().addHistory(mCurrentFilter);
				getImageView().done();
			}else {
				getImageView().cancel();
				mCurrentFilter.destory();
			}
			// Done stays disabled while the history has no entry.
			if(getHistory().getHistoryCount()==0){
				mCustomActionBar.setDoneButtonAble(false);
			}
			mCurrentFilter = null;
		}
		// Listeners first, so the sliders' reset to the midpoint also resets the stored strengths.
		setEditModeEventListener(mIsEditMode);
		setEditModeLayout(mIsEditMode);
	}

	/**
	 * Converts the marker to fractions of the image area. Position (300, 260) and distance 120 in
	 * a 600x800 area at (0, 100) give x 0.5, y 0.2 and distance 0.2. Distance is always scaled by
	 * the width.
	 */
	private void setFaceData(SmallFaceFilter  filter){

		int height = mImageArea.bottom - mImageArea.top;
		int width = mImageArea.right - mImageArea.left;

		int[] pos = mFaceSelector.getPosition();

		float x = (pos[0]-mImageArea.left)/(float)width;
		float y = (pos[1]-mImageArea.top)/(float)height;
		float distance = mFaceSelector.getDistance()/(float)width;

		filter.setFacePosition(x,y, distance);
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.seekbar_face:
			// Progress 0..100 maps to -100..100 percent, and then to -1..1 strength; progress 75
			// gives 50% and 0.5.
			int progressMessage = (int)(((progress-50)/50f)*100);
			mCustomActionBar.setTitle(progressMessage+"%");
			mFaceSeekValue = progressMessage / 100f;
			// The filter is null outside edit mode, so only the stored value and the title change
			// then.
			if(mCurrentFilter!=null) mCurrentFilter.setFacePower(mFaceSeekValue);
			getImageView().invalidate();
			break;
		case R.id.seekbar_neck:
			int progressMessage2 = (int)(((progress-50)/50f)*100);
			mCustomActionBar.setTitle(progressMessage2+"%");
			mNeckSeekValue = progressMessage2 / 100f;
			if(mCurrentFilter!=null) mCurrentFilter.setNeckPower(mNeckSeekValue);
			getImageView().invalidate();
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d("taewan", "taewan seekBar end");
		getImageView().invalidate();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// In edit mode, Done commits the filter and re-reads the image area. Outside it, Done
		// saves the history and leaves through the activity's back handling.
		case R.id.button_done:
			if(mIsEditMode){
				mIsDone = true;
				mImageArea = getImageViewRect();
				setEditMode(false);
			} else {
				getHistory().saveHistory();
				getActivity().onBackPressed();
			}
			break;
		case R.id.button_cancel:
			// Cancel goes through this fragment's onBackPressed, which in edit mode discards the
			// filter.
			onBackPressed();
			break;
		case R.id.button_back:
			getActivity().onBackPressed();
			break;
		case R.id.button_small_face:
			setEditMode(true);
			break; 

		default:
			break;
		}
	}

	@Override 
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing on the image zeroes both strengths to show the unfiltered photo; release
		// restores the slider values.
		if(v == getImageView()){
			if(mCurrentFilter==null) return true; 
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(mCurrentFilter!=null){
					mCurrentFilter.setFacePower(0);
					mCurrentFilter.setNeckPower(0);
					getImageView().invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mCurrentFilter!=null){
					mCurrentFilter.setFacePower(mFaceSeekValue);
					mCurrentFilter.setNeckPower(mNeckSeekValue);
					getImageView().invalidate();
				}
				break;

			default:
				break;
			}
		} else {
			// Root-view touches reach the selector only while it is visible. Every event is
			// consumed.
			if(mFaceSelector.getVisibility()==View.VISIBLE) mFaceSelector.onTouch(v, event);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	// Pause and resume reach the filter only while one is being edited.
	if(mCurrentFilter!=null) mCurrentFilter.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mCurrentFilter!=null) mCurrentFilter.resume();
	}
	
	/**
	 * Returns false when it only left edit mode, so the host keeps the fragment. Returns true when
	 * the host may close it. In that case a saved history records the current bitmap as its last,
	 * and an unsaved one restores the start bitmap and is destroyed.
	 */
	@Override
	public boolean onBackPressed() {
		
		if(mIsEditMode){
			mIsDone = false;
			setEditMode(false);
			return false;
		} else {
			if(getHistory()!=null&&getHistory().isSaved()){
			getHistory().setLastBitamp(getActivity(), getImageView().getImageBitmap());
		} else if(getHistory()!=null){
			Bitmap bmp = getStartBitmap();
			if(bmp!=null) getImageView().setScreenBitmap(bmp);
			destoryHistory();
		}
			return true;
		}
		
	}
}
