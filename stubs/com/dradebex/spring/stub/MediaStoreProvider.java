/*
 * Stand-in for the device's MediaStore (authority "media"), which Robolectric runs register with
 * Robolectric.setupContentProvider: the image files under external storage are its image rows
 * (_id, _data, orientation, date_modified). It keeps no mini thumbnails.
 */
package com.dradebex.spring.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
	private static final String[] IMAGE_COLUMNS = { MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION,
			MediaStore.Images.ImageColumns.DATE_MODIFIED };

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Selection and its arguments are ignored here and every image row is returned, whereas the
	 * device's MediaStore filters by them; of the sort order, only a date_modified prefix is
	 * honoured.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : IMAGE_COLUMNS);
		// Thumbnail queries get an empty cursor here, where the device's MediaStore returns its
		// stored thumbnails.
		if (uri.getPathSegments().contains("thumbnails")) {
			return cursor;
		}
		List<File> images = new ArrayList<File>();
		findImages(Environment.getExternalStorageDirectory(), images);
		Collections.sort(images);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < images.size(); i++) {
			File file = images.get(i);
			rows.add(new Object[] { (long) i + 1, file.getAbsolutePath(), orientation(file), file.lastModified() / 1000 });
		}
		if (sortOrder != null && sortOrder.startsWith(MediaStore.Images.ImageColumns.DATE_MODIFIED)) {
			final int direction = sortOrder.toUpperCase().endsWith("DESC") ? -1 : 1;
			Collections.sort(rows, new Comparator<Object[]>() {
				@Override
				public int compare(Object[] a, Object[] b) {
					return direction * ((Long) a[3]).compareTo((Long) b[3]);
				}
			});
		}
		for (Object[] row : rows) {
			Object[] values = new Object[cursor.getColumnCount()];
			for (int c = 0; c < values.length; c++) {
				int column = indexOf(cursor.getColumnName(c));
				values[c] = column < 0 ? null : row[column];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	private static int indexOf(String column) {
		for (int i = 0; i < IMAGE_COLUMNS.length; i++) {
			if (IMAGE_COLUMNS[i].equals(column)) {
				return i;
			}
		}
		return -1;
	}

	private static void findImages(File dir, List<File> images) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				findImages(file, images);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file);
			}
		}
	}

	private static int orientation(File file) {
		try {
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
