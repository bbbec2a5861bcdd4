/*
 * Robolectric tests of the gallery flow. They cover the main screen's gallery button and its
 * push-message dialog, the folder list built from the media store, and the photo grid of one
 * folder. They also cover the hand-off to the stretch editor, back navigation, and how
 * MediaGallery names folders. Before each test MediaStoreProvider is registered under the media
 * authority, so photos written under external storage appear as image rows. One test swaps in
 * PathsProvider to feed exact paths instead.
 */
package com.dradebex.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradebex.spring.free.R;
import com.dradebex.spring.stub.MediaStoreProvider;
import com.dradebex.spring.utils.MediaGallery;
import com.dradebex.spring.widget.RateHeightImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * Runs before each test so media queries reach the stub, which lists the image files under
	 * external storage at query time.
	 */
	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	@Test
	public void launchOpensGalleryAndShowsPushMessage() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_gallery).performClick();
		assertEquals(GalleryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A plain launch carries no message, so no dialog may appear.
		assertNull(ShadowDialog.getLatestDialog());

		// The msg extra is the one a push notification puts on the intent that opens MainActivity;
		// launching with it must show a dialog holding the text.
		Intent push = new Intent(main, MainActivity.class).putExtra("msg", "New filters are here");
		Robolectric.buildActivity(MainActivity.class, push).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Ui.texts(dialog.getWindow().getDecorView()).contains("New filters are here"));
	}

	@Test
	public void foldersThenGridThenEditor() throws Exception {
		// Three photos a minute apart: a.jpg newest, then b.jpg, then c.jpg; DCIM/Camera and
		// DCIM/camera differ only in case.
		File newest = Ui.photo("DCIM/Camera/a.jpg", 60, 80);
		Ui.photo("Pictures/b.jpg", 60, 80).setLastModified(newest.lastModified() - 60000);
		Ui.photo("DCIM/camera/c.jpg", 60, 80).setLastModified(newest.lastModified() - 120000);

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Lets folder loading finish on its own threads while the main looper and its clock keep
		// running.
		Ui.settle(100);
		ListView folders = (ListView) gallery.findViewById(R.id.list_gallery_folder);
		// Expected texts: the All entry with 3 photos, Camera with 2 (both camera directories
		// counted together), Pictures with 1, then the action bar title.
		assertEquals(Arrays.asList("All", "3", "Camera", "2", "Pictures", "1", "gallery"),
				Ui.texts(gallery.getWindow().getDecorView()));

		// Position 0 is the All entry, so position 1 opens the Camera folder.
		folders.performItemClick(folders.getChildAt(1), 1, 0);
		Ui.settle(300);
		GridView grid = (GridView) gallery.findViewById(R.id.grid_gallery);
		assertEquals(2, grid.getAdapter().getCount());
		// The folder name is shown lower-case in the bar title.
		assertEquals("camera", ((TextView) Ui.bar(gallery).findViewById(R.id.tv_title)).getText().toString());
		RateHeightImageView cell = (RateHeightImageView) grid.getChildAt(0);
		assertTrue(cell.getWidth() > 0);
		// Grid cells come out square once laid out.
		assertEquals(cell.getWidth(), cell.getHeight());

		grid.performItemClick(cell, 0, 0);
		Intent editor = shadowOf(gallery).getNextStartedActivity();
		assertEquals(StretchActivity.class.getName(), editor.getComponent().getClassName());
		// The first cell is the newest photo, and its absolute path reaches the editor as
		// img_path.
		assertEquals(newest.getAbsolutePath(), editor.getStringExtra("img_path"));

		// The first back press returns from the grid to the folder list without finishing; only
		// the second one finishes the activity.
		Ui.bar(gallery).findViewById(R.id.button_back).performClick();
		Ui.settle(300);
		assertEquals("gallery", ((TextView) Ui.bar(gallery).findViewById(R.id.tv_title)).getText().toString());
		assertTrue(folders.isShown());
		assertFalse(gallery.isFinishing());
		Ui.bar(gallery).findViewById(R.id.button_back).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void folderNamesComeFromTheParentDirectory() throws Exception {
		// Expected grouping: a.jpg and b.jpg share a parent named camera in either case; c.jpg,
		// directly under /DCIM, and the bare d.jpg fall under Unidentified; e.jpg goes under Zoo.
		// The all-photos entry takes the given title with its first letter capitalised.
		PathsProvider.paths = new String[] { "/storage/0/DCIM/Camera/a.jpg", "/storage/0/Download/camera/b.jpg",
				"/DCIM/c.jpg", "d.jpg", "/storage/0/x/Zoo/e.jpg" };
		// Registering again under media replaces the default stub for the rest of this test.
		Robolectric.setupContentProvider(PathsProvider.class, "media");
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		List<String> names = new ArrayList<String>();
		for (MediaGallery.GalleryFolderItem folder : MediaGallery.getGalleryFolders(activity, "every photo")) {
			names.add(folder.getFolderName() + "=" + folder.getPhotoList().size());
		}
		assertEquals(Arrays.asList("Every photo=5", "Camera=2", "Unidentified=2", "Zoo=1"), names);

		PathsProvider.paths = new String[0];
		// With no images the result is null rather than an empty list, even with a null title.
		assertNull(MediaGallery.getGalleryFolders(activity, null));
	}

	/** A MediaStore whose images are the given paths, newest first. */
	public static class PathsProvider extends MediaStoreProvider {
		/**
		 * Static so the test can set it without a handle on the instance Robolectric creates; it
		 * is read anew on every query.
		 */
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Ignores uri, projection, selection and sort order: rows come in array order with ids
			// from 1, orientation 0 and no date column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns._ID,
					MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION });
			for (int i = 0; i < paths.length; i++) {
				cursor.addRow(new Object[] { i + 1, paths[i], 0 });
			}
			return cursor;
		}
	}
}
