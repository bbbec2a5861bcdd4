/*
 * Hosts the photo editor. The image path from the intent is loaded into a FilterImageContainer,
 * and one filter fragment at a time opens over it while the bottom navigation collapses. Committed
 * fragment histories form an undo stack, with a separate redo stack. Undo, redo and the
 * before/after button swap bitmaps on the shared image view. Saving either replays every recorded
 * filter on a fresh full-size load of the photo, or writes the displayed bitmap, on background
 * threads, and then opens ResultActivity with the written file.
 */
package com.dradebex.spring;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dradebex.spring.actionbar.StretchActionBar;
import com.dradebex.spring.common.Status;
import com.dradebex.spring.dialog.AlertDialogDefault;
import com.dradebex.spring.dialog.BaseAlertDialog;
import com.dradebex.spring.filters.BaseFilter;
import com.dradebex.spring.filters.FilterHistory;
import com.dradebex.spring.filters.FilterImageView;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.AniViewObject;
import com.dradebex.spring.utils.BitmapUtils;
import com.dradebex.spring.widget.MyListeners;
import com.dradebex.spring.widget.SpringProgressDialog;

import java.io.File;
import java.util.ArrayList;

public class StretchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

	private StretchActionBar mCustomActionBar;
	private Button mBrforeAfterButton;

	private FilterImageContainer mFilterImageContainer;

	/**
	 * mHistory is the undo stack, newest last. mPopHistory is the redo stack and stays null until
	 * the first edit is committed in onBackPressed.
	 */
	private ArrayList<FilterHistory> mHistory, mPopHistory;
	private BaseFilterFragment mCurrentFilterFragment;

	private String mImagePath;
	/**
	 * The bottom bar grows back to this height in showBottomNav.
	 */
	private int mBottonNavHeight;

	private SpringProgressDialog mProgressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stretch);

		mCustomActionBar = new StretchActionBar(getApplicationContext());
		mCustomActionBar.setOnClickListener(this);
		setCustomActionBar(mCustomActionBar);

		init();
		addEvents();
	}

	private void init(){

		mHistory = new ArrayList<FilterHistory>();
		mBottonNavHeight = (int) getResources().getDimension(R.dimen.strech_nav_bottom_height);



		mImagePath = getIntent().getExtras().getString("img_path");

		mFilterImageContainer = (FilterImageContainer)findViewById(R.id.container_filter_image);

		// The dialog stays open until the container reports that the image has loaded.
		openProgressDialog(getString(R.string.loader_waiting));
		mFilterImageContainer.setInitedLoadListener(new MyListeners.OnCallBackListener() {

			@Override
			public void onComplete() {
				closeProgressDialog();
			}
		});

		mFilterImageContainer.setImagePath(mImagePath);
	}




	private void addEvents(){

		Button btn = (Button)findViewById(R.id.button_filter_edit);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.button_filter_diet);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.button_filter_spring);
		btn.setOnClickListener(this);

		btn = (Button)findViewById(R.id.button_filter_face);
		btn.setOnClickListener(this);

		mBrforeAfterButton = (Button)findViewById(R.id.button_a_b);
		// A touch listener is used because both press and release change the displayed image.
		mBrforeAfterButton.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			onBackPressed();
			break;

		case R.id.button_undo:
			// Undo moves the newest entry onto the redo stack and shows its before bitmap, then
			// recenters and refits the image.
			if(mHistory==null||mHistory.size()==0){
				return ;
			}
			int lastIdx = mHistory.size()-1;
			FilterHistory fh = mHistory.remove(lastIdx);
			mPopHistory.add(fh);

			mFilterImageContainer.getImageView().setScreenBitmap(fh.getBeforeBitmap());

			mFilterImageContainer.toCenter();
			mFilterImageContainer.fitScale(false);
			mCustomActionBar.setUndoCount(mHistory.size());
			mCustomActionBar.setRedoCount(mPopHistory.size());
			// The before/after button is enabled only while an undo entry remains.
			if(mCustomActionBar.getUndoCount()>0){
				mBrforeAfterButton.setEnabled(true);
			} else {
				mBrforeAfterButton.setEnabled(false);
			}
			break;
		case R.id.button_redo:
			// Redo is the mirror of undo: the entry returns to the undo stack and its last bitmap
			// is shown.
			if(mPopHistory==null||mPopHistory.size()==0){
				return ;
			}
			int lastIdx2 = mPopHistory.size()-1;
			FilterHistory fh2 = mPopHistory.remove(lastIdx2);
			mHistory.add(fh2);
			mFilterImageContainer.getImageView().setScreenBitmap(fh2.getLastBitmap());
			mFilterImageContainer.toCenter();
			mFilterImageContainer.fitScale(false);
			mCustomActionBar.setUndoCount(mHistory.size());
			mCustomActionBar.setRedoCount(mPopHistory.size());
			if(mCustomActionBar.getUndoCount()>0){
				mBrforeAfterButton.setEnabled(true);
			} else {
				mBrforeAfterButton.setEnabled(false);
			}
			break;
		case R.id.button_save:
			saveToFile();
			break;
		case R.id.button_filter_diet:
			// Each filter button creates a new fragment that shares the container's image view.
			// The fragment is kept in mCurrentFilterFragment so back presses reach it.
			mCurrentFilterFragment = new DietFilterFragment();
			mCurrentFilterFragment.setImageView(getApplicationContext(), mFilterImageContainer.getImageView());
			addFragment(mCurrentFilterFragment);
			break;
		case R.id.button_filter_spring:
			mCurrentFilterFragment = new StretchFilterFragment();
			mCurrentFilterFragment.setImageView(getApplicationContext(), mFilterImageContainer.getImageView());
			addFragment(mCurrentFilterFragment);
			break;
		case R.id.button_filter_face:
			mCurrentFilterFragment = new SmallFaceFilterFragment();
			mCurrentFilterFragment.setImageView(getApplicationContext(), mFilterImageContainer.getImageView());
			addFragment(mCurrentFilterFragment);
			break; 

		default:
			break;
		}
	}

	private void saveToFile(){

		openProgressDialog(getString(R.string.loader_saving));

		new Thread(new Runnable() {

			// Holds every filter from all undo entries, flattened in the order they were applied.
			private ArrayList<BaseFilter> allFilterList = new ArrayList<BaseFilter>();

			@Override
			public void run() {


				// On the full-resolution path, the original file is reloaded, cached bitmaps of
				// both stacks are released, and the filters are replayed. The low-bitmap setting
				// instead saves what is on screen.
				if(!Status.getInstance().isUseLowBitmap(getApplicationContext())){
					Bitmap bmp = BitmapUtils.getBitmapToPath(getApplicationContext(), mImagePath);
					if(mPopHistory!=null){
						for(int i=0; i<mPopHistory.size(); i++){
							mPopHistory.get(i).destoryBitmap();
						}
					}

					for(int i=0; i<mHistory.size(); i++){
						mHistory.get(i).destoryBitmap();
					}

					for(int i=0; i<mHistory.size(); i++){
						ArrayList<BaseFilter> filters = mHistory.get(i).getHistory();
						for(int j=0; j<filters.size(); j++) allFilterList.add(filters.get(j));
					}
					// With no filter to replay, the reloaded photo itself is saved.
					if(allFilterList.isEmpty()) resultBitmap(bmp);
					else applyFilter(bmp, 0);
				} else {
					Bitmap bmp = mFilterImageContainer.getImageView().getImageBitmap();
					resultBitmap(bmp);
				}
			}

			// Chains filters one per thread. Each result is fed to the next index, and the
			// consumed input bitmap is recycled. With three filters, indexes 0, 1 and 2 run, then
			// 3 >= size sends the last output to resultBitmap.
			private void applyFilter(final Bitmap bitmap, final int index){
				if(bitmap==null){
					Log.d("taewan", "bitmap 이 null 일때인데 왜 호출 되는건지 모르겠다.:");
					closeProgressDialog();
					return;
				}
				Log.d("taewan", "applayFilter-Bitmap:"+bitmap+", index:"+index);
				new Thread(new Runnable() {

					@Override
					public void run() {


						final BaseFilter filter = allFilterList.get(index);
						filter.setBitmap(bitmap);
						filter.retrunToBitmap(getApplicationContext(), new BaseFilter.OnReturnToBitmap() {

							@Override
							public void onComplete(Bitmap resultBitmap) {
								int currentIndex = index + 1;
								Log.d("taewan","allFilterList.size() :"+allFilterList.size()+",currentIndex:"+currentIndex);
								// The final output is passed on unrecycled, because resultBitmap
								// still needs its size and pixels.
								if(allFilterList.size()<=currentIndex){
									resultBitmap(resultBitmap);
								} else {
									bitmap.recycle();
									filter.destoryWithBitmap();
									applyFilter(resultBitmap, currentIndex);
								}
							}
						});

					}
				}).start();
			}

			private void resultBitmap(final Bitmap bitmap){
				if(bitmap==null){
					Log.d("taewan", "resultBitmap bitmap - null");
					closeProgressDialog();
					return ;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						String folderName = null;
						// The folder name is "Spring" only when that setting is on; otherwise null
						// is passed to saveBitmap.
						if(Status.getInstance().isSaveInSpring(getApplicationContext())){
							folderName = "Spring";
						}
						Log.d("taewan", "save Bitmap is:"+bitmap);
						File file = BitmapUtils.saveBitmap(getApplicationContext(), folderName,bitmap);
						// closeProgressDialog, startActivity and finish are called from this
						// worker thread; a file that could not be written ends the save here.
						closeProgressDialog();
						if(file==null) return;
						// The size text is width x height, for example "1200x1600".
						ResultActivity.setResultBitmapSize(bitmap.getWidth()+"x"+bitmap.getHeight());
						Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
						intent.putExtra("img_path", file.getAbsolutePath());
						startActivity(intent);
						bitmap.recycle();
						finish();

					}
				}).start();
			}
		}).start();
	}


	/**
	 * Hides the before/after button and shrinks the bottom bar to zero height.
	 */
	private void hideBottomNav(MyListeners.OnAnimationCompleteListener onCallBack){
		mBrforeAfterButton.setVisibility(View.GONE);
		tweenBottonNav(0, onCallBack);
	}

	/**
	 * Recenters the image, grows the bar back, and fits the scale once the bar animation ends. It
	 * then reinstalls the activity's action bar in place of the fragment's.
	 */
	private void showBottomNav(){
		mFilterImageContainer.setUseBottonNav(true);
		mFilterImageContainer.toCenter(null)
		.setDuration(200)
		.start();

		mBrforeAfterButton.setVisibility(View.VISIBLE);

		tweenBottonNav(mBottonNavHeight, new MyListeners.OnAnimationCompleteListener() {

			@Override
			public void onAnimationComplete() {
				mFilterImageContainer.fitScale(true);
			}
		});
		setCustomActionBar(mCustomActionBar);
	}

	private void tweenBottonNav(int height, MyListeners.OnAnimationCompleteListener onCallBack){
		AniViewObject targetObj = new AniViewObject(findViewById(R.id.nav_bottom));

		// Animates the wrapper's "height" property from the current value to the target over 200
		// ms.
		ObjectAnimator ani = ObjectAnimator.ofInt(targetObj,"height",targetObj.getHeight(),height);
		if(onCallBack != null) ani.addListener(onCallBack);
		ani.setDuration(200);
		ani.start();
	}

	private void addFragment(BaseFilterFragment fg){
		// At most one filter fragment stays on the back stack, so an existing one is popped before
		// the replacement.
		int len = getSupportFragmentManager().getBackStackEntryCount();
		if(len>0){
			getSupportFragmentManager().popBackStack();
		}


		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.frame_container, fg);
		ft.addToBackStack("SPRING");
		ft.commit();

		hideBottomNav(null);
	}

	private void openProgressDialog(String message){
		mProgressDialog = new SpringProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void closeProgressDialog(){
		// Expects a dialog opened by openProgressDialog and clears the reference after dismissing
		// it.
		mProgressDialog.dismiss();
		mProgressDialog = null;
	}


	/**
	 * A back press within 400 ms of the last accepted one is ignored.
	 */
	private long backKeyPressedTime = 0;
	@Override
	public void onBackPressed() {

		if(System.currentTimeMillis()>backKeyPressedTime+400){

			if(System.currentTimeMillis()>backKeyPressedTime+400) backKeyPressedTime = System.currentTimeMillis();

			int len = getSupportFragmentManager().getBackStackEntryCount();
			if(len>0){
				if(mCurrentFilterFragment!=null){
					// The fragment returns true when it is ready to close. A saved history is
					// pushed onto the undo stack, and every redo entry is destroyed and the redo
					// stack reset, because a new edit replaces the redo branch.
					if(mCurrentFilterFragment.onBackPressed()){
						FilterHistory fh = mCurrentFilterFragment.getHistory();
						if(fh!=null&&fh.isSaved()){
							mHistory.add(mCurrentFilterFragment.getHistory());
							if(mPopHistory!=null){
								for(int i=0; i<mPopHistory.size(); i++){
									mPopHistory.get(i).destoryHistory();
								}
							}
							mPopHistory = new ArrayList<FilterHistory>();
							mCustomActionBar.setUndoCount(mHistory.size());
							mCustomActionBar.setRedoCount(mPopHistory.size());
							if(mCustomActionBar.getUndoCount()>0){
								mBrforeAfterButton.setEnabled(true);
							} else {
								mBrforeAfterButton.setEnabled(false);
							}
						}
						mCurrentFilterFragment = null;
						showBottomNav();
						getSupportFragmentManager().popBackStack();
					}
				} else {
					// With no current fragment, the back stack is popped without touching history.
					showBottomNav();
					getSupportFragmentManager().popBackStack();
				}
			} else {
				// If undo entries exist, a confirmation dialog is shown first. On yes, the image
				// view is destroyed and the activity finished 180 ms after the dialog is
				// dismissed.
				if(mCustomActionBar.getUndoCount()>0){

					final AlertDialogDefault dialog = new AlertDialogDefault(this);
					dialog.noTitle();
					dialog.setMessage(getString(R.string.alert_abort_edit_message));
					dialog.setNegativeButton(getString(R.string.alert_abort_edit_no), new BaseAlertDialog.OnClickListener() {

						@Override
						public void onClick(Dialog dialog, int buttonType, View v) {
							dialog.dismiss();

						}
					});
					dialog.setPositiveButton(getString(R.string.alert_abort_edit_yes), new BaseAlertDialog.OnClickListener() {

						@Override
						public void onClick(Dialog dialog, int buttonType, View v) {
							dialog.dismiss();
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mFilterImageContainer.getImageView().destory();
									finish();
								}
							}, 180);
						}
					});
					dialog.show();
				} else {
					mFilterImageContainer.getImageView().destory();
					finish();
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the before/after button is handled, and every touch is reported as consumed.
		switch (v.getId()) {
		case R.id.button_a_b:
			switch (event.getAction()) { 
			case MotionEvent.ACTION_DOWN:
				v.setPressed(true);
				// The image toggles between the before view while pressed and the after view on
				// release.
				mFilterImageContainer.getImageView().setBeforeAfter(FilterImageView.MODE_BEFORE);
				mFilterImageContainer.toHorizantalCenter(false);
				break;

			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mFilterImageContainer.getImageView().setBeforeAfter(FilterImageView.MODE_AFTER);
				mFilterImageContainer.toHorizantalCenter(false);
				break;

			default:
				break;
			}
			return true;
		default:
			break;
		}
		return true;
	} 


}
