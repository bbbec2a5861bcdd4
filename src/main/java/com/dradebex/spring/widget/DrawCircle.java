/*
 * A square view that draws two concentric white rings, sized from its own layout params: a fainter
 * dashed outer ring and a solid inner ring. Callers set the bounds with setInitSize and then
 * resize with setSize, which clamps the value and writes both width and height before requesting
 * layout.
 */
package com.dradebex.spring.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dradebex.spring.free.R;

public class DrawCircle extends View {
	private Paint mPaint;
	
	private Paint mDashPaint;

	private int mStrokeWidth = (int)getResources().getDimension(R.dimen.dp3);
	private float mDistance;
	private ViewGroup.LayoutParams mLp;
	private int mMaxSize;
	private int mMinSize;
	private int mDashStrokeWidth = (int)getResources().getDimension(R.dimen.dp1);
	
	public DrawCircle(Context context) {
		super(context);
		init();
	}

	public DrawCircle(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public DrawCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	private void init () {
		
		mPaint = new Paint();
		mPaint.setARGB(255, 255, 255, 255);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setAntiAlias(true);
		
		mPaint.setStrokeCap(Paint.Cap.BUTT);
		mPaint.setStyle(Paint.Style.STROKE);
		
		mDashPaint = new Paint();
		mDashPaint.setARGB(200, 255, 255, 255);
		// Dashes 10 px long separated by 20 px gaps.
		mDashPaint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));
		mDashPaint.setStrokeWidth(mDashStrokeWidth);
		mDashPaint.setAntiAlias(true);
		mDashPaint.setStrokeCap(Paint.Cap.BUTT);
		mDashPaint.setStyle(Paint.Style.STROKE);
		
		// These params are the size source for setSize, getSize and onDraw; the 10 px value lasts
		// only until setSize runs.
		mLp = new RelativeLayout.LayoutParams(10, 10);
		setLayoutParams(mLp);
	}
	
	public void setInitSize (int minSize,int maxSize) {
		mMaxSize = maxSize;
		mMinSize = minSize;
		// Starts at half the range, clamped by setSize: min 100 and max 500 give 200, but min 100
		// and max 250 give 75, which is raised to 100.
		setSize((maxSize -minSize)/2);
	}
	
	public void setSize (int size) {
		
		
		if (size > mMaxSize) {
			size = mMaxSize;
		} else if (size < mMinSize) {
			size = mMinSize;
		}
		
		mLp.height = size;
		mLp.width = size;
		
		requestLayout();
	}
	
	/**
	 * Params set by an inflater or a parent replace the ones from init, so they become the size
	 * source.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		mLp = params;
		super.setLayoutParams(params);
	}

	public int getSize () {
		return mLp.width;
	}

	@Override
	public void onDraw(Canvas canvas) {
		int size = mLp.width;
		// Integer arithmetic happens before the value is stored as a float: size 200 with a 6 px
		// stroke gives radius 94, and the inner ring's radius is 94 - 94/6, about 78.3.
		mDistance = (size -(mStrokeWidth*2))/2;
		
		
		canvas.drawCircle(size/2, size/2, mDistance, mDashPaint);

		canvas.drawCircle(size/2, size/2, mDistance - mDistance/6, mPaint);
		
		super.onDraw(canvas);
	}
}
