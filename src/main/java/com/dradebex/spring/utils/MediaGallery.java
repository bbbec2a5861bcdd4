/*
 * Reads every image row from the device's external MediaStore, newest first, and groups the rows
 * into buckets named after each image's parent directory. getGalleryFolders calls getGalleryItems,
 * then files each GalleryItem under its directory name. It returns a list whose first entry is an
 * all-photos bucket, followed by the other buckets in sorted name order. Both entry points store
 * the Activity in the static mActivity, which GalleryItem.getThumbFile later uses for its lookups,
 * so a folder scan must run before any thumbnail is requested. ThumbNailCacheTransformation writes
 * loaded bitmaps into the "thumbnails" file cache that getThumbFile falls back to.
 */
package com.dradebex.spring.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MediaGallery {
	/**
	 * Column 1 of this projection is DATA, the thumbnail file path that getThumbFile reads by
	 * index.
	 */
	private static final String[] THUMB_PROJECTION = { MediaStore.Images.Thumbnails.IMAGE_ID,
			MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.KIND };

	/**
	 * getGalleryItems reads ID, DATA and ORIENTATION by name; DATE_MODIFIED is fetched, but only
	 * the query's sort order relies on that column.
	 */
	private static final String[] PHOTO_PROJECTION = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.ORIENTATION,
			MediaStore.Images.ImageColumns.DATE_MODIFIED };

	/**
	 * Shared by every GalleryItem for content-resolver and cache lookups, and overwritten by each
	 * call to getGalleryFolders or getGalleryItems.
	 */
	private static Activity mActivity;

	
	public static ArrayList<GalleryFolderItem> getGalleryFolders(Activity ac, String folder_all) {
		mActivity = ac;
		if (folder_all == null) folder_all = "All forder";
		ArrayList<GalleryFolderItem> mFolderItems = new ArrayList<GalleryFolderItem>();
		HashMap<String,GalleryFolderItem> folderLists = new HashMap<String, MediaGallery.GalleryFolderItem>();
		
		ArrayList<MediaGallery.GalleryItem> allInfos = getGalleryItems(ac);
		
		
		// No images, or a failed query, yields null rather than a list holding an empty all-photos
		// bucket, so callers must check for null.
		if (allInfos == null)
			return null;
		int mFolderLen = allInfos.size();
		
		folder_all = StringUtils.FirstUpperCase(folder_all);
		// The all-photos bucket holds the same list object as allInfos, not a copy. It is added
		// before the sorted buckets, so it always sits at index 0.
		GalleryFolderItem item_folder_0 =  new GalleryFolderItem(folder_all,allInfos);
		
		mFolderItems.add(item_folder_0);
		
		for (int i = 0; i < mFolderLen; i++) {
			
			GalleryFolderItem mFolder;
			GalleryItem tiem = allInfos.get(i);
			
			String tmpPath = tiem.getPath();
			
			// Takes the segment between the last two slashes. For
			// /storage/emulated/0/DCIM/Camera/a.jpg, lastSlash points at the slash before a.jpg
			// and firstSlash at the slash before Camera, giving Camera.
			int lastSlash = tmpPath.lastIndexOf("/");
			
			// A path with no slash, or only a leading one, has no parent name; setting -1 makes
			// the next lastIndexOf also return -1.
			if (lastSlash <= 0) lastSlash = -1;
			
			int firstSlash = tmpPath.lastIndexOf("/", lastSlash - 1);
			
			// A match at index 0 counts as missing too, so a file directly under a top-level
			// directory, such as /DCIM/a.jpg, lands in the Unidentified bucket.
			if (firstSlash <= 0) firstSlash = -1;
			
			String folderName = "unidentified";
			if (lastSlash != -1 && firstSlash != -1) {
				folderName = tmpPath.substring(firstSlash + 1, lastSlash);
			}
			// Normalizing case merges directories that differ only in case; for example, camera
			// and CAMERA both map to Camera.
			folderName = StringUtils.FirstUpperCase(folderName);
			
			if (folderLists.containsKey(folderName)) {
				mFolder = folderLists.get(folderName);
			} else {
				mFolder = new GalleryFolderItem(folderName);
				folderLists.put(folderName, mFolder);
			}
			
			// Items arrive newest first, so each bucket stays in descending date order and its
			// first item is its newest.
			mFolder.addPhotoList(tiem);
			
		}
		
		String [] keys = new String[folderLists.size()];
		
		int i = 0;
		for (Map.Entry<String, GalleryFolderItem> entry : folderLists.entrySet()) {
			keys[i] = entry.getKey();
			i++;
		}
		
		// HashMap iteration order is unspecified, so the keys are sorted to give a stable
		// alphabetical bucket order.
		Arrays.sort(keys);
		
		for (int k = 0; k<keys.length; k++) {
			mFolderItems.add(folderLists.get(keys[k]));
		}
		
		return mFolderItems;
	}
	
	private static ArrayList<GalleryItem> getGalleryItems(Activity ac) {
		mActivity = ac;
		ArrayList<GalleryItem> mGalleryItems = new ArrayList<GalleryItem>();
		
		// Rows are sorted newest first by modification time. A null cursor or an empty result
		// skips the loop and leads to a null return.
		Cursor imageCursor = mActivity.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				PHOTO_PROJECTION, null, null, "date_modified DESC");
		
		if (imageCursor != null && imageCursor.moveToFirst()) {
			int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
			int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			int thumbOrientation = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
			
			do {
				Long thumbsID = imageCursor.getLong(thumbsIDCol);
				String thumbsData = imageCursor.getString(thumbsDataCol);
				int imgOrientation = imageCursor.getInt(thumbOrientation);
				
				if (thumbsID != null)
					mGalleryItems.add(new GalleryItem(thumbsID,thumbsData,imgOrientation));
				
			} while (imageCursor.moveToNext());
			imageCursor.close();
		} else if (imageCursor != null) {
			imageCursor.close();
		}
		if (mGalleryItems.size() == 0)
			return null;
		else
			return mGalleryItems;
	}
	
	
	
	/**
	 * A named bucket of GalleryItems, kept in the order they were added.
	 */
	public static class GalleryFolderItem {

		private Long mId;
		private String mFolderName;
		private ArrayList<GalleryItem> mPhotoList;
		
		public GalleryFolderItem(String folderName, ArrayList<GalleryItem> list) {
			setFolderName(folderName);
			mPhotoList = list;
		}
		
		public GalleryFolderItem(String folderName) {
			setFolderName(folderName);
			mPhotoList = new ArrayList<GalleryItem>();
		}
		
		public Long getId() {
			return mId;
		}

		public void setId(Long id) {
			mId = id;
		}

		public String getFolderName() {
			return mFolderName;
		}

		public void setFolderName(String mFolderName) {
			this.mFolderName = mFolderName;
		}
		
		public ArrayList<GalleryItem> getPhotoList() {
			return mPhotoList;
		}

		
		public void addPhotoList(GalleryItem item) {
			mPhotoList.add(item);
		}
		
		/**
		 * Returns the first item as the cover image, or null when the bucket is empty. For buckets
		 * built by getGalleryFolders, the first item is the newest.
		 */
		public GalleryItem getThumbnailGalleryItem() {
			if (mPhotoList.size() > 0) {
				return mPhotoList.get(0);
			} else {
				return null;
			}
		}

	}

	/**
	 * One MediaStore image: its row id, file path and orientation, plus a thumbnail file that is
	 * resolved lazily.
	 */
	public static class GalleryItem {
		private Long mId = null; // image column
		private String mPath; // image column
		private File mFile; // thumb column
		/**
		 * Orientation in degrees, as read from the MediaStore ORIENTATION column.
		 */
		private int mRotate;
		/**
		 * Set by getThumbFile: true when a system mini thumbnail was found, false when the cached
		 * file or the original image is used instead.
		 */
		private boolean mIsRealThumbNail = false;
		private boolean mIsError = false;

		public GalleryItem() {
		}

		public GalleryItem(Long id, String path, int rotate) {
			setId(id);
			setPath(path);
			setRotate(rotate);
		}
	
		public Long getId() {
			return mId;
		}

		public void setId(Long id) {
			mId = id;
		}
		
		public String getPath() {
			return mPath;
		}

		public void setPath(String path) {
			mPath = path;
		}

		/**
		 * Resolved once and memoized in mFile; later calls return it without querying. Needs
		 * mActivity set by an earlier folder scan. Lookup order: the system mini thumbnail for
		 * this id, then the cached file named after the id, then the original image path.
		 */
		public File getThumbFile() {
			if (mFile == null) {
				Cursor mCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(
						mActivity.getContentResolver(), getId(),
						MediaStore.Images.Thumbnails.MINI_KIND, THUMB_PROJECTION);

				if (mCursor != null && mCursor.moveToFirst()) {
					setThumbFile(mCursor.getString(1));
					setRealThumbNail(true);
					mCursor.close();
				} else {
					if (mCursor != null) {
						mCursor.close();
					}
					// fall back to the cached thumbnail, or the original image
					File cacheFile = BitmapUtils.getFileCache(mActivity, "thumbnails",""+ getId());
					if (cacheFile == null) {
						setThumbFile(getPath());
					} else {
						setThumbFile(cacheFile);
					}
					setRealThumbNail(false);
				}
			}

			return mFile;
		}

		public void setThumbFile(String path) {
			mFile = new File(path);
		}

		public void setThumbFile(File file) {
			mFile = file;
		}

		public int getRotate() {
			return mRotate;
		}

		public void setRotate(int mRotate) {
			this.mRotate = mRotate;
		}

		public boolean isRealThumbNail() {
			return mIsRealThumbNail;
		}

		public void setRealThumbNail(boolean mIsRealThumbNail) {
			this.mIsRealThumbNail = mIsRealThumbNail;
		}

		public boolean isError() {
			return mIsError;
		}

		public void setError(boolean mIsError) {
			this.mIsError = mIsError;
		}
	}

	public interface OnLoadedThumbNailListener {
		public void onLoaded(File file);
	}
	
	/**
	 * A Picasso transformation that passes the bitmap through unchanged. As a side effect, it
	 * saves the bitmap into the thumbnails file cache under mImageName at quality 70, the first
	 * time that name is seen.
	 */
	public static class ThumbNailCacheTransformation implements Transformation {
		private String mImageName = "";
		private Context mContext = null;
		public ThumbNailCacheTransformation(Context c,String file_name) {
			mContext = c;
			mImageName = file_name;
		}

	    /**
	     * Picasso folds this key into its memory-cache key; because it is constant, the key does
	     * not vary with mImageName.
	     */
	    @Override public String key() { return "cache"; }

	    @Override public Bitmap transform(Bitmap source) {
	    	if (BitmapUtils.getFileCache(mContext, "thumbnails", getImageName()) == null) {
	    		Log.d(MyConfig.TAG,"new Thumbnails");
	    		BitmapUtils.BitmapSaveToFileCache(mContext, "thumbnails", getImageName(), source, 70);
	    	} else {
	    		Log.d(MyConfig.TAG,"created Thumbnails");
	    	}
	    	// Returning the same instance tells Picasso no new bitmap was created, so source must
	    	// not be recycled here.
	    	return source;
	    }

		public String getImageName() {
			return mImageName;
		}

		public void setImageName(String imageName) {
			this.mImageName = imageName;
		}
	}
	

}
