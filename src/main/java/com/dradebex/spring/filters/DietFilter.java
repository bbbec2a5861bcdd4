/*
 * Stretches or squeezes a bitmap horizontally by cutting it into vertical strips at fractional
 * slice positions and changing the width of one strip by an amount derived from the power. With
 * face data, the face area is cropped and handed to a worker thread that warps it with
 * GLDietFaceWarp into a container bitmap, which draw paints over the stretched strip. Slice
 * positions and the optional face position must be set before setBitmap. retrunToBitmap renders
 * the result; with a worker thread, the callback arrives later through the handler.
 */
package com.dradebex.spring.filters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dradebex.spring.filters.gl.GLDietFaceWarp;
import com.dradebex.spring.utils.BitmapUtils;

import java.util.ArrayList;

public class DietFilter extends BaseFilter {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * Fractions of the bitmap width marking strip boundaries, expected in ascending order so each
	 * strip gets a non-negative width.
	 */
	private float[] mSlicePositions;
	private int[] mFaceBitmapSize;

	private ArrayList<DietRect> mSliceRects;

	private Bitmap mFaceBitmapContainer;
	private Canvas mFaceBitmapContainerCanvas;

	/**
	 * Pixel distance between the first and last slice positions, e.g. width 1000 with positions
	 * {0.2, 0.8} gives 800 - 200 = 600; stays 0 with fewer than two positions.
	 */
	private float mStretchAbleWidth;
	/**
	 * Volatile because the worker thread reads it on every loop pass to decide whether to render
	 * again.
	 */
	private volatile float mPower = 0;
	private float[] mFaceData;
	private Rect mFaceRect;
	private Bitmap mResultBitmap;

	private GLDietWarpThread mGLWarpThread;

	public DietFilter(Context context) {
		super(context);
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		Log.d("taewan", "====DietFilter===setBitmap=====");
		if (mSlicePositions == null) {
			Log.e("taewan", "setSlicePositions 이 정의되지 않았습니다.");
		}
		super.setBitmap(bitmap);
		mSliceRects = new ArrayList<DietRect>();
		int len = mSlicePositions.length;
		int width = mBitmapSize[0];

		// slicing 할 수 있는 최대 너비를 구한다.
		if (len > 1) {
			float posA = mSlicePositions[0];
			float posB = mSlicePositions[len - 1];
			mStretchAbleWidth = (width * posB) - (width * posA);
		}

		int beforeLeftPos = 0;
		int i;
		// Zero positions are skipped, and a trailing strip is added when the last position is
		// below 1: width 1000 with {0.2, 0.8} gives [0,200], [200,800], [800,1000], while {0, 0.5,
		// 1} gives [0,500], [500,1000].
		for (i = 0; i < len; i++) {
			float pos = mSlicePositions[i];
			if (pos != 0) {
				// warp 불가능 awea
				DietRect tmpRect = new DietRect();
				tmpRect.getRect().top = 0;
				tmpRect.getRect().bottom = mBitmapSize[1];
				tmpRect.getRect().left = beforeLeftPos;
				tmpRect.getRect().right = (int) (width * pos);
				beforeLeftPos = tmpRect.getRect().right;
				mSliceRects.add(tmpRect);

				if (i == len - 1 && pos != 1) {
					DietRect tmpRect1 = new DietRect();
					tmpRect1.getRect().top = 0;
					tmpRect1.getRect().bottom = mBitmapSize[1];
					tmpRect1.getRect().left = beforeLeftPos;
					tmpRect1.getRect().right = width;
					mSliceRects.add(tmpRect1);
				}
			}
		}

		// rate 0인 경우 slide 하지 않을 영역
		int stretchIdx;
		// A leading 0 produces no leading strip, so the stretchable strip is index 0; otherwise
		// index 1 skips the leading strip, e.g. [200,800] in the {0.2, 0.8} case.
		if (mSlicePositions[0] == 0) {
			stretchIdx = 0;
		} else {
			stretchIdx = 1;
		}
		for (i = stretchIdx; i < stretchIdx + 1; i++) {
			DietRect sr = mSliceRects.get(i);
			if (stretchIdx == i) {
				sr.setRate(1, DietRect.POSITION_DIET_ABLE);
			}
		}

		if (mFaceData != null) {
			int height = mBitmapSize[1];
			// 얼굴 이미지 부분
			float distance = mFaceData[2] * width;
			float x = mFaceData[0] * width;
			float y = mFaceData[1] * height;

			mFaceRect = new Rect();
			mFaceRect.left = (int) (x - (distance));
			mFaceRect.right = (int) (x + (distance));
			mFaceRect.top = (int) (y - (distance));
			mFaceRect.bottom = (int) (y + (distance));

			int rX = mFaceRect.left;
			int rY = mFaceRect.top;
			int rWidth = mFaceRect.right - mFaceRect.left;
			int rHeight = mFaceRect.bottom - mFaceRect.top;

			// 얼굴로 추정되는 위치를 제한한다.
			if (rX < 0) {
				rWidth += rX;
				rX = 0;
			}
			if (rY < 0) {
				rHeight += rY;
				rY = 0;
			}
			if (bitmap.getHeight() < rHeight + rY) {
				rHeight = bitmap.getHeight() - rY;
			}
			if (bitmap.getWidth() < rWidth + rX) {
				rWidth = bitmap.getWidth() - rX;
			}

			Bitmap faceBitmap = Bitmap.createBitmap(bitmap, rX, rY, rWidth, rHeight);
			// The face rect becomes the clamped crop, where the warped patch is drawn back.
			mFaceRect.set(rX, rY, rX + rWidth, rY + rHeight);

			mFaceBitmapSize = new int[2];
			mFaceBitmapSize[0] = faceBitmap.getWidth();
			mFaceBitmapSize[1] = faceBitmap.getHeight();
			// 최대 슬라이드 가능한 너비를 만들 수 있으려면 이정도 크기가 있어야 한다.
			mFaceBitmapContainer = Bitmap.createBitmap((int) mStretchAbleWidth, mFaceRect.bottom
					- mFaceRect.top, Bitmap.Config.ARGB_8888);
			mFaceBitmapContainerCanvas = new Canvas(mFaceBitmapContainer);
			mGLWarpThread = new GLDietWarpThread(mFaceBitmapContainerCanvas, faceBitmap);
			mGLWarpThread.setDaemon(true);
			// startThread sets the loop flag before starting, so the run loop does not exit at
			// once.
			mGLWarpThread.startThread();
		}
	}

	public void setPower(float power) {
		this.mPower = power;

		// 음수인 경우 두 배로 적용한다.
		if (mPower < 0) {
			mPower = (mPower * 2);
		}
	}

	/**
	 * Example: width 1000 with power offset -66.67 gives (int) 933.33 = 933.
	 */
	public int getNewWidth() {
		return (int) (getPower() + mBitmapSize[0]);
	}

	public float getPower() {
		// 슬라이드 최대 너비 (mStretchAbleWidth)의 1/9 단위로 slide 되도록
		return -this.mPower * (getStretchAbleWidth() / 9);
	}

	public void setFacePosition(float x, float y, float distance) {
		mFaceData = new float[] { x, y, distance };
	}

	public void setSlicePositions(float[] slicePositions) {
		mSlicePositions = slicePositions;
	}

	@Override
	public void retrunToBitmap(Context context, OnReturnToBitmap listener) {
		super.retrunToBitmap(context, listener);
		int w = getNewWidth();
		int h = getBitmapHeight();

		long freeSize = BitmapUtils.getFreeMemorySize(context);
		// Example: 1000 x 800 = 800000; if the free-memory figure is 400000, the rate becomes 0.5
		// and the result is 500 x 400.
		long bitmapSize = w * h;

		// 비트맵이 너무 커서 예외 발생하므로 최대한 처리 가능한 크기로 줄인다.
		if (bitmapSize > freeSize) {
			// 처리 비율
			this.setBitmapRate((float) freeSize / bitmapSize);
		}

		w = (int) (w * this.getBitmapRate());
		h = (int) (h * this.getBitmapRate());
		mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas result = new Canvas(mResultBitmap);
		// draw scales each destination rect by the same rate, so the strips fill the reduced
		// bitmap.
		draw(result);

		Log.d("taewan", "dietFilter returnToBitmap");

		// GLThread 가 없는 경우라면 시간이 오래 걸리지 않으므로 바로 callBack 처리.
		if (mGLWarpThread == null) {
			listener.onComplete(mResultBitmap);
		}
	}

	/**
	 * Running right edge of the previous destination strip, so each strip starts where the last
	 * one ended.
	 */
	private int mBeforeLeft = 0;

	/**
	 * Strips are laid out in unscaled pixels and only the stretchable strip changes width:
	 * [0,200], [200,800], [800,1000] with power -66.67 become [0,200], [200,733], [733,933] before
	 * scaling.
	 */
	public void draw(Canvas canvas) {
		int len = mSliceRects.size();
		float power = getPower();
		mBeforeLeft = 0;
		int dietAreaLeft = 0;
		int bitmapAreaLeft = 0;
		for (int i = 0; i < len; i++) {
			float rate = mSliceRects.get(i).getRate();
			int position = mSliceRects.get(i).getPosition();
			Rect srcRect = mSliceRects.get(i).getRect();

			Rect dstRect = new Rect();
			dstRect.set(srcRect);
			dstRect.left = mBeforeLeft;
			int width = srcRect.right - srcRect.left;
			dstRect.right = dstRect.left + width;

			if (rate != 0) {
				switch (position) {
				case DietRect.POSITION_DIET_ABLE:
					dstRect.right = (int) (dstRect.left + width + power);
					if (mFaceRect != null) {
						dietAreaLeft = dstRect.left;
						// Face position relative to the stretch strip; the worker thread uses it
						// as the x offset for drawing into the container.
						bitmapAreaLeft = mFaceRect.left - dstRect.left;
					}
					break;
				}
			}

			mBeforeLeft = dstRect.right;

			// Scaling happens after mBeforeLeft is updated, so the layout keeps accumulating in
			// unscaled pixels.
			dstRect = BitmapUtils.scaleToRect(dstRect, getBitmapRate());
			canvas.drawBitmap(getBitmap(), srcRect, dstRect, mPaint);
		}

		if (mGLWarpThread != null) {

			// 원본 이미지와 다르다면 이렇게 처리.
			if (this.mPower != 0) {
				mDietAreaLeft = dietAreaLeft;
				drawDeitFace(canvas, mDietAreaLeft);
			}
			// The worker thread renders nothing while its left offset is -1, so this call from the
			// first draw is what lets rendering begin.
			mGLWarpThread.setLeft(bitmapAreaLeft);
		}
	}


    /**
     * Created with no Looper argument, so it runs messages on the thread that built this filter,
     * not on the worker thread that posts to it.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 여기서 최종 처리한다.
            if (mOnReturnToBitmap != null) {
                // 비트맵 리턴

                Canvas result = new Canvas(mResultBitmap);
                drawDeitFace(result, mDietAreaLeft);
                mOnReturnToBitmap.onComplete(mResultBitmap);
                mResultBitmap = null;
                mOnReturnToBitmap = null;

                // Recycles the source bitmap, and through destory stops the worker thread and
                // recycles the face container.
                destoryWithBitmap();
            }
        }
    };

	private int mDietAreaLeft = 0;
    /**
     * Draws the whole container at the strip's left edge and face top, widened or narrowed by the
     * same power offset as the stretch strip.
     */
    private void drawDeitFace(Canvas canvas, int dietAreaLeft) {
        Rect srcRect = new Rect(mFaceRect);
        Rect dstRect = new Rect(mFaceRect);

        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.bottom = mFaceBitmapContainer.getHeight();
        srcRect.right = mFaceBitmapContainer.getWidth();

        dstRect.set(srcRect);
        dstRect.top = mFaceRect.top;
        dstRect.left = dietAreaLeft;
        dstRect.bottom = dstRect.top + srcRect.bottom;
        dstRect.right = (int) (dstRect.left + srcRect.right + getPower());

        dstRect = BitmapUtils.scaleToRect(dstRect, getBitmapRate());
        canvas.drawBitmap(mFaceBitmapContainer, srcRect, dstRect, mPaint);
    }

	public void resume() {
		if (mGLWarpThread != null) {
			mGLWarpThread.setSleep(false);
		}
	}

	public void pause() {
		if (mGLWarpThread != null) {
			mGLWarpThread.setSleep(true);
		}
	}

	@Override
	public void destory() {
		if (mGLWarpThread != null) {
			// Clears the loop flag and waits for the thread to end, so it no longer draws into the
			// container recycled below.
			mGLWarpThread.stopThread();
			try {
				mGLWarpThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mGLWarpThread = null;
		}

		// Recycled only after the thread has been joined above.
		if (mFaceBitmapContainer != null) {
			mFaceBitmapContainer.recycle();
			mFaceBitmapContainer = null;
			mFaceBitmapContainerCanvas = null;
		}
	}

	/**
	 * One strip: a source rect plus a rate and position; rate 0 leaves the strip at its original
	 * width in draw. clone copies only the rect.
	 */
	private class DietRect {

		public static final int POSITION_DIET_ABLE = 1;
		public static final int POSITION_DEFAULT = 0;
		private Rect mRect;
		private float mRate = 0;
		private int mPosition = POSITION_DEFAULT;

		public Rect getRect() {
			if (mRect == null) {
				mRect = new Rect();
			}

			return mRect;
		}

		public void setRect(Rect rect) {
			this.mRect = rect;
		}

		@Override
		public DietRect clone() {
			DietRect cloneRect = new DietRect();
			cloneRect.getRect().set(this.getRect());
			return cloneRect;
		}

		public float getRate() {
			return mRate;
		}

		public void setRate(float rate, int position) {
			mRate = rate;
			mPosition = position;
		}

		public int getPosition() {
			return mPosition;
		}
	}


	public float getStretchAbleWidth() {
		return mStretchAbleWidth;
	}

    @Override
    public String getFilterType() {
        return "Diet";
    }

    @Override
    public String getFilterInfo() {
        return "power:"+mPower;
    }

	/**
	 * Polls every 60 ms, or every 1000 ms while paused. It renders only after draw has set the
	 * left offset, and then only when the power has changed since the last render or a result has
	 * been requested.
	 */
	class GLDietWarpThread extends Thread {

		private volatile boolean isPlay = false;
		private GLDietFaceWarp mGLFaceWarp;
		private Canvas mCanvas;
		/**
		 * -1 means draw has not yet supplied an offset.
		 */
		private volatile int mLeft = -1;

		private volatile boolean isSleep = false;
		private Bitmap mBitmap;

		public GLDietWarpThread(Canvas canvas, Bitmap bitmap) {
			this.mCanvas = canvas;
			this.mBitmap = bitmap;
		}

		public void startThread() {
			this.isPlay = true;
			this.start();
		}

		public void stopThread() {
			this.isPlay = false;
		}

		@Override
		public void run() {
			super.run();
			// The warp object is built on this worker thread from the cropped face; the bitmap
			// reference is then dropped.
			if (getGLFaceWarp() == null && mBitmap != null) {
				mGLFaceWarp = new GLDietFaceWarp(getContext(), mBitmap);
				mBitmap = null;
			}

			while (isPlay) {
				// rendering 할 조건이 되었는 지 확인
				if (mLeft != -1) {
					// power 이전과 다를 경우에만 rending 하고, return 하는 경우가 있을 수 있으므로 return 하는 지 확인한다.
					if (getGLFaceWarp().getPower() != mPower || mOnReturnToBitmap != null) {

						Log.d("tw", "DietFilter Thread run");
						// At power 0 nothing is rendered, and the container keeps its previous
						// contents.
						if (mPower != 0) {
							getGLFaceWarp().setPower(mPower);
							getGLFaceWarp().render();
							mCanvas.drawBitmap(getGLFaceWarp().getBitmapArray(), 0, getGLFaceWarp().getWidth(), mLeft,
									0, getGLFaceWarp().getWidth(), getGLFaceWarp().getHeight(), true, mPaint);
						}

						// After posting the result message, the loop ends and the warp object is
						// destroyed here, so the check after the loop finds null.
						if (mOnReturnToBitmap != null) {
                            Message msg = handler.obtainMessage();
                            handler.sendMessage(msg);
							stopThread();
							getGLFaceWarp().destroy();
							mGLFaceWarp = null;
							break;
						}
					}
				}

				try {
					if (isSleep) {
						Thread.sleep(1000);
					} else {
						Thread.sleep(60);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Stopped without a result request: the warp object is released here.
			if (getGLFaceWarp() != null) {
				getGLFaceWarp().destroy();
				mGLFaceWarp = null;
			}
		}

		public int getLeft() {
			return mLeft;
		}

		public void setLeft(int left) {
			this.mLeft = left;
		}

		public boolean isSleep() {
			return isSleep;
		}

		public void setSleep(boolean isSleep) {
			this.isSleep = isSleep;
		}

		public GLDietFaceWarp getGLFaceWarp() {
			return mGLFaceWarp;
		}
	}
}
