/*
 * Slims a face region of a bitmap. setFacePosition stores a circle as fractions of the image, and
 * setBitmap crops the square around it, clamped to the image, then starts a worker thread that
 * renders that crop through a GLSmallFaceWarp and paints the warped pixels into a container
 * bitmap. draw pastes the container back over the face rectangle whenever either power is nonzero.
 * The face and neck powers are volatile because the caller writes them and the worker polls them.
 * When a result listener is pending, the worker renders once more and posts to the handler, which
 * finishes the result bitmap.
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

import com.dradebex.spring.filters.gl.GLSmallFaceWarp;
import com.dradebex.spring.utils.BitmapUtils;

public class SmallFaceFilter extends BaseFilter{

	// for diet face

	private float[] mFaceData;
	private Bitmap mFaceBitmapContainer;
	private Canvas mFaceBitmapContainerCanvas;
	private int[] mFaceBitmapSize;
	private Rect mFaceRect;

	private GLSmallFaceThread mGLWarpThread;

	private volatile float mFacePower;
	private volatile float mNeckPower;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private Bitmap mResultBitmap;

	/**
	 * The no-argument Handler uses the looper of the thread that builds the filter. It repaints
	 * the warped patch over mResultBitmap, which retrunToBitmap already filled with the scaled
	 * original, using the same scale. It then clears the result and listener fields, so a second
	 * message does nothing.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (mOnReturnToBitmap != null) {
				if (mResultBitmap != null) {
					Canvas result = new Canvas(mResultBitmap);
					result.scale(getBitmapRate(), getBitmapRate());
					draw(result);
					mOnReturnToBitmap.onComplete(mResultBitmap);
					mResultBitmap = null;
					mOnReturnToBitmap = null;
					destoryWithBitmap();
				}
			}
		}
	};

	public SmallFaceFilter(Context contex) {
		super(contex);
	}

	/**
	 * x and y are fractions of width and height, and r is a fraction of width. For example, (0.5,
	 * 0.4, 0.2) on a 1000x1500 image gives centre (500, 600), radius 200 and rect 300..700 by
	 * 400..800. It must be called before setBitmap, or no crop or worker is made.
	 */
	public void setFacePosition(float x, float y, float r){
		mFaceData = new float[]{x,y,r};
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		Log.d("taewan", "====SmallFaceFilter===setBitmap=====");
		super.setBitmap(bitmap);
		if(mFaceData != null){
			int width = mBitmapSize[0];
			int height = mBitmapSize[1];

			// The radius uses width on both axes, so the unclamped rectangle is square.
			float radius = mFaceData[2] * width;
			float x = mFaceData[0] * width;
			float y = mFaceData[1] * height;

			mFaceRect = new Rect();
			mFaceRect.left = (int)(x - radius);
			mFaceRect.right = (int)(x + radius);
			mFaceRect.top = (int)(y - radius);
			mFaceRect.bottom = (int)(y + radius);

			int rX = mFaceRect.left;
			int rY = mFaceRect.top;
			int rWidth = mFaceRect.right - mFaceRect.left;
			int rHeight = mFaceRect.bottom - mFaceRect.top;
			// The crop is clamped to the bitmap so createBitmap gets a region inside it; mFaceRect
			// becomes that clamped region, which draw uses as the destination.
			if(rX < 0){
				// For example, x = 100 and radius 200 give left -100 and width 400; clamping gives
				// rX = 0 and width 300.
				rWidth += rX;
				rX = 0;
			}
			if(rY < 0){
				rHeight += rY;
				rY = 0;
			}
			if(bitmap.getHeight() <  rHeight+ rY){
				rHeight = bitmap.getHeight() - rY;
			}
			if(bitmap.getWidth() < rWidth+ rX){
				rWidth = bitmap.getWidth()- rX;
			}
			Bitmap faceBitmap = Bitmap.createBitmap(bitmap, rX, rY, rWidth, rHeight);
			mFaceRect.set(rX, rY, rX + rWidth, rY + rHeight);

			mFaceBitmapSize = new int[2];
			mFaceBitmapSize[0] = faceBitmap.getWidth();
			mFaceBitmapSize[1] = faceBitmap.getHeight();

			// The container has exactly the crop's size, so draw can stretch it 1:1 into
			// mFaceRect. It stays transparent until the worker's first render.
			mFaceBitmapContainer = Bitmap.createBitmap(mFaceBitmapSize[0], mFaceBitmapSize[1], Bitmap.Config.ARGB_8888);
			mFaceBitmapContainerCanvas = new Canvas(mFaceBitmapContainer);

			// The crop is handed to the worker, which builds the warp inside run, so the warp's
			// setup happens on that thread rather than the caller's.
			mGLWarpThread = new GLSmallFaceThread(mFaceBitmapContainerCanvas, faceBitmap);
			mGLWarpThread.setDaemon(true);
			mGLWarpThread.startThread();
		}
	}

	@Override
	public void retrunToBitmap(Context context,OnReturnToBitmap listener) {
		super.retrunToBitmap(context, listener);

		int w = getBitmapWidth();
		int h = getBitmapHeight();

		// The pixel count w*h is compared with the free-memory figure. For example, 4000x3000
		// (12,000,000) against 6,000,000 free gives a rate of 0.5, so each side is scaled and the
		// output is 2000x1500.
		long freeSize = BitmapUtils.getFreeMemorySize(context);
		long bitmapSize = w*h;
		if(bitmapSize > freeSize){
			float rate = (float)freeSize / bitmapSize;
			setBitmapRate(rate);
		}

		w = (int) (w * getBitmapRate());
		h = (int) (h * getBitmapRate());

		mResultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas result = new Canvas(mResultBitmap);
		// Drawing is scaled by the bitmap rate, so the whole original and the face patch fit a
		// reduced result.
		result.scale(getBitmapRate(), getBitmapRate());

		Rect srcRect = new Rect(0,0,getBitmapWidth(),getBitmapHeight());
		result.drawBitmap(getBitmap(), srcRect, srcRect, mPaint);

		draw(result);

		Log.d("taewan", "dietFilter returnToBitmap");

		// Without a worker (no face position was set), the result is delivered at once. Otherwise
		// delivery waits for the worker's final render and the handler.
		if(mGLWarpThread == null){
			listener.onComplete(mResultBitmap);
		}

	}

	public void draw(Canvas canvas){

		// With both powers at zero, the patch is skipped and the original shows through unchanged.
		if(mFacePower == 0f && mNeckPower == 0f){
			Log.d("taewan", "reset");
		}else{
			Rect srcRect = new Rect(mFaceRect);
			Rect dstRect = new Rect(mFaceRect);

			// The source is the whole container, and the destination is the clamped face rect in
			// full-image coordinates. The canvas's own scale maps it onto reduced results.
			if(mFaceBitmapContainer != null){
				srcRect.top = 0;
				srcRect.left = 0;
				srcRect.bottom = mFaceBitmapContainer.getHeight();
				srcRect.right = mFaceBitmapContainer.getWidth();
				canvas.drawBitmap(mFaceBitmapContainer, srcRect, dstRect, mPaint);
			}
		}


	}

	public float getNeckPower() {
		return mNeckPower;
	}

	public void setNeckPower(float mNeckPower) {
		this.mNeckPower = mNeckPower;
	}

	public float getFacePower() {
		return mFacePower;
	}

	public void setFacePower(float mFacePower) {
		this.mFacePower = mFacePower;
	}

	/**
	 * Resuming only shortens the worker's poll interval from 1000 ms to 60 ms. Pausing lengthens
	 * it, and the thread keeps running either way.
	 */
	public void resume(){
		if(mGLWarpThread != null){
			mGLWarpThread.setSleep(false);
		}
	}

	public void pause(){
		if(mGLWarpThread != null){
			mGLWarpThread.setSleep(true);
		}
	}

	@Override
	public void destory() {
		if(mGLWarpThread != null){
			// The thread is waited for, so it no longer draws into the container recycled below.
			mGLWarpThread.stopThread();
			try {
				mGLWarpThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mGLWarpThread = null;
		}
		if(mFaceBitmapContainer != null){
			mFaceBitmapContainer.recycle();
			mFaceBitmapContainer = null;
			mFaceBitmapContainerCanvas = null;
		}
	}

	/**
	 * Polls the shared powers and re-renders the warp into the container only when they change or
	 * a result is requested. It owns the warp object and destroys it before run ends.
	 */
	class GLSmallFaceThread extends Thread{

		private volatile boolean isPlay = false;
		private volatile boolean isSleep = false;
		private Canvas mCanvas;
		private Bitmap mBitmap;
		private GLSmallFaceWarp mGLFaceWarp;
		public GLSmallFaceThread(Canvas canvas, Bitmap bitmap){
			mCanvas = canvas;
			mBitmap = bitmap;
		}

		public void startThread(){
			isPlay = true;
			start();
		}

		public void stopThread(){
			isPlay = false;
		}

		@Override
		public void run() {
			super.run();
			// The warp is built once from the crop, and the crop reference is then dropped.
			if(getGLFaceWarp() == null && mBitmap != null){
				mGLFaceWarp = new GLSmallFaceWarp(getContext(),mBitmap);
				mBitmap = null;
			}
			while(isPlay){
				// The warp's stored powers act as the last-rendered state. They only change at the
				// two setters below, which run only when a power is nonzero.
				if(getGLFaceWarp().getFacePower() != mFacePower
						|| getGLFaceWarp().getNeckPower() != mNeckPower || mOnReturnToBitmap != null){
					if(mFacePower != 0f || mNeckPower != 0f){
						Log.d("taewan", "draw small face filter");
						getGLFaceWarp().setFacePower(mFacePower);
						getGLFaceWarp().setNeckPower(mNeckPower);

						getGLFaceWarp().render();
						// The pixel array is row-major with a stride equal to the warp width. It
						// is painted at the container's origin, replacing the previous patch.
						mCanvas.drawBitmap(
								getGLFaceWarp().getBitmapArray(), 0,
								getGLFaceWarp().getWidth(), 0, 0,
								getGLFaceWarp().getWidth(),
								getGLFaceWarp().getHeight(), true, mPaint);
					}
					// On a result request, the message is posted first, then the warp is destroyed
					// here and run returns, skipping the cleanup after the loop.
					if(mOnReturnToBitmap != null){
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
						stopThread();
						getGLFaceWarp().destroy();
						mGLFaceWarp = null;
						return;
					}
				}
				try {
					if(isSleep){
						Thread.sleep(1000);
					}else{
						Thread.sleep(60);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Stopped without a result request: the warp object is released here.
			if(getGLFaceWarp() != null){
				getGLFaceWarp().destroy();
				mGLFaceWarp = null;
			}
		}

		public boolean isSleep() {
			return isSleep;
		}

		public void setSleep(boolean isSleep) {
			this.isSleep = isSleep;
		}

		public GLSmallFaceWarp getGLFaceWarp() {
			return mGLFaceWarp;
		}

	}

	@Override
	public String getFilterType() {
		return "SmallFace";
	}

	@Override
	public String getFilterInfo() {
		// Reports the two current powers, for example "facePower:0.5,neckPower:0.0".
		return "facePower:"+mFacePower+",neckPower:"+mNeckPower;
	}
}
