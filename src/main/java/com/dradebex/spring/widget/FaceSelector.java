package com.dradebex.spring.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dradebex.spring.free.R;

/**
 * The circle placed on a face, in a RelativeLayout root. Its position is its centre in the root's
 * coordinates; the root's touches move it (one finger, the centre kept inside the limit area) and
 * resize it (two fingers).
 */
public class FaceSelector extends DrawCircle implements View.OnTouchListener {
	private int mX, mY;
	private Rect mLimitArea = new Rect();
	private float mTouchX, mTouchY;
	private int mTouchStartX, mTouchStartY;
	private float mPinchDistance;
	private int mPinchSize;

	public FaceSelector(Context context) {
		this(context, (int) (80 * context.getResources().getDimension(R.dimen.dp1)),
				(int) (240 * context.getResources().getDimension(R.dimen.dp1)));
	}

	public FaceSelector(Context context, int minSize, int maxSize) {
		super(context);
		setInitSize(minSize, maxSize);
	}

	/**
	 * Places the centre at (x, y).
	 */
	public void setPosition(int x, int y) {
		mX = x;
		mY = y;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = x - getSize() / 2;
		lp.topMargin = y - getSize() / 2;
		requestLayout();
	}

	public int[] getPosition() {
		return new int[] { mX, mY };
	}

	/**
	 * The radius.
	 */
	public int getDistance() {
		return getSize() / 2;
	}

	/**
	 * Sets the diameter within the min and max size, keeping the centre.
	 */
	@Override
	public void setSize(int size) {
		super.setSize(size);
		setPosition(mX, mY);
	}

	public Rect getLimitArea() {
		return mLimitArea;
	}

	public void setLimitArea(Rect limitArea) {
		mLimitArea = limitArea;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(event, 0);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mPinchDistance = pinchDistance(event);
			mPinchSize = getSize();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen drags on from where it is.
			startDrag(event, event.getActionIndex() == 0 ? 1 : 0);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				if (mPinchDistance > 0) {
					setSize((int) (mPinchSize * pinchDistance(event) / mPinchDistance));
				}
			} else {
				int x = mTouchStartX + (int) (event.getX() - mTouchX);
				int y = mTouchStartY + (int) (event.getY() - mTouchY);
				setPosition(Math.max(mLimitArea.left, Math.min(x, mLimitArea.right)),
						Math.max(mLimitArea.top, Math.min(y, mLimitArea.bottom)));
			}
			break;
		}
		return true;
	}

	private void startDrag(MotionEvent event, int pointerIndex) {
		mTouchX = event.getX(pointerIndex);
		mTouchY = event.getY(pointerIndex);
		mTouchStartX = mX;
		mTouchStartY = mY;
	}

	private static float pinchDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
