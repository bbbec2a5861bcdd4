/*
 * Robolectric tests that drive the photo editor, StretchActivity, as a user would. Each test opens
 * it on DCIM/Camera/a.jpg, created with sizes 300 and 400, and waits for the photo to load. It
 * then clicks editor and action-bar buttons, moves seek bars and sends touches, checking bitmap
 * and view sizes, the bar title, undo and redo counts, saved files, dialogs and tutorials.
 * Graphics run in native mode, so bitmaps are real decoded pixels. Threads whose class names
 * contain "$GL" are tracked to check that a face-warp filter ends its thread.
 */
package com.dradebex.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradebex.spring.common.Status;
import com.dradebex.spring.filters.FilterImageView;
import com.dradebex.spring.filters.SmallFaceFilter;
import com.dradebex.spring.free.R;
import com.dradebex.spring.tutorial.DietEditTutorial;
import com.dradebex.spring.tutorial.DietTutorial;
import com.dradebex.spring.tutorial.StretchEditTutorial;
import com.dradebex.spring.tutorial.StretchTutorial;
import com.dradebex.spring.widget.FaceSelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
	private File mPhoto;
	private StretchActivity mEditor;
	private FilterImageView mImage;
	/**
	 * Threads of that kind already alive before this test. warpThreads leaves them out, so only
	 * threads this test started count.
	 */
	private Set<Thread> mOtherWarpThreads = new HashSet<Thread>();

	@Before
	public void openEditor() throws Exception {
		// The snapshot is taken before the editor opens, so threads started by this test are never
		// in it.
		mOtherWarpThreads = warpThreads();
		open(Ui.photo("DCIM/Camera/a.jpg", 300, 400));
	}

	/** Starts the editor on the photo, as the gallery does. */
	private void open(File photo) {
		mPhoto = photo;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StretchActivity.class)
				.putExtra("img_path", mPhoto.getAbsolutePath());
		// setup() takes the activity through create, start, resume and visible, so its views are
		// attached when the test begins.
		mEditor = Robolectric.buildActivity(StretchActivity.class, intent).setup().get();
		mImage = ((FilterImageContainer) mEditor.findViewById(R.id.container_filter_image)).getImageView();
	}

	@Test
	public void photoLoadsFittedWhileLoadingDialogShows() throws Exception {
		// Checked right after setup, before any wait, while the loading dialog is still showing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(Ui.texts(loading.getWindow().getDecorView()).contains("Loading…"));
		assertTrue(Ui.settleUntil(() -> !loading.isShowing()));
		int[] max = ((FilterImageContainer) mEditor.findViewById(R.id.container_filter_image)).getMaxSize();
		Bitmap shown = mImage.getImageBitmap();
		// The 300x400 photo is fitted by its height: it fills the box height, and its width is 3/4
		// of that. For example, a box 800 high gives 600 wide. The 1 px delta allows for rounding.
		assertEquals(max[1], shown.getHeight(), 1);
		assertEquals(max[1] * 3 / 4, shown.getWidth(), 1);
		assertEquals(shown.getHeight(), mImage.getLayoutParams().height);
	}

	@Test
	public void springStretchesTheBandByATenthAndAddsAnUndoStep() throws Exception {
		int height = loaded().getHeight();
		stretch100();
		assertEquals("100%", title());
		int grown = mImage.getLayoutParams().height - height;
		// At 100% the view grows by height / 20, so 800 grows by 40, within 3 px.
		assertEquals(height / 20f, grown, 3);

		// The first done bakes the stretch into the bitmap and returns the title to "spring".
		// saveFilter then keeps it as undo step 1.
		clickBar(R.id.button_done);
		assertEquals(height + grown, mImage.getImageBitmap().getHeight());
		assertEquals("spring", title());
		saveFilter();
		assertEquals("1", undoButton().getText().toString());
		assertTrue(mEditor.findViewById(R.id.button_a_b).isEnabled());
		assertTrue(mEditor.findViewById(R.id.button_filter_diet).isShown());
	}

	@Test
	public void slimNarrowsWithTheFaceOffAndOn() throws Exception {
		int width = loaded().getWidth();
		openFilter(R.id.button_filter_diet);
		ViewGroup root = (ViewGroup) mEditor.findViewById(R.id.button_diet).getParent();
		FaceSelector face = findFaceSelector(root);
		int[] start = face.getPosition();
		Ui.touch(root, MotionEvent.ACTION_DOWN, start[0], start[1]);
		// A move 1000 px to the right overshoots, so x is clamped to the limit area's right edge
		// while the 5 px move in y is kept.
		Ui.touch(root, MotionEvent.ACTION_MOVE, start[0] + 1000, start[1] + 5);
		Ui.touch(root, MotionEvent.ACTION_UP, start[0] + 1000, start[1] + 5);
		assertEquals(face.getLimitArea().right, face.getPosition()[0]);
		assertEquals(start[1] + 5, face.getPosition()[1]);

		// With the face selector hidden, a 100% slim narrows the whole width by 0.6/9: 600 becomes
		// 560, within 3 px.
		click(R.id.button_face_on_off);
		assertEquals(View.GONE, face.getVisibility());
		slim100();
		int narrower = mImage.getImageBitmap().getWidth();
		assertEquals(width - width * 0.6f / 9, narrower, 3);

		click(R.id.button_face_on_off);
		assertEquals(View.VISIBLE, face.getVisibility());
		// With the face back on, the same 100% slim takes 0.6/9 of the already narrowed width, so
		// it works on the first result.
		slim100();
		assertEquals(narrower - narrower * 0.6f / 9, mImage.getImageBitmap().getWidth(), 3);
		saveFilter();
		assertEquals("1", undoButton().getText().toString());
		// After the filter is kept, its warp thread must end.
		assertTrue(Ui.settleUntil(() -> !warpThreadRunning()));
	}

	@Test
	public void smallFaceAddsAnUndoStepAndEndsItsWarpThread() throws Exception {
		Bitmap before = loaded();
		openFilter(R.id.button_filter_face);
		click(R.id.button_small_face);
		((SeekBar) mEditor.findViewById(R.id.seekbar_face)).setProgress(100);
		assertEquals("100%", title());
		// Moving the face slider must have started a warp thread, and it is still alive while
		// editing.
		assertTrue(warpThreadRunning());
		clickBar(R.id.button_done);
		// The result arrives asynchronously and keeps the same width, so the test waits for a
		// different bitmap object rather than a size change.
		assertTrue(Ui.settleUntil(() -> mImage.getImageBitmap() != before));
		assertEquals(before.getWidth(), mImage.getImageBitmap().getWidth());
		saveFilter();
		assertEquals("1", undoButton().getText().toString());
		assertTrue(Ui.settleUntil(() -> !warpThreadRunning()));
	}

	/** Touch-and-release in a second session keeps the 0% the sliders show, not the first session's. */
	@Test
	public void smallFaceSecondSessionStartsAtZero() throws Exception {
		loaded();
		openFilter(R.id.button_filter_face);
		click(R.id.button_small_face);
		((SeekBar) mEditor.findViewById(R.id.seekbar_face)).setProgress(100);
		// Cancel drops the 100% session, and the next session must start at 0%.
		clickBar(R.id.button_cancel);
		click(R.id.button_small_face);
		assertEquals("0%", title());
		// A tap and release on the image with no slider move must keep 0% and not bring back the
		// earlier 100%.
		Ui.touch(mImage, MotionEvent.ACTION_DOWN, 5, 5);
		Ui.touch(mImage, MotionEvent.ACTION_UP, 5, 5);
		clickBar(R.id.button_done);
		BaseFilterFragment fragment = (BaseFilterFragment) mEditor.getSupportFragmentManager()
				.findFragmentById(R.id.frame_container);
		// The kept step is read from the fragment's history, and its power must be exactly 0.
		assertEquals(0f, ((SmallFaceFilter) fragment.getHistory().getHistory().get(0)).getFacePower(), 0);
		assertTrue(Ui.settleUntil(() -> !warpThreadRunning()));
	}

	@Test
	public void undoAndRedoSwapTheBitmapsAndCounts() throws Exception {
		int height = loaded().getHeight();
		stretch100();
		clickBar(R.id.button_done);
		int stretched = mImage.getImageBitmap().getHeight();
		saveFilter();

		// After undo the height is restored and the undo button shows its "(Undo)" label instead
		// of a count. Redo shows 1, and undo, before/after and save are disabled.
		clickBar(R.id.button_undo);
		assertEquals(height, mImage.getImageBitmap().getHeight());
		assertEquals("(Undo)", Ui.texts(undoButton()).get(0));
		assertEquals("1", ((TextView) Ui.bar(mEditor).findViewById(R.id.button_redo)).getText().toString());
		assertFalse(undoButton().isEnabled());
		assertFalse(mEditor.findViewById(R.id.button_a_b).isEnabled());
		assertFalse(Ui.bar(mEditor).findViewById(R.id.button_save).isEnabled());

		clickBar(R.id.button_redo);
		assertEquals(stretched, mImage.getImageBitmap().getHeight());
		assertEquals("1", undoButton().getText().toString());
		assertEquals("(Redo)", Ui.texts(Ui.bar(mEditor).findViewById(R.id.button_redo)).get(0));
		assertTrue(mEditor.findViewById(R.id.button_a_b).isEnabled());

		// Holding before/after shows the pre-edit height, and releasing it restores the stretched
		// height.
		Ui.touch(mEditor.findViewById(R.id.button_a_b), MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(height, mImage.getLayoutParams().height);
		Ui.touch(mEditor.findViewById(R.id.button_a_b), MotionEvent.ACTION_UP, 1, 1);
		assertEquals(stretched, mImage.getLayoutParams().height);
	}

	@Test
	public void saveReplaysTheStepsOnTheFullPhotoIntoSpring() throws Exception {
		loaded();
		springStep();
		clickBar(R.id.button_save);
		// The save finishes in the background, then the editor finishes and starts ResultActivity
		// with the file path.
		assertTrue(Ui.settleUntil(() -> mEditor.isFinishing()));

		Intent result = shadowOf(mEditor).getNextStartedActivity();
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		File saved = new File(result.getStringExtra("img_path"));
		// SAVE_IN_SPRING defaults to true, so the file lands in the external "Spring" folder.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Spring"), saved.getParentFile());
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		// The step is replayed on the full 300x400 photo: 400 + 400 / 20 = 420 high, within 3 px,
		// and still 300 wide.
		assertEquals(300, bitmap.getWidth());
		assertEquals(420, bitmap.getHeight(), 3);

		ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
		// The result screen shows the size as width "x" height.
		assertTrue(Ui.texts(screen.getWindow().getDecorView()).contains("300x" + bitmap.getHeight()));
		Ui.bar(screen).findViewById(R.id.button_back).performClick();
		assertTrue(screen.isFinishing());
	}

	/** A folder that can't be written, then a photo that is gone: each save ends and the editor stays. */
	@Test
	public void failedSavesCloseTheirDialogAndKeepTheEditor() throws Exception {
		loaded();
		springStep();
		while (shadowOf(mEditor).getNextStartedActivity() != null);
		// A plain file named Spring stands where the folder would go, so the first save fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Spring").createNewFile());
		clickBar(R.id.button_save);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(Ui.settleUntil(() -> !saving.isShowing()));

		// With the photo deleted, the second save fails while reading it. Each save shows its own
		// dialog.
		assertTrue(mPhoto.delete());
		clickBar(R.id.button_save);
		Dialog savingAgain = ShadowDialog.getLatestDialog();
		assertTrue(savingAgain != saving);
		assertTrue(Ui.settleUntil(() -> !savingAgain.isShowing()));
		assertFalse(mEditor.isFinishing());
		assertEquals(null, shadowOf(mEditor).getNextStartedActivity());
	}

	@Test
	public void lowBitmapSaveKeepsTheScreenBitmapInCamera() throws Exception {
		// commit() writes before the photo loads, so the editor sees low bitmap on and Spring off.
		PreferenceManager.getDefaultSharedPreferences(mEditor).edit().putBoolean(Status.USE_LOW_BITMAP, true)
				.putBoolean(Status.SAVE_IN_SPRING, false).commit();
		loaded();
		springStep();
		int width = mImage.getImageBitmap().getWidth();
		int height = mImage.getImageBitmap().getHeight();
		clickBar(R.id.button_save);
		assertTrue(Ui.settleUntil(() -> mEditor.isFinishing()));

		File saved = new File(shadowOf(mEditor).getNextStartedActivity().getStringExtra("img_path"));
		// With Spring off the file goes to DCIM/Camera, and low bitmap saves the on-screen bitmap
		// at its exact size.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
				saved.getParentFile());
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	/** A photo as wide as the box loads unscaled; leaving a filter unchanged must not free it. */
	@Test
	public void beforeShowsThePhotoAfterAFilterWasLeftUnchanged() throws Exception {
		loaded();
		int[] max = ((FilterImageContainer) mEditor.findViewById(R.id.container_filter_image)).getMaxSize();
		// A second editor in the same test, on a photo exactly the box width and half its height,
		// so it loads unscaled.
		open(Ui.photo("DCIM/Camera/wide.jpg", max[0], max[1] / 2));
		loaded();
		openFilter(R.id.button_filter_spring);
		// Back leaves the spring filter with no change made, before a real step follows.
		mEditor.onBackPressed();
		Ui.settle(300);
		springStep();

		Ui.touch(mEditor.findViewById(R.id.button_a_b), MotionEvent.ACTION_DOWN, 1, 1);
		Bitmap before = ((BitmapDrawable) mImage.getDrawable()).getBitmap();
		// The before bitmap must still be usable and full width after the unchanged filter was
		// left.
		assertFalse(before.isRecycled());
		assertEquals(max[0], before.getWidth());
	}

	@Test
	public void leavingWithoutEditsFinishes() throws Exception {
		loaded();
		// With no edits, back finishes at once without asking.
		mEditor.onBackPressed();
		assertTrue(mEditor.isFinishing());
	}

	@Test
	public void leavingAfterAnEditAsksAndNoStays() throws Exception {
		loaded();
		springStep();

		Thread.sleep(450);
		mEditor.onBackPressed();
		Dialog question = ShadowDialog.getLatestDialog();
		assertTrue(Ui.texts(question.getWindow().getDecorView()).contains(mEditor.getString(R.string.alert_abort_edit_message)));
		// The negative button keeps the editor open. Later, the positive button on a fresh
		// question finishes it.
		question.findViewById(R.id.button_negative).performClick();
		Ui.settle(300);
		assertFalse(question.isShowing());
		assertFalse(mEditor.isFinishing());

		Thread.sleep(450);
		mEditor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		Ui.settle(300);
		assertTrue(mEditor.isFinishing());
	}

	@Test
	public void springTutorialsShowOnceWithMarksAtTheLines() throws Exception {
		Intent tutorial = tutorialsShownOnce(R.id.button_filter_spring, R.id.button_strecth, StretchTutorial.class,
				StretchEditTutorial.class);
		StretchTutorial screen = Robolectric.buildActivity(StretchTutorial.class, tutorial).setup().get();
		int[] hip = tutorial.getIntArrayExtra(StretchTutorial.POSITION_HIP);
		ViewGroup.MarginLayoutParams mark = (ViewGroup.MarginLayoutParams) screen.findViewById(R.id.tutorial_hip).getLayoutParams();
		// The hip mark is placed by its right and top margins from the POSITION_HIP pair. The
		// shoulder must be above the hip and the ankle below it.
		assertEquals(hip[0], mark.rightMargin);
		assertEquals(hip[1], mark.topMargin);
		assertTrue(tutorial.getIntArrayExtra(StretchTutorial.POSITION_SHOULDER)[1] < hip[1]);
		assertTrue(tutorial.getIntArrayExtra(StretchTutorial.POSITION_ANKLE)[1] > hip[1]);
		tapThrough(screen);
	}

	@Test
	public void slimTutorialsShowOnceWithMarksAtTheLines() throws Exception {
		Intent tutorial = tutorialsShownOnce(R.id.button_filter_diet, R.id.button_diet, DietTutorial.class,
				DietEditTutorial.class);
		DietTutorial screen = Robolectric.buildActivity(DietTutorial.class, tutorial).setup().get();
		int[] left = tutorial.getIntArrayExtra(DietTutorial.POSITION_LEFT);
		ViewGroup.MarginLayoutParams mark = (ViewGroup.MarginLayoutParams) screen.findViewById(R.id.tutorial_left).getLayoutParams();
		// The left mark is placed by its left and top margins, and the right mark must sit further
		// right.
		assertEquals(left[0], mark.leftMargin);
		assertEquals(left[1], mark.topMargin);
		assertTrue(tutorial.getIntArrayExtra(DietTutorial.POSITION_RIGHT)[0] > left[0]);
		tapThrough(screen);
	}

	/**
	 * Opens the filter and its edit mode twice: each tutorial starts the first time only. Returns
	 * the filter's tutorial intent.
	 */
	private Intent tutorialsShownOnce(int filterButton, int editButton, Class<?> tutorial, Class<?> editTutorial)
			throws Exception {
		loaded();
		openFilter(filterButton);
		// The first filter open starts the filter's tutorial, and the first edit mode starts the
		// edit tutorial.
		Intent intent = shadowOf(mEditor).getNextStartedActivity();
		assertEquals(tutorial.getName(), intent.getComponent().getClassName());
		click(editButton);
		assertEquals(editTutorial.getName(), shadowOf(mEditor).getNextStartedActivity().getComponent().getClassName());
		// Cancel leaves edit mode and back leaves the filter, so both are reopened from the start.
		clickBar(R.id.button_cancel);
		clickBar(R.id.button_back);
		Ui.settle(300);
		openFilter(filterButton);
		click(editButton);
		// On the second round no tutorial starts.
		assertEquals(null, shadowOf(mEditor).getNextStartedActivity());
		return intent;
	}

	/** The first tap shows step 2; a tap on step 2 reaches it (a clickable step 2 is pressed) and closes the tutorial. */
	private static void tapThrough(android.app.Activity tutorial) throws Exception {
		assertTrue(tutorial.findViewById(R.id.step1).isShown());
		assertFalse(tutorial.findViewById(R.id.step2).isShown());
		// The first tap at (50, 50) only switches from step 1 to step 2. The tutorial stays open.
		tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		assertFalse(tutorial.findViewById(R.id.step1).isShown());
		assertTrue(tutorial.findViewById(R.id.step2).isShown());
		assertFalse(tutorial.isFinishing());
		Ui.settle(100);
		View step2 = tutorial.findViewById(R.id.step2);
		int[] at = new int[2];
		step2.getLocationInWindow(at);
		// Aims at the vertical centre of step 2 as placed in the window, so the touch lands on it.
		float y = at[1] + step2.getHeight() / 2;
		tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Pressed matches clickable, which shows the touch reached step 2.
		assertEquals(step2.isClickable(), step2.isPressed());
		tutorial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, y, 0));
		Ui.settle(100);
		assertTrue(tutorial.isFinishing());
	}

	private Bitmap loaded() throws Exception {
		// The photo counts as loaded once the image has a bitmap and the latest dialog, the
		// loading one, is closed.
		assertTrue(Ui.settleUntil(() -> mImage.getImageBitmap() != null && !ShadowDialog.getLatestDialog().isShowing()));
		return mImage.getImageBitmap();
	}

	private void openFilter(int button) throws Exception {
		click(button);
		Ui.settle(600);
	}

	/** Opens the spring filter and drags its bar to the top. */
	private void stretch100() throws Exception {
		openFilter(R.id.button_filter_spring);
		click(R.id.button_strecth);
		View seekBar = mEditor.findViewById(R.id.seekbar_strecth);
		// y = 0 is the top of the bar, which the tests treat as 100%.
		Ui.touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2, 0);
		Ui.touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2, 0);
	}

	/** Stretches by 100%, applies it and keeps it: one undo step. */
	private void springStep() throws Exception {
		stretch100();
		clickBar(R.id.button_done);
		saveFilter();
	}

	private void slim100() throws Exception {
		click(R.id.button_diet);
		((SeekBar) mEditor.findViewById(R.id.seekbar_diet)).setProgress(100);
		Bitmap before = mImage.getImageBitmap();
		clickBar(R.id.button_done);
		// Slimming replaces the bitmap asynchronously, so the test waits for a new object and then
		// lets things settle.
		assertTrue(Ui.settleUntil(() -> mImage.getImageBitmap() != before));
		Ui.settle(600);
	}

	/** Done outside edit mode: keeps the fragment's steps and closes it. */
	private void saveFilter() throws Exception {
		Ui.settle(600);
		Thread.sleep(450);
		clickBar(R.id.button_done);
		Ui.settle(300);
	}

	private void click(int id) throws Exception {
		mEditor.findViewById(id).performClick();
		Ui.settle(100);
	}

	private void clickBar(int id) throws Exception {
		Ui.bar(mEditor).findViewById(id).performClick();
		Ui.settle(100);
	}

	private String title() {
		return ((TextView) Ui.bar(mEditor).findViewById(R.id.tv_title)).getText().toString();
	}

	private TextView undoButton() {
		return (TextView) Ui.bar(mEditor).findViewById(R.id.button_undo);
	}

	/**
	 * Searches only the direct children of root, and fails the test if there is no selector.
	 */
	private static FaceSelector findFaceSelector(ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof FaceSelector) {
				return (FaceSelector) root.getChildAt(i);
			}
		}
		throw new AssertionError("no face selector");
	}

	/** Whether a face-warp thread started by this test is alive. */
	private boolean warpThreadRunning() {
		return !warpThreads().isEmpty();
	}

	private Set<Thread> warpThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Warp threads are recognized by a class name containing "$GL". Only live ones not in
			// the pre-test snapshot count.
			if (thread.isAlive() && thread.getClass().getName().contains("$GL") && !mOtherWarpThreads.contains(thread)) {
				threads.add(thread);
			}
		}
		return threads;
	}
}
