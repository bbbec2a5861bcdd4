/*
 * Shows the folders returned by MediaGallery, which is given the galler_folder_all string, in a
 * ListView. The tapped folder is passed to the registered OnFolderClickListener, and the list is
 * redrawn on each resume.
 */
package com.dradebex.spring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradebex.spring.adapter.GalleryFolderAdapter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.MediaGallery;

public class GalleryFolderFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	ListView mGalleryList;
	
	GalleryFolderAdapter mAdapter;
	private OnFolderClickListener mListenr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Once a root view is stored, later calls reuse it, so the folder list is queried and the
		// adapter is built a single time.
		if(getRootView() == null){
			setRootView(
				(ViewGroup)inflater.inflate(R.layout.fragment_folder_gallery, null, false));
				String folderAll = getActivity().getString(R.string.galler_folder_all);
				mAdapter = new GalleryFolderAdapter(getActivity(),
						MediaGallery.getGalleryFolders(getActivity(), folderAll));
				mGalleryList = 
						(ListView)getRootView().findViewById(R.id.list_gallery_folder);
				mGalleryList.setAdapter(mAdapter);
				mGalleryList.setOnItemClickListener(this);
		}
		
		return getRootView();
	}
	
	public interface OnFolderClickListener{
		public void onClick(MediaGallery.GalleryFolderItem folderItem);
	}
	
	public void setOnFolderClickListener(OnFolderClickListener listener){
		mListenr = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long l_position) {
		
		// Taps are dropped when no listener is set.
		if(mListenr != null){
			mListenr.onClick(mAdapter.getItem(position));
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
