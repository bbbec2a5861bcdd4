/*
 * Stretches or shrinks a horizontal band of a bitmap. The slice positions are ascending fractions
 * of the height. setBitmap turns them into full-width strips and marks one strip as stretchable,
 * or two in three-position mode. The power is measured in tenths of the band between the first and
 * last position. draw stacks the strips top to bottom, enlarging the marked ones, so the output
 * height is the original plus the power. retrunToBitmap sizes a result from that height, draws
 * into it synchronously and hands it to the listener.
 */
package com.dradebex.spring.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.dradebex.spring.utils.BitmapUtils;

import java.util.ArrayList;

public class StretchFilter extends BaseFilter{

	private float[] mSlicePositions;
	private float mPower = 0;
	private ArrayList<StretchRect> mSliceRects;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private float mStretchAbleHeight;
	public StretchFilter(Context contex) {
		super(contex);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		if(mSlicePositions == null){
			Log.e("taewan", "setSlicePositions 이 정의되지 않았습니다.");
		}
		super.setBitmap(bitmap);
		// Trace for positions {0.2, 0.5, 0.8} on height 1000: the strips are 0..200, 200..500,
		// 500..800, plus 800..1000 because the last position is not 1. The stretchable height is
		// 600.
		mSliceRects = new ArrayList<StretchRect>();
		int len = mSlicePositions.length;
		int height = mBitmapSize[1];

		if(len > 1){
			float posA = mSlicePositions[0];
			float posB = mSlicePositions[len-1];

			float hA = height*posA;
			float hB = height*posB;
			mStretchAbleHeight = hB -hA;
		}

		int beforeBottomPos = 0;
		for(int i=0; i<len; i++){
			float posA = mSlicePositions[i];
			// A zero position adds no strip, so the first strip starts at that edge and the
			// stretch index below stays at 0.
			if(posA == 0f){
				continue;
			}
			StretchRect tmpRect = new StretchRect();
			tmpRect.getRect().left = 0;
			tmpRect.getRect().right = mBitmapSize[0];
			tmpRect.getRect().top = beforeBottomPos;

			tmpRect.getRect().bottom = (int)(height*posA);
			beforeBottomPos = tmpRect.getRect().bottom;
			mSliceRects.add(tmpRect);

			if(i == len-1){
				if(posA != 1f){
					StretchRect tmpRect2 = new StretchRect();
					tmpRect2.getRect().left = 0;
					tmpRect2.getRect().right = mBitmapSize[0];
					tmpRect2.getRect().top = beforeBottomPos;
					tmpRect2.getRect().bottom = height;
					mSliceRects.add(tmpRect2);
				}
			}
		}


		//set stretch Rate;
		int stretchIdx = mSlicePositions[0] == 0f? 0: 1;
		// In three-position mode, two consecutive strips share the growth: 12% goes to the upper
		// one and 88% to the lower. Otherwise a single strip takes all of it.
		int stretchLen = isTripleMode() ? 2 : 1;
		for(int i = stretchIdx; i < stretchIdx + stretchLen; i++){
			StretchRect sr = mSliceRects.get(i);
			if(stretchLen == 1){
				sr.setRate(1, StretchRect.POSITION_DEFAULT);
			}else{
				if(i - stretchIdx == 0){
					sr.setRate(0.12f, StretchRect.POSITION_TOP);
				}else{
					sr.setRate(0.88f, StretchRect.POSITION_BOTTOM);
				}
			}
		}
	}

	public void setSlicePositions(float[] slicePositions){
		mSlicePositions = slicePositions;
	}

	private boolean isTripleMode(){
		return mSlicePositions.length == 3;
	}

	public void setPower(float power){
		mPower = power;

		// Negative powers are doubled. With a stretchable height of 600, setPower(1) gives 60 px
		// and setPower(-1) gives -120 px.
		if(mPower < 0){
			mPower *= 2f;
		}
	}

	public float getPower(){
		return mPower * (getStretchAbleHeight() / 10f);
	}

	public int getNewHeight(){
		// For example, height 1000 with a power of 60 px gives 1060.
		return (int) (getPower() + mBitmapSize[1]);
	}

	@Override
	public void retrunToBitmap(Context context, OnReturnToBitmap listener) {
		super.retrunToBitmap(context, listener);
		int w = getBitmapWidth();
		int h = getNewHeight();

		long freeSize = BitmapUtils.getFreeMemorySize(context);
		// The memory check and downscaling follow the same rule as in the other filters, but they
		// use the stretched height.
		long bitmapSize = w*h;
		if(bitmapSize > freeSize){
			float rate = (float)freeSize / bitmapSize;
			setBitmapRate(rate);
		}

		w = (int) (w * getBitmapRate());
		h = (int) (h * getBitmapRate());

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas result = new Canvas(bmp);
		draw(result);

		// Drawing has finished by this point, so the source bitmap can be released before the
		// result is delivered.
		destoryWithBitmap();

		if(mOnReturnToBitmap != null){
			mOnReturnToBitmap.onComplete(bmp);
		}
	}

	public void draw(Canvas canvas){

		int len = mSliceRects.size();
		int beforeTop = 0;

		float power = getPower();

		// The TOP strip sets this leftover, and the BOTTOM strip that follows consumes it, so the
		// TOP strip must come first in the list.
		int remainingGrowth = 0;
		for(int i = 0; i < len; i++){
			float rate = mSliceRects.get(i).getRate();
			int position = mSliceRects.get(i).getPosition();

			Rect srcRect = mSliceRects.get(i).getRect();


			Rect dstRect = new Rect();
			dstRect.set(srcRect);
			dstRect.top = beforeTop;
			int height = (srcRect.bottom - srcRect.top);
			dstRect.bottom = dstRect.top+ height;
			if(rate != 0){
				switch (position) {
				case StretchRect.POSITION_TOP:
					// For example, a power of 60 with rate 0.12 grows the top strip by 7 px (7.2
					// truncated) and leaves 52 px (52.8 truncated) for the bottom strip.
					remainingGrowth = (int)(power -power * rate);
					dstRect.bottom = (int)(dstRect.top + height + power * rate);
					break;
				case StretchRect.POSITION_BOTTOM:
					dstRect.bottom = dstRect.top + height +remainingGrowth;
					break;
				default:
					dstRect.bottom = (int)(dstRect.top + height + power * rate);
					break;
				}
			}

			// The stacking runs in unscaled coordinates, and only the copy passed to drawBitmap is
			// scaled by the bitmap rate.
			beforeTop = dstRect.bottom;

			dstRect = BitmapUtils.scaleToRect(dstRect, getBitmapRate());
			canvas.drawBitmap(getBitmap(), srcRect, dstRect, mPaint);
		}
		Log.d("taewan", "mBitmapSize.Height:" + mBitmapSize[1]);
		Log.d("taewan", "power:" + power);
	}
	public float getStretchAbleHeight(){
		return mStretchAbleHeight;
	}

	@Override
	public String getFilterType() {
		return "Stretch";
	}

	@Override
	public String getFilterInfo() {
		return "power:"+mPower;
	}
	/**
	 * Holds a strip's source rectangle with its growth share and role. A rate of 0 means the strip
	 * is drawn at its own height.
	 */
	private class StretchRect{
		private Rect mRect;
		private float mRate = 0f;
		public Rect getRect(){
			if(mRect == null){
				mRect = new Rect();
			}
			return mRect;
		}
		public void setRect(Rect rect){
			mRect = rect;
		}

		public StretchRect clone(){
			StretchRect cloneRect = new StretchRect();
			cloneRect.getRect().set(this.getRect());
			return cloneRect;
		}

		public float getRate() {
			return mRate;
		}
		public void setRate(float mRate, int position) {
			this.mRate = mRate;
			this.mPosition = position;
		}

		public static final int POSITION_DEFAULT = 0;
		public static final int POSITION_TOP = 1;
		public static final int POSITION_BOTTOM = 2;

		private int mPosition = POSITION_DEFAULT;
		public int getPosition(){
			return mPosition;
		}
	}
}
