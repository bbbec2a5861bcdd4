/*
 * Runs the slimming screen, which has two modes. In placing mode, two vertical drag lines mark a
 * band of the image and an optional face selector marks a region the lines may not cross. Edit
 * mode is entered with the diet button: it builds a DietFilter from the line and face positions as
 * fractions of the image area, and the seek bar sets its strength while widening the image view.
 * onCreateView inflates once and animates the container, then init runs after the animation.
 * setEditMode switches between the modes by swapping touch listeners and visibility; done commits
 * the filter to the history, while cancel or back restores the image.
 */
package com.dradebex.spring;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dradebex.spring.actionbar.BaseFilterActionBar;
import com.dradebex.spring.common.Status;
import com.dradebex.spring.filters.DietFilter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.tutorial.DietEditTutorial;
import com.dradebex.spring.tutorial.DietTutorial;
import com.dradebex.spring.utils.MyConfig;
import com.dradebex.spring.widget.DragLine;
import com.dradebex.spring.widget.FaceSelector;
import com.dradebex.spring.widget.MyListeners;

import java.util.Arrays;
import java.util.HashMap;

public class DietFilterFragment extends BaseFilterFragment implements View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private BaseFilterActionBar mCustomActionBar;

    private Button mDietButton;
    private Button mFaceOnOffButton;

    /**
     * True from the diet button until done, cancel or back; decides which tutorial and which back
     * behaviour apply.
     */
    private boolean mIsEditMode = false;
    /**
     * Set by the done button just before leaving edit mode so setEditMode(false) commits instead
     * of cancelling; onBackPressed clears it.
     */
    private boolean mIsDone = false;

    private DietFilter mCurrentFilter;
    /**
     * Created with exactly two lines in init; updateLimitArea reads indexes 0 and 1 directly.
     */
    private DragLine[] mDragLines;
    /**
     * The line currently following a finger, or null when none is being dragged.
     */
    private DragLine mDragTarget;
    /**
     * mDragStart.x is the line's position at ACTION_DOWN and mDragMove.x the raw finger x at that
     * moment; moves add the finger delta to the start.
     */
    private Point mDragStart;
    private Point mDragMove;
    private FaceSelector mFaceSelector;

    private int mVerticalGap;
    private View mSeekbarContainer;
    private SeekBar mDietSeekBar;

    /**
     * The same Rect instance that getImageViewRect reuses, so re-measuring updates this field in
     * place.
     */
    private Rect mImageArea;
    /**
     * Image view's left edge when editing starts; restored on cancel and used as the base when the
     * widened image is shifted.
     */
    private int mLeftMargin = 0;
    /**
     * Half a drag line's width, measured after layout; keeps lines at least this far from the
     * screen edges.
     */
    private int mDragLineWidth;
    private int mScreenWidth;

    /**
     * Filter strength as a fraction, 0 at seek bar progress 20; restored when a finger lifts off
     * the image.
     */
    private float mDietSeekBarValue = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflates and animates only once; a returning fragment reuses the root view and skips the
	// action bar setup.
	if (getRootView() == null) {
	    setRootView((ViewGroup) inflater.inflate(R.layout.fragment_diet, null, false));
	    mVerticalGap = (int) (7 * getResources().getDimension(R.dimen.dp2));

	    getImageContainer().setUseBottonNav(false);
	    // init waits for the centering animation so the image rect is measured at its final
	    // position.
	    getImageContainer().toVerticalCenter(mVerticalGap, new MyListeners.OnAnimationCompleteListener() {
		@Override
		public void onAnimationComplete() {
		    init();
		}
	    }).setDuration(200).start();

	    mCustomActionBar = new BaseFilterActionBar(getActivity());
	    ((BaseActivity) getActivity()).setCustomActionBar(mCustomActionBar);
	    mCustomActionBar.setDefaultTitle("slim");
	    mCustomActionBar.setDoneButtonAble(false);
	    mCustomActionBar.setOnClickListener(this);
	}
	return getRootView();
    }

    @SuppressWarnings("deprecation")
    private void init() {
	mDragStart = new Point();
	mDragMove = new Point();
	mDietButton = (Button) getRootView().findViewById(R.id.button_diet);
	mFaceOnOffButton = (Button) getRootView().findViewById(R.id.button_face_on_off);
	mSeekbarContainer = getRootView().findViewById(R.id.warp_diet_seekbar);
	mDietSeekBar = (SeekBar) getRootView().findViewById(R.id.seekbar_diet);

	// Lines are created only once and inserted at child index 0, below the other root children.
	if (mDragLines == null) {
	    mImageArea = getImageViewRect();

	    int dp5 = (int) getResources().getDimension(R.dimen.dp5);

	    int count = 2;
	    mDragLines = new DragLine[count];
	    for (int i = 0; i < count; i++) {
		DragLine dl = new DragLine(getActivity());
		dl.setOrientation(LinearLayout.VERTICAL);
		dl.setGravity(Gravity.TOP);
		// Each line is 4×dp5 taller than the image and starts that far above it; with an image of
		// 400px and dp5 = 10, the height is 440 and topMargin is top − 40.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			(mImageArea.bottom - mImageArea.top) + (dp5 * 4));
		lp.topMargin = mImageArea.top - (dp5 * 4);
		dl.setLayoutParams(lp);
		dl.setOnTouchListener(this);
		getRootView().addView(dl, 0);
		mDragLines[i] = dl;
	    }
	}

	mFaceSelector = new FaceSelector(getActivity());
	mFaceOnOffButton.setVisibility(View.VISIBLE);
	// The face selector starts switched on.
	mFaceOnOffButton.setSelected(true);

	initDragLinePositions();
	showTutorial();	
	
	mDietButton.setOnClickListener(this);
	mFaceOnOffButton.setOnClickListener(this);
    }

    /**
     * Each tutorial is shown only once, tracked by Status flags; the placing tutorial also gets
     * the screen positions of the head and both lines.
     */
    private void showTutorial() {
	Intent intent = null;
	if (mIsEditMode) {
	    if (Status.Tutorial.isCheckedDietEdit(getActivity())) {
		return;
	    }
	    intent = DietEditTutorial.show(getActivity());
	    Status.Tutorial.setCheckedDietEdit(getActivity(), true);
	} else {
	    if (Status.Tutorial.isCheckedDiet(getActivity())) {
		return;
	    }
	    intent = DietTutorial.show(getActivity());
	    Status.Tutorial.setCheckedDiet(getActivity(), true);
	    
	    // The head sits at the horizontal centre, one fifth down the image, like the selector in
	    // initDragLinePositions, raised by the selector distance; the y values add the action bar
	    // height.
	    int headY =  mCustomActionBar.getHeight() + mImageArea.top  + ((mImageArea.bottom - mImageArea.top) / 5);
	    int headX =  ((mImageArea.right - mImageArea.left) / 2) + mImageArea.left; 
	    int []pos_head = {headX, headY - mFaceSelector.getDistance()};

	    int count = mDragLines.length;
	    float scale = getResources().getDimension(R.dimen.dp1);
	    
	    int width = mImageArea.right - mImageArea.left;
	    int startY = mImageArea.top + mCustomActionBar.getHeight() - Math.round(17 * scale);
	    // Same slicing as initDragLinePositions: width 500 gives slices of 100, so the markers are
	    // at left+100 and left+400, each shifted by 17×dp1.
	    int sliceWidth = (width / (count + 3));

	    int startX = ((sliceWidth * (1))) + mImageArea.left - Math.round(17 * scale);
	    int []pos_left = {startX, startY};
	    intent.putExtra(DietTutorial.POSITION_HEAD, pos_head);
	    intent.putExtra(DietTutorial.POSITION_LEFT, pos_left);

	    startX = (sliceWidth * (4)) + mImageArea.left - Math.round(17 * scale);
	    int []pos_right = {startX, startY};
	    intent.putExtra(DietTutorial.POSITION_RIGHT, pos_right);
	}

	// Reached only when a tutorial was not yet marked as seen.
	startActivity(intent);
    }

    /**
     * Places line i at (1 + 3i) slices of width/5; for width 500 and left 20, the lines land at
     * 120 and 420, leaving the middle 60% between them.
     */
    private void initDragLinePositions() {
	int count = mDragLines.length;

	int width = mImageArea.right - mImageArea.left;
	int sliceWidth = (width / (count + 3));
	DragLine tmpLine = null;
	for (int i = 0; i < count; i++) {
	    tmpLine = mDragLines[i];
	    tmpLine.setVisibility(View.VISIBLE);
	    int startX = ((sliceWidth * (1 + (i * 3)))) + mImageArea.left;
	    tmpLine.setMovePosition(startX);
	}

	final int x = (((mImageArea.right - mImageArea.left) / 2) + mImageArea.left);
	final int y = (((mImageArea.bottom - mImageArea.top) / 5) + mImageArea.top);
	final DragLine dragLine = tmpLine;
	// Posted so that it runs after layout, when dragLine (the last line created) has a measured
	// width for mDragLineWidth.
	getRootView().post(new Runnable() {
	    @Override
	    public void run() {
		sortDragLine();
		updateLimitArea();
		if (mFaceSelector.getParent() == null) {
		    getRootView().addView(mFaceSelector);
		}
		mFaceSelector.setPosition(x, y);
		mDragLineWidth = dragLine.getWidth() / 2;
		mScreenWidth = MyConfig.getScreenWidth(getActivity());
	    }
	});

	// Placing mode: the root view receives touches for the face selector, and the image view
	// receives none.
	setEditModeEventListener(false);
    }

    /**
     * Returns positions as sorted fractions of the image width; lines at 120 and 420 with left 20
     * and width 500 give [0.2, 0.8].
     */
    private final float[] getDragLinePositions() {

	int count = mDragLines.length;
	int startPosition = mImageArea.left;

	int width = mImageArea.right - mImageArea.left;
	float[] pos = new float[count];

	DragLine tmpLine = null;
	for (int i = 0; i < count; i++) {
	    tmpLine = mDragLines[i];
	    float position = (float) (tmpLine.getMovePosition() - startPosition) / width;
	    pos[i] = position;
	}

	Arrays.sort(pos);
	return pos;
    }

    /**
     * Gives the leftmost line type 0 and the rightmost type 2. If both lines share an x, the map
     * keeps only the later line, which receives both types in turn and ends with 2.
     */
    private void sortDragLine() {
	int count = mDragLines.length;

	DragLine tmpLine = null;
	HashMap<Integer, DragLine> map = new HashMap<Integer, DragLine>();

	int[] sortedPositions = new int[count];
	for (int i = 0; i < count; i++) {
	    tmpLine = mDragLines[i];
	    sortedPositions[i] = tmpLine.getMovePosition();
	    map.put(sortedPositions[i], tmpLine);
	}

	Arrays.sort(sortedPositions);
	for (int i = 0; i < sortedPositions.length; i++) {
	    tmpLine = map.get(sortedPositions[i]);
	    tmpLine.setType(i * 2, false);
	}
    }

    /**
     * Only a visible selector is passed on. x and y are fractions of the image width and height,
     * and the distance is a fraction of the width; centre 270 with left 20 and width 500 gives x =
     * 0.5.
     */
    private void setFaceData(DietFilter filter) {
	if (mFaceSelector.getVisibility() == View.VISIBLE) {
	    int height = mImageArea.bottom - mImageArea.top;
	    int width = mImageArea.right - mImageArea.left;
	    int[] pos = mFaceSelector.getPosition();
	    float x = (float) (pos[0] - mImageArea.left) / width;
	    float y = (float) (pos[1] - mImageArea.top) / height;
	    float distance = (float) mFaceSelector.getDistance() / width;
	    filter.setFacePosition(x, y, distance);
	}
    }

    /**
     * Entering edit mode builds and attaches a new filter. Leaving it either commits the filter
     * (after done) or restores the margin and destroys the filter; the filter is then dropped in
     * both cases.
     */
    public void setEditMode(boolean isEditMode) {
	mIsEditMode = isEditMode;

	if (mIsEditMode) {
	    showTutorial();

	    // Remembered before the seek bar widens the image, so cancel can put the view back.
	    mLeftMargin = getImageView().getLeft();
	    float[] positions = getDragLinePositions();
	    mCurrentFilter = new DietFilter(getActivity().getApplicationContext());
	    mCurrentFilter.setSlicePositions(positions);
	    setFaceData(mCurrentFilter);
	    mCurrentFilter.setBitmap(getImageView().getImageBitmap());
	    getImageView().setFilter(mCurrentFilter);

	} else {
	    if (mIsDone) {
		getHistory().addHistory(mCurrentFilter);
		getImageView().done();
	    } else {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getImageView().getLayoutParams();
		lp.leftMargin = mLeftMargin;
		getImageView().cancel();
		mCurrentFilter.destory();
	    }

	    // With nothing in the history, done is disabled again.
	    if (getHistory().getHistoryCount() == 0) {
		mCustomActionBar.setDoneButtonAble(false);
	    }

	    mCurrentFilter = null;
	}

	// Listeners first, so the seek bar's reset to 0% also resets the stored strength.
	setEditModeEventListener(mIsEditMode);
	setEditModeLayout(mIsEditMode);
    }

    /**
     * Touches come from the drag lines, from the image view in edit mode, or from the root view in
     * placing mode, which forwards them to the face selector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
	boolean result = false;
	if (view instanceof DragLine) {
	    DragLine tmpLine = (DragLine) view;
	    // Only one line follows the finger at a time; touches on the other line are ignored until
	    // ACTION_UP or ACTION_CANCEL clears mDragTarget.
	    if (mDragTarget == null || mDragTarget == tmpLine) {	    
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    view.setPressed(true);
		    view.bringToFront();
		    mFaceSelector.bringToFront();
		    mDietButton.bringToFront();
		    mDragStart.x = tmpLine.getMovePosition();
		    mDragMove.x = (int) event.getRawX();
		    mDragTarget = tmpLine;
		    break;
		case MotionEvent.ACTION_MOVE:
		    // Start position plus finger delta: a line at 120, pressed at raw x 300 and now at
		    // 340, moves to 160.
		    int newX = (int) (event.getRawX() - mDragMove.x) + mDragStart.x;
		    if (mFaceSelector.getVisibility() == View.VISIBLE) {
			int distance = mFaceSelector.getDistance();
			int x = (mFaceSelector.getPosition())[0];
			int left = (x - distance);
			int right = (x + distance);
			// A line that started left of the face centre stops at centre − distance, and one that
			// started right of it stops at centre + distance, so neither line enters the face
			// band.
			if (newX > left && mDragStart.x < x) {
			    newX = left;
			} else if (newX < right && mDragStart.x > x) {
			    newX = right;
			}
		    }
		    if (newX < mImageArea.left) {
			newX = mImageArea.left;
		    } else if (newX > mImageArea.right) {
			newX = mImageArea.right;
		    }

		    // The screen-edge clamp runs last, so it wins over the image-edge clamp.
		    if (newX <= mDragLineWidth) {
			newX = mDragLineWidth;
		    } else if (newX >= mScreenWidth - mDragLineWidth) {
			newX = mScreenWidth - mDragLineWidth;
		    }
		    tmpLine.setMovePosition(newX);
		    sortDragLine();
		    updateLimitArea();
		    break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		    mDragStart.x = 0;
		    mDragStart.y = 0;
		    mDragTarget = null;
		    view.setPressed(false);
		    break;
		}
	    } else {
		// another line is being dragged
		return result;
	    }
	} else if (view == getImageView()) {
	    // The touch is still consumed when no filter is attached.
	    if (mCurrentFilter == null) {
		return true;
	    }
	    switch (event.getAction()) {
	    // Holding a finger on the image sets the strength to 0, and lifting restores the seek bar
	    // strength, showing the picture before and after.
	    case MotionEvent.ACTION_DOWN:
		mCurrentFilter.setPower(0);
		break;
	    case MotionEvent.ACTION_UP:
		mCurrentFilter.setPower(mDietSeekBarValue);
		break;
	    }
	    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getImageView().getLayoutParams();
	    lp.width = mCurrentFilter.getNewWidth();
	    // Same width and margin update as onProgressChanged, so both paths lay out the image the
	    // same way.
	    lp.leftMargin = mLeftMargin - (int) (mCurrentFilter.getPower() / 2f);
	    getImageView().requestLayout();
	    getImageView().invalidate();
	} else if (mFaceSelector.getVisibility() == View.VISIBLE) {
	    updateLimitArea();
	    mFaceSelector.onTouch(view, event);
	}

	return true;
    }

    /**
     * Confines the face selector to the band between the two lines over the full image height.
     */
    private void updateLimitArea() {
	int minX = Math.min(mDragLines[0].getMovePosition(), mDragLines[1].getMovePosition());
	int maxX = Math.max(mDragLines[0].getMovePosition(), mDragLines[1].getMovePosition());
	Rect limtArea = mFaceSelector.getLimitArea();
	limtArea.top = mImageArea.top;
	limtArea.left = minX;
	limtArea.right = maxX;
	limtArea.bottom = mImageArea.bottom;
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.button_back:
	    getActivity().onBackPressed();
	    break;
	case R.id.button_cancel:
	    onBackPressed();
	    break;
	case R.id.button_done:
	    if (mIsEditMode) {
		mIsDone = true;
		mImageArea = getImageViewRect();
		setEditMode(false);
	    } else {
		getHistory().saveHistory();
		getActivity().onBackPressed();
	    }
	    break;
	case R.id.button_diet:
	    setEditMode(true);
	    break;
	case R.id.button_face_on_off:
	    boolean isFaceOn = false;
	    // Toggles: a selected button means the face is being switched off.
	    if (mFaceOnOffButton.isSelected()) {
		isFaceOn = false;
	    } else {
		isFaceOn = true;
	    }
	    if (isFaceOn) {
		// 둘을 포함하는 사각형 체크
		updateLimitArea();
		mFaceSelector.setSize(0);
		int size = mFaceSelector.getLimitArea().right - mFaceSelector.getLimitArea().left;
		// When the band is narrower than the selector, both lines are moved to face centre ±
		// distance, so the face fits between them.
		if (size < mFaceSelector.getSize()) {
		    int faceX = mFaceSelector.getPosition()[0];
		    int lineX1 = faceX - mFaceSelector.getDistance();
		    int lineX2 = faceX + mFaceSelector.getDistance();

		    mDragLines[0].setMovePosition(lineX1);
		    mDragLines[1].setMovePosition(lineX2);
		    sortDragLine();
		}
		mFaceSelector.setVisibility(View.VISIBLE);
	    } else {
		mFaceSelector.setVisibility(View.GONE);
	    }
	    mFaceOnOffButton.setSelected(isFaceOn);
	    break;
	}
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	switch (seekBar.getId()) {
	case R.id.seekbar_diet:
	    // Maps progress 20..100 to 0..100%: progress 60 gives 50, stored as 0.5; progress 0 gives
	    // −25.
	    int progressMessage = (int) (((progress - 20f) / 80f) * 100f);

	    mCustomActionBar.setTitle(String.valueOf(progressMessage) + "%");
	    mDietSeekBarValue = progressMessage / 100f;
	    if (mCurrentFilter != null) {
		mCurrentFilter.setPower(mDietSeekBarValue);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getImageView().getLayoutParams();
		lp.width = mCurrentFilter.getNewWidth();
		lp.leftMargin = mLeftMargin - (int) (mCurrentFilter.getPower() / 2f);
		getImageView().requestLayout();
		getImageView().invalidate();
	    }
	    break;
	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Redraws the image once the slider is released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
	Log.d("devlog", "devlog seekBar end");
	getImageView().invalidate();
    }

    /**
     * Edit mode hides the lines, buttons and selector and shows the seek bar at 0%. Placing mode
     * clamps each line into the possibly re-measured image area and shows the selector again only
     * if its button is selected.
     */
    private void setEditModeLayout(boolean isEditMode) {
	int count = mDragLines.length;
	int x = 0;
	if (isEditMode) {
	    for (int i = 0; i < count; i++) {
		mDragLines[i].setVisibility(View.GONE);
	    }
	    mDietButton.setVisibility(View.GONE);
	    mFaceOnOffButton.setVisibility(View.GONE);
	    mFaceSelector.setVisibility(View.GONE);
	    mSeekbarContainer.setVisibility(View.VISIBLE);
	    mDietSeekBar.setProgress(20);
	    mCustomActionBar.setTitle("0%");
	    mCustomActionBar.setDoneButtonAble(true);

	    mCustomActionBar.setMode(BaseFilterActionBar.EIDT_MODE);
	} else {
	    for (int i = 0; i < count; i++) {
		mDragLines[i].setVisibility(View.VISIBLE);
		x = mDragLines[i].getMovePosition();
		if (mImageArea.right < x) {
		    mDragLines[i].setMovePosition(mImageArea.right);
		}
		if (mImageArea.left > x) {
		    mDragLines[i].setMovePosition(mImageArea.left);
		}
		// Runs for each line, so the limit area follows every clamp.
		updateLimitArea();
		mFaceSelector.setSize(0);
	    }
	    mDietButton.setVisibility(View.VISIBLE);
	    mFaceOnOffButton.setVisibility(View.VISIBLE);
	    if (mFaceOnOffButton.isSelected()) {
		mFaceSelector.setVisibility(View.VISIBLE);
	    }
	    mSeekbarContainer.setVisibility(View.GONE);
	    mCustomActionBar.setTitle("");

	    mCustomActionBar.setMode(BaseFilterActionBar.DEFAULT_MODE);
	}
    }

    /**
     * Only one mode's listeners are active at a time: the seek bar and image view in edit mode,
     * the root view otherwise.
     */
    private void setEditModeEventListener(boolean isEditMode) {
	if (isEditMode) {
	    mDietSeekBar.setOnSeekBarChangeListener(this);
	    getImageView().setOnTouchListener(this);
	    getRootView().setOnTouchListener(null);
	} else {
	    mDietSeekBar.setOnSeekBarChangeListener(null);
	    getImageView().setOnTouchListener(null);
	    getRootView().setOnTouchListener(this);
	}
    }

    @Override
    public void onPause() {
	super.onPause();
	// The filter is paused and resumed with the fragment's lifecycle, and only while one is
	// attached.
	if (mCurrentFilter != null) {
	    mCurrentFilter.pause();
	}
    }

    @Override
    public void onResume() {
	super.onResume();

	if (mCurrentFilter != null) {
	    mCurrentFilter.resume();
	}
    }

    /**
     * In edit mode, cancels editing. Otherwise, a saved history stores the current bitmap as the
     * last bitmap; an unsaved one restores the start bitmap and destroys the history.
     */
    @Override
    public boolean onBackPressed() {
	boolean result = false;
	if (mIsEditMode) {
	    mIsDone = false;
	    setEditMode(false);
	} else {
	    // 히스토리 폐기 , 초기 상태로 복귀.
	    if (getHistory() != null && getHistory().isSaved()) {
		getHistory().setLastBitamp(getActivity(), getImageView().getImageBitmap());
	    } else if (getHistory() != null) {
		Bitmap bmp = getStartBitmap();
		if (bmp != null) {
		    getImageView().setScreenBitmap(bmp);
		}
		destoryHistory();
	    }
	    result = true;
	}
	return result;
    }
}
