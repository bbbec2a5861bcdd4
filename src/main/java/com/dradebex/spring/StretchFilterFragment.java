/*
 * Lets the user place horizontal guide lines over an image and then stretch the image between them
 * with a vertical seek bar. onCreateView sets up once and animates the image container; when that
 * animation ends, init builds three DragLines spaced evenly over the image. The stretch button
 * switches to edit mode, which turns the line positions into sorted fractions of image height for
 * a new StretchFilter. In edit mode the seek bar and touches on the image set the filter power and
 * resize the image view. Done adds the filter to history, while cancel or back reverts it.
 * Two-line mode hides the last line, and mImageArea, mIsTripleMode, mIsEditMode and mIsDone are
 * shared by all these steps.
 */
package com.dradebex.spring;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dradebex.spring.actionbar.BaseFilterActionBar;
import com.dradebex.spring.common.Status;
import com.dradebex.spring.filters.StretchFilter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.tutorial.StretchEditTutorial;
import com.dradebex.spring.tutorial.StretchTutorial;
import com.dradebex.spring.utils.MyConfig;
import com.dradebex.spring.widget.DragLine;
import com.dradebex.spring.widget.MyListeners;
import com.dradebex.spring.widget.VerticalSeekBar;

import java.util.Arrays;
import java.util.HashMap;

public class StretchFilterFragment extends BaseFilterFragment implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Created once in init. In two-line mode the last element is hidden, and only the leading
	 * visible lines feed positions and types.
	 */
	private DragLine[] mDragLines;
	private Button mStrecthButton, mStrecthSwitchButton;
	private VerticalSeekBar mStrecthSeekBar;

	/**
	 * Line position and raw screen Y captured at ACTION_DOWN, so each ACTION_MOVE places the line
	 * at its start position plus the finger's offset.
	 */
	private int mDragStart, mDragMove;
	/**
	 * The line being dragged, or null when no drag is in progress.
	 */
	private DragLine mDragTarget;

	private BaseFilterActionBar mCustomActionBar;

	private boolean mIsTripleMode = true;
	private boolean mIsEditMode = false;
	/**
	 * Set by the done button just before leaving edit mode, so setEditMode commits rather than
	 * cancels. It is cleared in the relayout callback after mImageArea is re-read, or by back.
	 */
	private boolean mIsDone = false;
	/**
	 * Image bounds in root-view coordinates, used to place and clamp lines. It is re-read only
	 * after a committed stretch, since that changes the image height.
	 */
	private Rect mImageArea;
	
	/**
	 * Last strength from the seek bar as a fraction, restored when a finger lifts off the image.
	 */
	private float mStretchSeekBarValue = 0;

	private StretchFilter mCurrentFilter;
	
	/**
	 * Seven times the dp2 dimension in pixels, the offset used when centering the image outside
	 * edit mode.
	 */
	private int mVerticalGap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Setup runs only when no root view exists yet, so a recreated view reuses the existing
		// layout, action bar and lines.
		if (getRootView() == null) {
			setRootView((ViewGroup) inflater.inflate(R.layout.fragment_stretch, null, false));
			
			mVerticalGap = (int)(7f * getResources().getDimension(R.dimen.dp2));
			
			getImageContainer().setUseBottonNav(false);
			// init waits for the centering animation to finish, so getImageViewRect reads the
			// image's final position.
			getImageContainer().toVerticalCenter(mVerticalGap, new MyListeners.OnAnimationCompleteListener() {
				
				@Override
				public void onAnimationComplete() {
					init();
				}
			}).setDuration(200).start();
			
			mCustomActionBar = new BaseFilterActionBar(getActivity());
			((BaseActivity) getActivity()).setCustomActionBar(mCustomActionBar);
			mCustomActionBar.setDefaultTitle("spring");
			mCustomActionBar.setOnClickListener(this);
			// Done stays disabled until edit mode enables it.
			mCustomActionBar.setDoneButtonAble(false);
		}
		

		

		return getRootView();
	}

	private void init() {
		mStrecthButton = (Button) getRootView().findViewById(R.id.button_strecth);
		mStrecthSwitchButton = (Button) getRootView().findViewById(R.id.button_switch_line);
		mStrecthSeekBar = (VerticalSeekBar) getRootView().findViewById(R.id.seekbar_strecth);
		
		// Lines are built only once. A later init call just repositions the existing ones.
		if (mDragLines == null)
		{
			mImageArea = getImageViewRect();
			int dp5 = (int) getResources().getDimension(R.dimen.dp5);
			
			mDragLines = new DragLine[3];
			for (int i = 0; i < 3; i++) {
				DragLine tmpLine = new DragLine(getActivity());
				tmpLine.setGravity(Gravity.TOP);
				// Each line is the image width plus four dp5 units wide, and its left edge is
				// aligned with the image's left edge.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mImageArea.right - mImageArea.left + (dp5 * 4), RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = mImageArea.left;
				tmpLine.setLayoutParams(params);
				// Index 0 puts the line beneath the root's other children, such as the buttons.
				getRootView().addView(tmpLine, 0);
				tmpLine.setOnTouchListener(this);
				mDragLines[i] = tmpLine;
			}
		}

		// Lines are positioned before the tutorial runs because showTutorial reads mDragLines and
		// mImageArea.
		initDragLinePositions();
		showTutorial();
		mStrecthButton.setOnClickListener(this);
		mStrecthSwitchButton.setOnClickListener(this);
	}
	
	/**
	 * Each tutorial opens at most once, because its checked flag is stored before the activity
	 * starts.
	 */
	private void showTutorial() {
		if (mIsEditMode) // edit mode
		{
			if (!Status.Tutorial.isCheckedStrecthEdit(getActivity()))
			{
				Intent intent = StretchEditTutorial.show(getActivity());
				Status.Tutorial.setCheckedStrecthEdit(getActivity(), true);
				startActivity(intent);
			}
		}
		else  // line placement mode
		{
			if (!Status.Tutorial.isCheckedStrecth(getActivity()))
			{
				Intent intent = StretchTutorial.show(getActivity());
				Status.Tutorial.setCheckedStrecth(getActivity(), true);
				
				int len = mDragLines.length;
				int height = mImageArea.bottom - mImageArea.top;
				
				String[] positions = new String[]{ StretchTutorial.POSITION_SHOULDER, StretchTutorial.POSITION_HIP, StretchTutorial.POSITION_ANKLE, };
				
				final float dp1 = getResources().getDimension(R.dimen.dp1);
				
				// Horizontal distance from the image's right edge to the screen edge, less 17 dp,
				// made non-negative by Math.abs.
				int right = Math.round(MyConfig.getScreenWidth(getActivity()) - mImageArea.right - (17 * dp1)) ;
				right = Math.abs(right);
				
				for (int i = 0 ; i < len; ++i)
				{
					
					// The Y value repeats the spacing in initDragLinePositions and then moves it
					// into screen coordinates. With len 3, a height of 600 and a top of 100, the
					// integer step is 150, giving 250, 400 and 550 before subtracting 16 dp and
					// adding the action bar height.
					intent.putExtra(positions[i], new int[]{ right , Math.round(((height / (len + 1)) * (i + 1)) + mImageArea.top- (dp1 * 16) + getActivity().getActionBar().getHeight()), });
				}
				
				startActivity(intent);
			}

		}
	}

	/**
	 * Returns each visible line's offset as a fraction of image height, sorted ascending. With top
	 * 100 and height 400, lines at 300 and 200 give 0.5 and 0.25, which become [0.25, 0.5].
	 */
	private final float[] getDragLinePositions() {
		int len = mDragLines.length;
		int top = mImageArea.top;
		int height = mImageArea.bottom - mImageArea.top;

		if (mIsTripleMode == false) {
			len--;
		}

		float[] positions = new float[len];
		for (int i = 0; i < len; ++i) {
			DragLine tmpLine = mDragLines[i];
			positions[i] = (float) (tmpLine.getMovePosition() - top) / height;
		}

		Arrays.sort(positions);
		return positions;
	}

	/**
	 * Resets the visible lines to even spacing and discards any dragging. In two-line mode with a
	 * height of 600, the step is 600/3 = 200, so the lines sit 200 and 400 pixels below the top.
	 */
	private void initDragLinePositions() {
		int len = mDragLines.length;
		int height = mImageArea.bottom - mImageArea.top;

		if (mIsTripleMode == false) {
			len--;
		}

		for (int i = 0; i < len; ++i) {
			DragLine tmpLine = mDragLines[i];
			tmpLine.setVisibility(View.VISIBLE);
			tmpLine.setMovePosition((height / (len + 1)) * (i + 1) + mImageArea.top);
		}

		if (mIsTripleMode == false) {
			mDragLines[mDragLines.length - 1].setVisibility(View.GONE);
		}

		// Sorting is deferred to a later turn of the UI message loop instead of running inside the
		// current call.
		getRootView().post(new Runnable() {

			@Override
			public void run() {
				sortDragLine();
			}
		});
	}

	/**
	 * Gives each visible line a type by its vertical order. In two-line mode the indices are 0 and
	 * 2, so the two lines get the outer types and skip the middle one. The shorter array in that
	 * mode relies on the hidden line being the last element.
	 */
	@SuppressLint("UseSparseArrays")
	private void sortDragLine() {
		int len = mDragLines.length;
		HashMap<Integer, DragLine> map = new HashMap<Integer, DragLine>();
		
		int[] positions;
		
		if (mIsTripleMode)
		{
			positions = new int[len];
		}
		else
		{
			positions = new int[len - 1];
		}

		for (int i = 0; i < len; ++i) {
			DragLine tmpLine = mDragLines[i];
			if (tmpLine.getVisibility() == View.VISIBLE) {
				positions[i] = tmpLine.getMovePosition();
				map.put(positions[i], tmpLine);
			}
		}

		Arrays.sort(positions);

		for (int i = 0; i < positions.length; ++i)
		{
			DragLine tmpLine = map.get(positions[i]);
			if (mIsTripleMode)
			{
				tmpLine.setType(i, mIsTripleMode);
			}
			else
			{
				tmpLine.setType(i * 2, mIsTripleMode);
			}
		}
	}

	/**
	 * A null line, or a type that matches no case, clears the title. The outer lines are titled by
	 * body part in three-line mode and start or end in two-line mode.
	 */
	private void setDragLineTitle(DragLine dragLine) {
		String title = null;
		if (dragLine != null) {
			switch (dragLine.getType()) {
			case DragLine.TYPE_TOP:
				if (mIsTripleMode)
				{
					title = getResources().getString(R.string.shoulder);
				}
				else
				{
					title = getResources().getString(R.string.start);
				}
				break;
			case DragLine.TYPE_MIDDLE:
				title = getResources().getString(R.string.hip);
				break;
			case DragLine.TYPE_BOTTOM:
				if (mIsTripleMode)
				{
					title = getResources().getString(R.string.ankle);
				}
				else
				{
					title = getResources().getString(R.string.end);
				}
				break;
			}
		}

		mCustomActionBar.setTitle(title);
	}
	
	/**
	 * Switching modes resets the lines to even spacing, so any earlier drags are lost.
	 */
	public void setTripleMode (boolean isTripleMode)
	{
		mIsTripleMode = isTripleMode;
		mStrecthSwitchButton.setSelected(!isTripleMode);
		initDragLinePositions();
	}

	/**
	 * Entering edit mode builds a fresh filter from the current line fractions and image bitmap.
	 * Leaving it commits or cancels depending on mIsDone, then drops the filter.
	 */
	public void setEditMode(boolean isEditMode) {
		mIsEditMode = isEditMode;
		// Listeners first, so the seek bar's reset to 0% also resets the stored strength.
		setEditModeEventListener(mIsEditMode);
		setEditModeLayout(isEditMode);
		if (mIsEditMode) {
			
			showTutorial();
			
			float[] positions = getDragLinePositions();
			mCurrentFilter = new StretchFilter(getActivity().getApplicationContext());
			mCurrentFilter.setSlicePositions(positions);
			mCurrentFilter.setBitmap(getImageView().getImageBitmap());
			getImageView().setFilter(mCurrentFilter);
		} else {
			if (mIsDone) {
				getHistory().addHistory(mCurrentFilter);
				getImageView().done();
			} else {
				getImageView().cancel();
			}
			// Done is disabled again only when history is empty, so earlier commits keep it
			// usable.
			if (getHistory().getHistoryCount() == 0)
			{
				mCustomActionBar.setDoneButtonAble(false);
			}
			mCurrentFilter = null;
			
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view instanceof DragLine) {
			DragLine tmpLine = (DragLine) view;

			// Only one line may be dragged at a time. Touches on other lines are refused with
			// false until ACTION_UP or ACTION_CANCEL clears mDragTarget.
			if (mDragTarget == null || mDragTarget == tmpLine) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					view.setPressed(true);
					view.bringToFront();
					mStrecthButton.bringToFront();
					mDragStart = tmpLine.getMovePosition();
					mDragMove = (int) event.getRawY();
					mDragTarget = tmpLine;
					break;
				case MotionEvent.ACTION_MOVE:
					// A line at 300 pressed at raw Y 500 and dragged to 540 moves to 340, clamped
					// to the image's top and bottom.
					int newY = (int) (event.getRawY() - mDragMove) + mDragStart;
					if (newY < mImageArea.top)
					{
						newY = mImageArea.top;
					}
					else if (newY > mImageArea.bottom)
					{
						newY = mImageArea.bottom;
					}
					
					tmpLine.setMovePosition(newY);
					// Types are recomputed on every move so they follow lines that cross each
					// other.
					sortDragLine();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mDragStart = 0;
					mDragTarget = null;
					view.setPressed(false);
					// Clearing the local line makes setDragLineTitle blank the title once the
					// finger lifts.
					tmpLine = null;
					break;
				}
				setDragLineTitle(tmpLine);
			}
			else
			{
				// another line is being dragged
				return false;
			}
		}
		else if (view == getImageView())
		{
			// Pressing the image shows it unstretched at power 0, and lifting restores the seek
			// bar strength. The event is consumed even when no filter exists.
			if (mCurrentFilter == null) return true;
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurrentFilter.setPower(0);
				break;
			case MotionEvent.ACTION_UP:
				mCurrentFilter.setPower(mStretchSeekBarValue);
				break;
			}
			ViewGroup.LayoutParams params = getImageView().getLayoutParams();
			// The view height follows the filter's output height, and the layout request lets the
			// view grow or shrink.
			params.height = mCurrentFilter.getNewHeight();
			getImageView().requestLayout();
			getImageView().invalidate();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			getActivity().onBackPressed();
			break;
		case R.id.button_switch_line:
			setTripleMode(!mIsTripleMode);
			break;
		case R.id.button_strecth:
			setEditMode(true);
			break;
		case R.id.button_done:
			// In edit mode done commits the stretch. Otherwise it saves the history and leaves the
			// screen.
			if (mIsEditMode) {
				mIsDone = true;
				setEditMode(false);
			} else {
				getHistory().saveHistory();
				getActivity().onBackPressed();
			}
			break;
		case R.id.button_cancel:
			// Goes through this fragment's own back handling, which leaves edit mode or reverts
			// unsaved work.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		switch (seekBar.getId()) {
		case R.id.seekbar_strecth:
			// 20% for min value.
			int progressMessage = (int) ((progress - 20) / 80f * 100);
			mCustomActionBar.setTitle(progressMessage + "%");
			mStretchSeekBarValue = progressMessage / 100f;
			if (mCurrentFilter != null)
			{
				mCurrentFilter.setPower(mStretchSeekBarValue);
				ViewGroup.LayoutParams params = getImageView().getLayoutParams();
				params.height = mCurrentFilter.getNewHeight();
				getImageView().requestLayout();
				getImageView().invalidate();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	private void setEditModeLayout(boolean isEditMode) {
		ObjectAnimator ani = null;
		final int len = mDragLines.length;
		
		if (isEditMode) {

			mCustomActionBar.setTitle("0%");
			mCustomActionBar.setDoneButtonAble(true);
			// Progress 20 is the 0% point of the mapping in onProgressChanged.
			mStrecthSeekBar.setProgress(20);
			mStrecthSeekBar.updateThumb();
			for (int i = 0; i < len; ++i)
			{
				mDragLines[i].setVisibility(View.GONE);
			}
			mStrecthButton.setVisibility(View.GONE);
			mStrecthSwitchButton.setVisibility(View.GONE);
			mStrecthSeekBar.setVisibility(View.VISIBLE);
			mCustomActionBar.setMode(BaseFilterActionBar.EIDT_MODE);

			if (getImageView().getParent() instanceof FilterImageContainer) {
				// Moves the image up by a quarter of the space below it. With a root height of
				// 1200 and an image bottom of 900 that is -75, cut to -25 when the image is wider
				// than tall.
				int bottom = - (getRootView().getHeight() - mImageArea.bottom)/4;
				if (mImageArea.right - mImageArea.left > mImageArea.bottom - mImageArea.top)
				{
					bottom /= 3;
				}
				
				ani = ((FilterImageContainer) getImageView().getParent()).toVerticalCenter(bottom, null);
				ani.setDuration(400).setInterpolator(new OvershootInterpolator());
			}
		} else {
			mCustomActionBar.setTitle(null);
			mStrecthButton.setVisibility(View.VISIBLE);
			mStrecthSwitchButton.setVisibility(View.VISIBLE);
			mStrecthSeekBar.setVisibility(View.GONE);
			mCustomActionBar.setMode(BaseFilterActionBar.DEFAULT_MODE);

			if (getImageView().getParent() instanceof FilterImageContainer) {
				ani = ((FilterImageContainer) getImageView().getParent()).toVerticalCenter(mVerticalGap, new MyListeners.OnAnimationCompleteListener() {
					
					@Override
					public void onAnimationComplete() {
						// A committed stretch changed the image height, so the bounds are re-read
						// before the lines are clamped into them.
						if (mIsDone)
						{
							mImageArea = getImageViewRect();
							mIsDone = false;
						}
						
						for (int i = 0; i < len; ++i)
						{
							if (mIsTripleMode == false && (len - 1) == i)
							{
								mDragLines[i].setVisibility(View.GONE);
							}
							else
							{
                                mDragLines[i].setVisibility(View.VISIBLE);

								int y = mDragLines[i].getMovePosition();

                                if (mImageArea.bottom < y)
                                {
                                    mDragLines[i].setMovePosition(mImageArea.bottom);
                                }

                                if (mImageArea.top > y)
                                {
                                    mDragLines[i].setMovePosition(mImageArea.top);
                                }
							}
						}
						
					}
				});
				ani.setDuration(400).setInterpolator(new OvershootInterpolator());
			}
		}

		// The animator stays null when the image's parent is not a FilterImageContainer.
		// Visibility and mode changes still apply in that case.
		if (ani != null) {
		ani.start();}
	}

	/**
	 * Seek bar and image-touch handling are attached only in edit mode, so outside it those inputs
	 * do nothing here.
	 */
	private void setEditModeEventListener(boolean isEditMode) {
		if (isEditMode) {
			mStrecthSeekBar.setOnSeekBarChangeListener(this);
			getImageView().setOnTouchListener(this);
		} else {
			mStrecthSeekBar.setOnSeekBarChangeListener(null);
			getImageView().setOnTouchListener(null);
		}
	}

	/**
	 * Returns false when it only leaves edit mode, and true once the screen itself is being left.
	 */
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		
		if (mIsEditMode)
		{
			mIsDone = false;
			setEditMode(false);
		}
		else
		{
			// Unsaved history restores the start bitmap and discards the history. Saved history
			// instead records the current bitmap as the last one.
			if (getHistory() != null && !getHistory().isSaved()) {
				Bitmap bmp = getStartBitmap();
				if (bmp != null) {
					getImageView().setScreenBitmap(bmp);
				}
	
				destoryHistory();
			} else if (getHistory() != null) {
				getHistory().setLastBitamp(getActivity(), getImageView().getImageBitmap());
			}
			result = true;
		}

		return result;
	}
}
