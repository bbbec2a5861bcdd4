/*
 * A draggable divider handle: a stretchable line view plus a circular button, laid out in a row or
 * a column and positioned inside a RelativeLayout through its margins. init builds both children,
 * and setOrientation reorders them and swaps the axis of the line's thickness. setMovePosition and
 * getMovePosition convert between a center coordinate and the top or left margin. setType rotates
 * the button to a preset angle for each type, and setPressed scales the button while it is
 * pressed.
 */
package com.dradebex.spring.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.AniViewObject;
import com.dradebex.spring.utils.MyConfig;

public class DragLine extends LinearLayout{
	public static final int TYPE_TOP = 0;
	public static final int TYPE_MIDDLE = 1;
	public static final int TYPE_BOTTOM = 2;
	private ImageView mCircleButton;
	private View mLineView;
	/**
	 * -1 matches no TYPE_ constant, so the first setType call always animates.
	 */
	private int mCurrentType = -1;
	private OvershootInterpolator mDefaultInterpolator;
	private ObjectAnimator mObjRotateAni;
	/**
	 * Cached by getRLayoutParams; the parent must be a RelativeLayout.
	 */
	private RelativeLayout.LayoutParams mRLayoutParams;
	public DragLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public DragLine(Context context) {
		this(context,null);
	}
	public DragLine(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		Log.d(MyConfig.TAG,"daragline setOrientation");
		
		// setOrientation may be reached before init() has created the children; in that case only
		// the orientation itself changes.
		if (mLineView == null || mCircleButton == null) {
			Log.e(MyConfig.TAG,"dragline error setOrientation init mLineView and mCircleButton");
			return;
		}
		
		LinearLayout.LayoutParams lLayoutParamsCircle = (LinearLayout.LayoutParams) mCircleButton.getLayoutParams();
		int line_height = (int)getResources().getDimension(R.dimen.dp2);
		int margin = (int)getResources().getDimension(R.dimen.dp3);
		LinearLayout.LayoutParams lLayoutParamsLine;
		
		// The line is detached and re-added either at the end (vertical, so the line sits below
		// the circle) or at index 0 (horizontal, so the line sits left of the circle).
		if (mLineView.getParent() != null) {
			removeView(mLineView);
		}

		switch (orientation) {
		case LinearLayout.VERTICAL:
			// Zero length with weight 1 lets the line fill whatever space the circle leaves along
			// the main axis; dp2 is its thickness across that axis.
			lLayoutParamsLine = new LinearLayout.LayoutParams(line_height, 0, 1);
			// The circle gets no bottom margin in a column and no left margin in a row, which in
			// each case is the side facing the line.
			lLayoutParamsCircle.setMargins(margin, margin, margin, 0);
			addView(mLineView,getChildCount());
			break;
		default:
			lLayoutParamsLine = new LinearLayout.LayoutParams(0, line_height, 1);
			lLayoutParamsCircle.setMargins(0, margin, margin, margin);
			addView(mLineView,0);
			break;
		}
		
		lLayoutParamsLine.gravity = Gravity.CENTER;
		mLineView.setLayoutParams(lLayoutParamsLine);
		
		mCircleButton.requestLayout();
	    
	}
	
	

	

	private void init() {
		mDefaultInterpolator = new OvershootInterpolator();
		int line_height = (int)getResources().getDimension(R.dimen.dp2);
		
		mLineView = new View(getContext());
		LinearLayout.LayoutParams lLayoutParamsLine = new LinearLayout.LayoutParams(0, line_height, 1);
		lLayoutParamsLine.gravity = Gravity.CENTER;
		mLineView.setBackgroundResource(R.drawable.line_drag);
		mLineView.setLayoutParams(lLayoutParamsLine);
		addView(mLineView);
		
		mCircleButton = new ImageView(getContext());
		LinearLayout.LayoutParams lLayoutParamsCircle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = (int)getResources().getDimension(R.dimen.dp3);
		lLayoutParamsCircle.setMargins(0, margin, margin, margin);
		mCircleButton.setBackgroundResource(R.drawable.button_circle);
		mCircleButton.setLayoutParams(lLayoutParamsCircle);
		addView(mCircleButton);
		// An orientation set from XML arrived before the children existed; it is applied to them now.
		setOrientation(getOrientation());
	}
	
	/**
	 * The cast assumes the parent is a RelativeLayout. The object is cached, so replacing the
	 * layout params later leaves this pointing at the old ones.
	 */
	private RelativeLayout.LayoutParams getRLayoutParams() {
		if (mRLayoutParams == null) {
			mRLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
		}
		return mRLayoutParams;
	}
	
	/**
	 * Centers the handle on value across its line: a horizontal handle moves vertically via
	 * topMargin, and a vertical one moves horizontally via leftMargin. For example, height 40 and
	 * value 300 give topMargin 280.
	 */
	public void setMovePosition (final int value) {

		final RelativeLayout.LayoutParams lp = getRLayoutParams();
		
		// Before the first layout the size is 0, so the half-size offset would be wrong. The view
		// is hidden, the margin is applied in a Runnable posted to the view's queue, and the view
		// is shown again once that Runnable runs.
		if (getHeight() == 0 || getWidth() == 0) {
			// when is not built yet wait :)
			setAlpha(0.0f);
			this.post(new Runnable() {
				
				@Override
				public void run() {
					switch (getOrientation()) {
					case LinearLayout.HORIZONTAL:
						lp.topMargin = value - getHeight()/2; 
						break;
					case LinearLayout.VERTICAL:
						lp.leftMargin = value - getWidth()/2; 
						break;
					}
					setAlpha(1.0f);
					requestLayout();
					invalidate();
				}
			});
		} else {
			switch (getOrientation()) {
			case LinearLayout.HORIZONTAL:
				lp.topMargin = value - getHeight()/2; 
				break;
			case LinearLayout.VERTICAL:
				lp.leftMargin = value - getWidth()/2; 
				break;
			}
			requestLayout();
			invalidate();
		}
	}

	
	/**
	 * Inverse of setMovePosition, using the measured size; returns 0 for any other orientation
	 * value.
	 */
	public int getMovePosition() {
		int val = 0;
		RelativeLayout.LayoutParams lp = getRLayoutParams();
		switch (getOrientation()) {
		case LinearLayout.HORIZONTAL:
			val = lp.topMargin+ getMeasuredHeight() / 2;
			break;
		case LinearLayout.VERTICAL:
			val = lp.leftMargin+ getMeasuredWidth() / 2;
			break;
		}
		return val;
	}
	
	public int getType () {
		return mCurrentType;
	}
	/**
	 * Does nothing if type is unchanged. Any running rotation is cancelled, and a new one starts
	 * from the button's current angle, so an interrupted turn continues without a jump. Angles:
	 * top is -180 in a column and -45 in a row; middle is 0; bottom is 0 in a column, and 45 in a
	 * row or 180 in triple mode.
	 */
	public void setType (int type,boolean isTripleMode) {
		if (mCurrentType == type) {
			return;
		}
		
		if (mObjRotateAni != null) {
			mObjRotateAni.cancel();
			mCircleButton.clearAnimation();
			mObjRotateAni = null;
		}
		
		if (mObjRotateAni == null) {
			float rotate = mCircleButton.getRotation();
			float trargetRotate = 0;
			switch (type) {
			case TYPE_TOP:
				switch (getOrientation()) {
				case VERTICAL:
					trargetRotate = -180; 
					break;
				case HORIZONTAL:
					trargetRotate = -45; 
					break;
				}
				
				break;
			case TYPE_MIDDLE:
				trargetRotate= 0; 
				break;
			case TYPE_BOTTOM:
				switch (getOrientation()) {
				case VERTICAL:
					trargetRotate=0;
					break;
				case HORIZONTAL:
					if (isTripleMode) {
						trargetRotate = 180;
					} else {
						trargetRotate=45;
					}
					break;
				}
				break;
			}
			Log.d(MyConfig.TAG,"dragLine type:"+type+",trargetRotate:"+trargetRotate);
			mObjRotateAni= ObjectAnimator.ofFloat(mCircleButton, "rotation",rotate,trargetRotate);
			mObjRotateAni.setInterpolator(mDefaultInterpolator);
			mObjRotateAni.setDuration(400);
		}
		mCurrentType = type;
		mObjRotateAni.start();
		
	}



	/**
	 * Acts only on an actual change of state. It forwards the state to each child and animates the
	 * circle's scale over 300 ms, from its current value to 1.2 when pressed or back to 1.0 when
	 * released. ObjectAnimator drives the AniViewObject wrapper through its scale property.
	 */
	@Override
	public void setPressed(boolean pressed) {
		Log.d(MyConfig.TAG, "pressed:"+pressed);
		if (isPressed() != pressed) {
			int childCount = getChildCount();
			for(int i = 0;i<childCount;i++) {
				getChildAt(i).setPressed(pressed);
			}
			
			mCircleButton.clearAnimation();
			float to_scale = 1.0f;
			if (pressed) {
				to_scale = 1.2f;
			}
			
			AniViewObject target = new AniViewObject(mCircleButton);
			
			ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(target, "scale", target.getScale(),to_scale);
			scaleAnim.setInterpolator(mDefaultInterpolator);
			
			scaleAnim.setDuration(300);
			scaleAnim.start();
		}
		super.setPressed(pressed);
	}
	
	

}
