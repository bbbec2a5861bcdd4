/*
 * Adapts a list of gallery photos to a grid, using one RateHeightImageView per cell and loading
 * each photo's thumbnail with Picasso. Loading takes two steps. The thumbnail loads first, rotated
 * when it is real and passed through ThumbNailCacheTransformation otherwise. On failure, the
 * item's full path loads instead. The result of that second load is stored on the item through
 * setError.
 */
package com.dradebex.spring.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.dradebex.spring.free.R;
import com.dradebex.spring.utils.MediaGallery;
import com.dradebex.spring.widget.RateHeightImageView;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MediaGallery.GalleryItem> mArrayList;

	public GalleryPhotoAdapter(Context context, ArrayList<MediaGallery.GalleryItem> arrayList){
		setContext(context);
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size() is called on it directly.
		return mArrayList.size();
	}

	@Override
	public MediaGallery.GalleryItem getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RateHeightImageView view;

		// Layout params, ratio 1.0, center crop and a 2-pixel padding are set only on new views.
		// Recycled cells keep them from when they were first built.
		if(convertView == null) {
			view = new RateHeightImageView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

			view.setHeightRatio(1.0);
			view.setAdjustViewBounds(false);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setPadding(2, 2, 2, 2);
		}else {
			view = (RateHeightImageView)convertView;
		}

		final MediaGallery.GalleryItem item = getItem(position);

		RequestCreator rc = Picasso.with(getContext()).load(item.getThumbFile()).fit().centerCrop();
		// Declared final so the error callback can reuse it for the retry.
		final MediaGallery.ThumbNailCacheTransformation tct = new MediaGallery.ThumbNailCacheTransformation(getContext(), ""+item.getId());
		if(item.isRealThumbNail()) {
			rc.rotate(item.getRotate());
		}else {
			rc.transform(tct);
		}
		rc.into(view, new Callback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {
				// Fall back to loading the full image when the thumbnail fails
				item.setThumbFile(item.getPath());
				// Pointing the item at its full path means later binds of this photo skip the
				// thumbnail file.
				RequestCreator rc = Picasso.with(getContext()).load(item.getThumbFile()).error(R.drawable.i_load_failed).fit().centerCrop();
				if(item.isRealThumbNail()) {
					rc.rotate(item.getRotate());
				}else {
					rc.transform(tct);
				}
				rc.into(view, new Callback() {

					@Override
					public void onSuccess() {
						// setError is reached only after a first failure, so a photo whose
						// thumbnail loads at once keeps whatever error flag it already had.
						item.setError(false);
					}

					@Override
					public void onError() {
						item.setError(true);
					}
				});

			}
		});

		return view;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
