/*
 * Robolectric tests, with native graphics, of the photo filters and bitmap helpers. They cover the
 * stretch and slim filters on striped test pictures, the small-face filter's memory-driven
 * scaling, FilterHistory's stored bitmaps, and BitmapUtils decoding with memory limits and EXIF
 * rotation. Helpers build each filter by setting slice lines as fractions of the picture, then the
 * bitmap, then the power, and results are read back through the filter's callback. Pixel checks
 * sit a few pixels inside each expected colour band so that edges and JPEG noise don't matter.
 */
package com.dradebex.spring.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.dradebex.spring.Ui;
import com.dradebex.spring.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterRulesTest {
	/**
	 * Band order from the top or the left: red, green, blue, black.
	 */
	private static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK };
	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Bands of the four colours, each 100 px: rows when vertical, columns otherwise. */
	private static Bitmap bands(boolean vertical) {
		// The 10x400 picture has red in rows 0-99, green in 100-199, blue in 200-299 and black in
		// 300-399; the 400x10 one has the same bands as columns.
		Bitmap bitmap = vertical ? Bitmap.createBitmap(10, 400, Bitmap.Config.ARGB_8888)
				: Bitmap.createBitmap(400, 10, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(COLORS[i]);
			if (vertical) {
				canvas.drawRect(0, i * 100, 10, i * 100 + 100, paint);
			} else {
				canvas.drawRect(i * 100, 0, i * 100 + 100, 10, paint);
			}
		}
		return bitmap;
	}

	private Bitmap result(BaseFilter filter) {
		// A one-slot array lets the anonymous callback hand out its bitmap. The slot is read
		// straight after the call, so this relies on onComplete running before retrunToBitmap
		// returns; otherwise the result is null.
		final Bitmap[] result = new Bitmap[1];
		filter.retrunToBitmap(mContext, new BaseFilter.OnReturnToBitmap() {
			@Override
			public void onComplete(Bitmap bitmap) {
				result[0] = bitmap;
			}
		});
		return result[0];
	}

	/**
	 * Lines are fractions of the height: 0.25, 0.5 and 0.75 on the 400 px picture mean y 100, 200
	 * and 300.
	 */
	private static StretchFilter stretch(float power, float... lines) {
		StretchFilter filter = new StretchFilter(RuntimeEnvironment.getApplication());
		filter.setSlicePositions(lines);
		filter.setBitmap(bands(true));
		filter.setPower(power);
		return filter;
	}

	@Test
	public void stretchWithThreeLinesGrowsBothBandsByATenthOfTheirHeight() {
		StretchFilter filter = stretch(1, 0.25f, 0.5f, 0.75f);
		// The 200 px between the outer lines grow by a tenth at power 1: 400 + 20 = 420.
		assertEquals(420, filter.getNewHeight());
		Bitmap out = result(filter);
		assertEquals(420, out.getHeight());
		// Above the first line nothing moves, and the black band is pushed down by 20 to rows
		// 320-419.
		assertEquals(Color.RED, out.getPixel(5, 95));
		assertEquals(Color.GREEN, out.getPixel(5, 198));
		assertEquals(Color.BLUE, out.getPixel(5, 206));
		assertEquals(Color.BLUE, out.getPixel(5, 314));
		assertEquals(Color.BLACK, out.getPixel(5, 410));
	}

	@Test
	public void stretchWithTwoLinesGrowsTheBandBetweenThem() {
		// Lines at y 100 and 300: the 200 px between them become 220, so blue ends near 320 and
		// black starts there, checked at 315 and 325.
		Bitmap out = result(stretch(1, 0.25f, 0.75f));
		assertEquals(420, out.getHeight());
		assertEquals(Color.RED, out.getPixel(5, 95));
		assertEquals(Color.BLUE, out.getPixel(5, 315));
		assertEquals(Color.BLACK, out.getPixel(5, 325));
	}

	@Test
	public void stretchWithALineAtTheTopGrowsTheFirstBand() {
		// Lines at y 0 and 200: the red and green rows become 220 px, so green ends near 220 and
		// blue follows.
		Bitmap out = result(stretch(1, 0f, 0.5f));
		assertEquals(420, out.getHeight());
		assertEquals(Color.GREEN, out.getPixel(5, 215));
		assertEquals(Color.BLUE, out.getPixel(5, 225));
	}

	@Test
	public void negativeStretchShrinksTwiceAsFast() {
		// Power -0.5 takes away the same 20 px that power 1 adds, hence twice as fast: 400 - 20 =
		// 380.
		assertEquals(380, stretch(-0.5f, 0.25f, 0.5f, 0.75f).getNewHeight());
	}

	private static DietFilter diet(float power, float... lines) {
		DietFilter filter = new DietFilter(RuntimeEnvironment.getApplication());
		filter.setSlicePositions(lines);
		filter.setBitmap(bands(false));
		filter.setPower(power);
		return filter;
	}

	@Test
	public void slimNarrowsTheBandBetweenTheLinesByANinth() {
		// Lines at x 100 and 280: the 180 px between them lose a ninth, 20 px, so the width is
		// 380.
		DietFilter filter = diet(1, 0.25f, 0.7f);
		assertEquals(380, filter.getNewWidth());
		Bitmap out = result(filter);
		assertEquals(380, out.getWidth());
		// Left of x 100 nothing changes, and from x 280 on everything moves left by 20. The rest
		// of blue (280-299) lands at 260-279, and black starts at 280.
		assertEquals(Color.RED, out.getPixel(95, 5));
		assertEquals(Color.BLUE, out.getPixel(255, 5));
		assertEquals(Color.BLUE, out.getPixel(265, 5));
		assertEquals(Color.BLACK, out.getPixel(285, 5));
	}

	@Test
	public void slimWithALineAtTheLeftNarrowsTheFirstBand() {
		// Lines at x 0 and 180 squeeze those 180 px to 160. Green from 180-199 then lies at
		// 160-179, around the checks at 155 and 165, and black ends at 379.
		Bitmap out = result(diet(1, 0f, 0.45f));
		assertEquals(380, out.getWidth());
		assertEquals(Color.GREEN, out.getPixel(155, 5));
		assertEquals(Color.GREEN, out.getPixel(165, 5));
		assertEquals(Color.BLACK, out.getPixel(375, 5));
	}

	@Test
	public void negativeSlimWidensTwiceAsFast() {
		// Power -0.5 adds the 20 px that power 1 removes: 400 + 20 = 420.
		assertEquals(420, diet(-0.5f, 0.25f, 0.7f).getNewWidth());
	}

	/** Over the free memory the small-face result shrinks, with the whole picture in it. */
	@Test
	public void smallFaceResultOverFreeMemoryIsTheWholePictureScaled() {
		// A 1000 px square, red with its bottom 200 rows blue.
		Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.RED);
		Paint paint = new Paint();
		paint.setColor(Color.BLUE);
		canvas.drawRect(0, 800, 1000, 1000, paint);
		SmallFaceFilter filter = new SmallFaceFilter(mContext);
		filter.setBitmap(bitmap);
		Bitmap out = result(filter);
		// getBitmapRate is the scale the filter applied; blue still showing 5 px above the bottom
		// shows the bottom band was kept rather than cut off.
		int side = (int) (1000 * filter.getBitmapRate());
		assertTrue(side < 1000);
		assertEquals(side, out.getWidth());
		assertEquals(Color.RED, out.getPixel(side / 2, side * 3 / 4));
		assertEquals(Color.BLUE, out.getPixel(side / 2, side - 5));
	}

	@Test
	public void historyKeepsItsBitmapsInCacheFiles() throws Exception {
		// Starts with the 10x400 picture as the before bitmap, then sets two later bitmaps; they
		// become readable only after settling, hence the wait.
		final FilterHistory history = new FilterHistory(mContext, bands(true));
		history.setLastBitamp(mContext, bands(false));
		history.setLastBitamp(mContext, Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
		assertTrue(Ui.settleUntil(() -> history.getBeforeBitmap() != null && history.getLastBitmap() != null));
		assertEquals(400, history.getLastBitmap().getWidth());

		StretchFilter first = stretch(1, 0.5f, 0.75f);
		StretchFilter last = stretch(1, 0.5f, 0.75f);
		history.addHistory(first);
		history.addHistory(last);
		// Saving dropped the first filter's bitmap and kept the last one's.
		history.saveHistory();
		assertTrue(history.isSaved());
		assertNull(first.getBitmap());
		assertNotNull(last.getBitmap());

		Bitmap before = history.getBeforeBitmap();
		// destoryBitmap recycles the before bitmap and clears the last filter's bitmap. The next
		// getBeforeBitmap still returns a live 400 px high bitmap, and both history entries stay.
		history.destoryBitmap();
		assertTrue(before.isRecycled());
		assertNull(last.getBitmap());
		assertEquals(400, history.getBeforeBitmap().getHeight());
		assertFalse(history.getBeforeBitmap().isRecycled());
		assertEquals(2, history.getHistoryCount());

		// destoryHistory drops the list itself, so getHistory gives null, not an empty list.
		history.destoryHistory();
		assertNull(history.getHistory());
	}

	private static File jpeg(int width, int height) throws Exception {
		// Left half red, right half blue, saved as a JPEG in a temp file.
		File file = File.createTempFile("photo", ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		new Canvas(bitmap).drawRect(0, 0, width / 2, height, paint);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	@Test
	public void photoLargerThanFreeMemoryIsScaledToFit() throws Exception {
		// Measured before decoding, as the bound the decoded pixel count must fall just under.
		long free = BitmapUtils.getFreeMemorySize(mContext);
		Bitmap bitmap = BitmapUtils.getBitmapToPath(mContext, jpeg(1000, 1000).getPath());
		assertEquals(bitmap.getWidth(), bitmap.getHeight());
		// The pixel count is compared, not bytes: it must be at most the free size and above 99%
		// of it, with the square shape kept.
		assertTrue(bitmap.getWidth() * bitmap.getHeight() <= free);
		assertTrue(bitmap.getWidth() * bitmap.getHeight() > free * 0.99);
	}

	@Test
	public void photoIsTurnedByItsExifOrientationAndFittedIntoTheBox() throws Exception {
		File file = jpeg(40, 20);
		ExifInterface exif = new ExifInterface(file.getPath());
		// A rotate-90 tag on a 40x20 picture that is red on the left and blue on the right.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap turned = BitmapUtils.getBitmapToPath(mContext, file.getPath());
		// Turned clockwise, the picture is 20x40 with red on top and blue below; the colour checks
		// allow 40 levels of JPEG error.
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(0xff, Color.red(turned.getPixel(10, 5)), 40);
		assertEquals(0xff, Color.blue(turned.getPixel(10, 35)), 40);

		// Fitting the 20x40 result into a 100x100 box keeps the aspect ratio and scales up:
		// 50x100.
		Bitmap fitted = BitmapUtils.getBitmapToPath(mContext, file.getPath(), 100, 100);
		assertEquals(50, fitted.getWidth());
		assertEquals(100, fitted.getHeight());
	}
}
