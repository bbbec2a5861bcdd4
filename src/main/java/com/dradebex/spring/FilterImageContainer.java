/*
 * Hosts a single FilterImageView inside a frame and keeps it sized and positioned within the space
 * left after side gaps and a bottom navigation strip. The first measure pass fixes the maximum
 * image size and starts loading the path given to setImagePath. A path set before that waits for
 * measuring; one set after loads at once. Each finished load recenters the view without animation
 * and then notifies the load listener. Centering pins the view to the bottom edge and moves its
 * left and bottom margins, either directly or through animators on the AniViewObject wrapper.
 */
package com.dradebex.spring;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dradebex.spring.filters.FilterImageView;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.AniViewObject;
import com.dradebex.spring.widget.MyListeners;

public class FilterImageContainer extends FrameLayout {
	
	private FilterImageView mImageView;
	/**
	 * Largest width [0] and height [1] the image may take, in pixels; zero means the container has
	 * not been measured yet.
	 */
	private int[] mImageViewMaxSize = new int[2];
	private String mImagePath; 
	
	/**
	 * The image view's layout params, fetched and switched to bottom gravity on the first
	 * centering call and reused after that.
	 */
	private FrameLayout.LayoutParams mLp;
	/**
	 * When true, centering treats the bottom strip as unavailable and lifts the image above it.
	 */
	private boolean mUseBottonNav = true;
	private AniViewObject mImageViewAnimateObj;
	private int mBottonNavHeight;				// imageView를 처음 onMeasure를 거치기전에 android 합수를 받는다.
	/**
	 * Called after every load that settingImage starts completes, not only the first one.
	 */
	private MyListeners.OnCallBackListener mInitedLoadListener;
	
	public FilterImageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public FilterImageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FilterImageContainer(Context context) {
		super(context);
		init();
	}

	private void init() {
		
		if(mImageView == null){										// FrameLayout 이기 때문에 한번만 생성되게 체크한다.
			mBottonNavHeight = (int)getResources().getDimension(R.dimen.strech_nav_bottom_height);
			mImageView = new FilterImageView(getContext());
			// Animators target this wrapper's scale and margin properties rather than the view
			// itself.
			mImageViewAnimateObj = new AniViewObject(mImageView);
			addView(mImageView);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		// Runs only until both sizes are set, so later measure passes keep the first maximum size.
		// The nav height is subtracted whatever mUseBottonNav says. Example: a 1080x1920 spec with
		// nav 150 and gaps 20 and 30 gives 1080-40=1040 by 1770-60=1710.
		if((mImageViewMaxSize[0] == 0 || mImageViewMaxSize[1] == 0)){
			
			int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = View.MeasureSpec.getSize(heightMeasureSpec) - mBottonNavHeight;
			
			int gapHorizantal = (int)getResources().getDimension(R.dimen.strech_image_gap_horizantal);
			int gapVertical = (int)getResources().getDimension(R.dimen.strech_image_gap_vertical);
			mImageViewMaxSize[0] = widthSize - (gapHorizantal*2);
			mImageViewMaxSize[1] = heightSize - (gapVertical*2);
			
			settingImage();								// 처음 settingImage를 start한다.
		}
	}
	
	public void setImagePath(String image){	
		mImagePath = image;
		
		// A nonzero size means onMeasure already ran, so the image loads now; otherwise onMeasure
		// will load this path itself.
		if(mImageViewMaxSize[0] != 0 || mImageViewMaxSize[1] != 0){	// 사이즈 미구라면 firstLoad Start X
			settingImage();
		}
	}
	
	public void fitScale(boolean useAnimation){

		if(getImageView() != null && getImageView().getImageBitmap() != null){
			
			int w = getImageView().getImageBitmap().getWidth();
			int h = getImageView().getImageBitmap().getHeight();
			
			float currentScale = getImageView().getScaleX();
			// Fit-inside scale, the smaller of the two axis ratios: a 2000x1000 bitmap in
			// 1040x1710 gives min(1.71, 0.52) = 0.52, so the width limits it.
			float targetScale = Math.min((float)mImageViewMaxSize[1]/h, (float)mImageViewMaxSize[0]/w);
			
			// Exact float comparison; when the scales are already equal, no animator is created.
			if(currentScale != targetScale){
				if(useAnimation){
					ObjectAnimator.ofFloat(mImageViewAnimateObj, "scale", currentScale, targetScale).setDuration(230).start();
				} else {
					mImageViewAnimateObj.setScale(targetScale);
				}
			}
		}
	}
	
	/**
	 * imagePath와 maxSize를 받아 setting
	 */
	private void settingImage(){
		
		if(mImagePath != null){
			// The view receives the path and the size bounds; the callback runs when it reports
			// the load complete.
			mImageView.setImagePath(mImagePath, mImageViewMaxSize[0], mImageViewMaxSize[1], 
				new MyListeners.OnCallBackListener() {		
					@Override
					public void onComplete() {		
						// Centers without animation before the outside listener hears of the load,
						// so that listener sees the image already positioned.
						toCenter(false, null);
						
						if(mInitedLoadListener != null){
							mInitedLoadListener.onComplete();
						}
					}
				}
			);
		}
	}
	
	public int[] getMaxSize(){
		// Returns the live array, so writes by the caller change the sizes this class uses.
		return mImageViewMaxSize;
	}

	public void toVerticalCenter(){
		toVerticalCenter(false, 0, null);
	}
	
	public ObjectAnimator toVerticalCenter(MyListeners.OnAnimationCompleteListener onAnimationCompleteListener){
		return toVerticalCenter(true, 0, onAnimationCompleteListener);
	}
	
	public ObjectAnimator toVerticalCenter(int gap,MyListeners.OnAnimationCompleteListener onAnimationCompleteListener){
		return toVerticalCenter(true, gap, onAnimationCompleteListener);
	}
	
	private ObjectAnimator toVerticalCenter(boolean useAnimation, int gap, MyListeners.OnAnimationCompleteListener onAnimationCompleteListener){
		
		if(mLp == null){
			mLp = (LayoutParams) mImageView.getLayoutParams();
			// Bottom gravity makes bottomMargin the distance from the container's bottom edge,
			// which every centering method relies on.
			mLp.gravity = Gravity.BOTTOM;
		}
		
		float parentH = getMeasuredHeight();
		if(isUseBottonNav()){
			parentH = parentH-mBottonNavHeight;			// BottomNav를 사용한다면 높이 재설정
		}
		
		// Uses the pixel height held in the layout params, not the measured height. Example:
		// measured 1920, nav 150, height 1000, gap 0 gives (1770-1000)/2 = 385, plus 150, so the
		// bottom margin is 535.
		float h = mLp.height;
		int vertical = (int)((parentH-h)/2) + gap;
		if(isUseBottonNav()){
			vertical += mBottonNavHeight;
		}
		
		ObjectAnimator animator = null;
		if(useAnimation){
			// The animator is returned unstarted with the default duration, so the caller must
			// start it; without animation the method returns null.
			animator = ObjectAnimator.ofInt(mImageViewAnimateObj, "bottomMargin", 
					mImageViewAnimateObj.getBottomMargin(), vertical);
			if(onAnimationCompleteListener != null){
				animator.addListener(onAnimationCompleteListener);
			}
		} else {
			mLp.bottomMargin = vertical;
			mImageView.requestLayout();
		}
		
		return animator;
	}
	
	public void toHorizantalCenter(boolean useAnimation){
		
		if(mLp == null){
			mLp = (LayoutParams) mImageView.getLayoutParams();
			mLp.gravity = Gravity.BOTTOM;
		}
		
		float parentW = getMeasuredWidth();
		float w = mLp.width;
		// Unlike the vertical case, this animation starts here with a 200 ms duration and nothing
		// is returned.
		int horizontal = (int)((parentW-w)/2);
		
		if(useAnimation){
			ObjectAnimator.ofInt(mImageViewAnimateObj, "leftMargin", 
					mImageViewAnimateObj.getLeftMargin(), horizontal).setDuration(200).start();
		} else {
			mLp.leftMargin = horizontal;
			mImageView.requestLayout();
		}
	}
	
	public void toCenter(){
		toCenter(false, null);
	}
	
	public AnimatorSet toCenter(MyListeners.OnAnimationCompleteListener onAnimationCompleteListener){
		return toCenter(true, onAnimationCompleteListener);
	}
	
	private AnimatorSet toCenter(boolean useAnimation, MyListeners.OnAnimationCompleteListener onAnimationCompleteListener){
		
		if(mLp == null){
			mLp = (LayoutParams) mImageView.getLayoutParams();
			mLp.gravity = Gravity.BOTTOM;
		}
		
		float parentW = getMeasuredWidth();
		float parentH = getMeasuredHeight();

		float w = mLp.width;
		float h = mLp.height;
		
		if(isUseBottonNav()){
			parentH = parentH-mBottonNavHeight;			// BottomNav를 사용한다면 높이 재설정
		}
		
		// Same arithmetic as toVerticalCenter with no gap; the int casts drop the fractional part.
		int vertical = (int)((parentH-h)/2);
		int horizontal = (int)((parentW-w)/2);
		
		if(isUseBottonNav()){
			vertical += mBottonNavHeight;
		}
		
		AnimatorSet set = null;
		if(useAnimation){
			// The set is returned unstarted, so the listener fires only after the caller starts it
			// and both margin animations finish; the non-animated path returns null.
			set = new AnimatorSet();
			if(onAnimationCompleteListener != null){
				set.addListener(onAnimationCompleteListener);
			}
			
			// margin
			ObjectAnimator aniLeftMargin = ObjectAnimator.ofInt(mImageViewAnimateObj, "leftMargin", 
					mImageViewAnimateObj.getLeftMargin(), horizontal);
			
			ObjectAnimator aniBottomMargin = ObjectAnimator.ofInt(mImageViewAnimateObj, "bottomMargin", 
					mImageViewAnimateObj.getBottomMargin(), vertical);
			
			set.playTogether(aniLeftMargin, aniBottomMargin);
		} else {
			mLp.leftMargin = horizontal;
			mLp.bottomMargin = vertical;
			mImageView.requestLayout();
		}
		
		return set;
	}
	
	public FilterImageView getImageView(){
		return mImageView;
	}
	
	public boolean isUseBottonNav() {
		return mUseBottonNav;
	}

	public void setUseBottonNav(boolean useBottonNav) {
		this.mUseBottonNav = useBottonNav;
	}

	public void setInitedLoadListener(MyListeners.OnCallBackListener initedLoadListener) {
		this.mInitedLoadListener = initedLoadListener;
	}
}
