/*
 * Shows one folder's photos in a grid and opens StretchActivity with the tapped photo's path in
 * the img_path extra. The photo list may arrive through setPhotoList before the view exists, and
 * onCreateView then attaches the stored adapter. Items flagged as errors do nothing when tapped.
 */
package com.dradebex.spring;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dradebex.spring.adapter.GalleryPhotoAdapter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.MediaGallery;

import java.util.ArrayList;

public class GalleryPhotoFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private GridView mGalleryGrid;
	private GalleryPhotoAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		if(getRootView() == null){
			setRootView(
			(ViewGroup)inflater.inflate(R.layout.fragment_photo_gallery, null, false));
			
			if(mGalleryGrid == null){
				mGalleryGrid = (GridView)getRootView().findViewById(R.id.grid_gallery);
			}
			
			// Attaches only if setPhotoList has already run; otherwise the grid starts empty.
			if(mAdapter != null){
				mGalleryGrid.setAdapter(mAdapter);
				mGalleryGrid.setOnItemClickListener(this);
			}
		}
		
		return getRootView();
	}
	
	public void setPhotoList(Context context, ArrayList<MediaGallery.GalleryItem> arrayList){
		mAdapter = new GalleryPhotoAdapter(context, arrayList);
		
		// Swaps in the new adapter only when the grid already shows one; a list set after a view
		// was built without an adapter is kept only in mAdapter.
		if(mGalleryGrid != null && mGalleryGrid.getAdapter() != null){
			mGalleryGrid.setAdapter(mAdapter);
			mGalleryGrid.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		MediaGallery.GalleryItem item =  mAdapter.getItem(position);
		Log.d("GalleryPhoto", "item:isError:"+item.isError());
		Log.d("GalleryPhoto", "item:img_path:"+item.getPath());		
		
		// Error items are ignored; any other item launches StretchActivity with its path.
		if(!item.isError()){
			Intent intent = new Intent(getActivity(), StretchActivity.class);
			intent.putExtra("img_path", item.getPath());
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mAdapter != null){	// resume 될때 adapter 새로고침
			mAdapter.notifyDataSetChanged();
		}
	}
}
