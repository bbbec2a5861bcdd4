/*
 * Gallery screen that opens with a folder list fragment. A tapped folder pushes a photo grid
 * fragment onto the back stack and shows the folder name as the title. Back, from the system or
 * the action bar button, pops that grid and restores the gallery title, or leaves the activity
 * when the stack is empty. The activity also holds one banner ad, forwards pause and resume to it,
 * and exposes the live instance through a static accessor.
 */
package com.dradebex.spring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.dradebex.spring.actionbar.BaseActionBar;
import com.dradebex.spring.common.MyAd;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.MediaGallery;

public class GalleryActivity extends BaseActivity implements View.OnClickListener, GalleryFolderFragment.OnFolderClickListener{
	
	private GalleryFolderFragment mGalleryFolder;
	private Fragment mCurrentFragment;
	private BaseActionBar mCustomActionBar;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null outside that span.
	 */
	private static GalleryActivity sGalleryActivity;
	
	private MyAd.AdBanner mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		sGalleryActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		mCustomActionBar = new BaseActionBar(getApplicationContext());
		mCustomActionBar.setDefaultTitle(getString(R.string.open_gallery));
		setCustomActionBar(mCustomActionBar);
		mCustomActionBar.setOnClickListener(this);	// 액션바에서 back 클릭 처리
		init();
		
		attachAdView();
	}
	
	/**
	 * 초기 객체들 화면 처리
	 */
	private void init(){
		if(mGalleryFolder == null){
			mGalleryFolder = new GalleryFolderFragment();
			mGalleryFolder.setOnFolderClickListener(this);
			setFragmentContentView(mGalleryFolder);
		}
	}
	
	/**
	 * fragment 변경
	 * @param fg
	 */
	public void setFragmentContentView(Fragment fg){
		// Replaces the frame content without a back stack entry; passing the fragment already
		// shown does nothing.
		if(mCurrentFragment != fg){
			mCurrentFragment = fg;
			
			FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction()
                    .replace(R.id.frame_gallery, fg, "SPRING").commit();
		}
	}
	
	public void addFragment(Fragment fg){
		if(mCurrentFragment != fg){
			mCurrentFragment = fg;
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(R.id.frame_gallery, fg);
			// Recorded on the back stack so onBackPressed can pop back to the previous fragment.
			ft.addToBackStack("SPRING");
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {	
		int len = getSupportFragmentManager().getBackStackEntryCount();
		if(len > 0){
			getSupportFragmentManager().popBackStack();
			// The title is reset to the gallery title whichever entry was popped.
			mCustomActionBar.setTitle(getString(R.string.open_gallery));
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()){	
		case R.id.button_back :
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onClick(MediaGallery.GalleryFolderItem folderItem) {
		GalleryPhotoFragment photo = new GalleryPhotoFragment();
		// Commit is asynchronous, so setPhotoList below still runs before the new fragment builds
		// its view, and the fragment can attach the stored adapter in onCreateView.
		addFragment(photo);
		mCustomActionBar.setTitle(folderItem.getFolderName());
		photo.setPhotoList(getApplicationContext(), folderItem.getPhotoList());
	}
	
	public static GalleryActivity getGalleryActivity(){
		return sGalleryActivity;
	}
	
	/**
	 * 광고
	 */
	private void attachAdView(){
		
		if(mAdView == null){
			// The banner is requested only once, with the layout's container.
			mAdView =  MyAd.getBannerAdView(getApplicationContext(), 
					(LinearLayout)findViewById(R.id.container));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mAdView != null){
			mAdView.resume();
		}
	}
	
	@Override
	public void onPause() {
		// The ad is paused before super.onPause and resumed after super.onResume, so it runs only
		// between those callbacks.
		if(mAdView != null){
			mAdView.pause();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sGalleryActivity = null;
	}
}
