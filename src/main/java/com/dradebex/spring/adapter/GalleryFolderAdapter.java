/*
 * Adapts a list of gallery folders to a list or grid, with one row per folder showing its name,
 * its photo count and a thumbnail loaded with Picasso. getView reuses the row layout, fills the
 * texts, then requests the folder's thumbnail item. A real thumbnail is rotated by the item's
 * rotation, and any other goes through ThumbNailCacheTransformation. If that load fails, the
 * callback points the item at its full path and loads again, with a failure image as the last
 * resort.
 */
package com.dradebex.spring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.MediaGallery;
import com.dradebex.spring.widget.UIImageView;

import java.util.ArrayList;

public class GalleryFolderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MediaGallery.GalleryFolderItem> mArrayList;

	public GalleryFolderAdapter(Context context, ArrayList<MediaGallery.GalleryFolderItem> arrayList){
		setContext(context);
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list reads as an empty adapter.
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public MediaGallery.GalleryFolderItem getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View v;

		// Reuses a recycled row when one is given, but the three child views are looked up again
		// on every bind.
		if(convertView == null) {
			v = View.inflate(getContext(), R.layout.item_folder_gallery, null);
		}else {
			v = convertView;
		}

		final UIImageView img = (UIImageView) v.findViewById(R.id.image_thumb);
		TextView tv_name = (TextView) v.findViewById(R.id.text_folder_name);
		TextView tv_count = (TextView) v.findViewById(R.id.text_photo_count);
		tv_name.setText(getItem(position).getFolderName());
		// The count is the size of the folder's photo list, written as text.
		tv_count.setText(String.valueOf(getItem(position).getPhotoList().size()));
final MediaGallery.GalleryItem item = getItem(position).getThumbnailGalleryItem();
RequestCreator rc = Picasso.with(getContext()).load(item.getThumbFile()).fit().centerCrop();

// Built before the branch and declared final so the error callback can apply the same
// transformation on the retry.
final MediaGallery.ThumbNailCacheTransformation tct = new MediaGallery.ThumbNailCacheTransformation(getContext(), ""+item.getId());

if(item.isRealThumbNail()) {
	rc.rotate(item.getRotate());
}else {
	rc.transform(tct);
}
rc.into(img, new Callback() {

	@Override
	public void onSuccess() {

	}

	@Override
	public void onError() {
		// Fall back to loading the full image when the thumbnail fails
		item.setThumbFile(item.getPath());
		// setThumbFile changed the item itself, so later binds of this folder load the full path
		// from the start. The retry has no callback, so a second failure just shows i_load_failed.
		RequestCreator rc = Picasso.with(getContext()).load(item.getThumbFile()).error(R.drawable.i_load_failed).fit().centerCrop();
		if(item.isRealThumbNail()) {
			rc.rotate(item.getRotate());
		}else {
			rc.transform(tct);
		}
		rc.into(img);
	}
});

		return v;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
