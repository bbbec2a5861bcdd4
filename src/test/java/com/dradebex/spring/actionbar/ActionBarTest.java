/*
 * Checks the custom action bars without an activity, reading every result back through views found
 * by id. They cover how StretchActionBar's undo and redo counters drive its buttons,
 * BaseActionBar's title rules, and BaseFilterActionBar's title and mode switching.
 */
package com.dradebex.spring.actionbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradebex.spring.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Reads the tv_title text of any of these bars.
	 */
	private static String title(View bar) {
		return ((TextView) bar.findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void undoCountEnablesUndoAndSaveRedoCountOnlyRedo() {
		StretchActionBar bar = new StretchActionBar(mContext);
		View undo = bar.findViewById(R.id.button_undo);
		View save = bar.findViewById(R.id.button_save);
		View redo = bar.findViewById(R.id.button_redo);

		// A positive undo count is shown as the undo button's text and enables both undo and save.
		bar.setUndoCount(3);
		assertEquals(3, bar.getUndoCount());
		assertEquals("3", ((TextView) undo).getText().toString());
		assertTrue(undo.isEnabled() && save.isEnabled());

		// Zero clears that text and disables undo and save together, while the redo count touches
		// only the redo button.
		bar.setUndoCount(0);
		bar.setRedoCount(2);
		assertEquals(0, bar.getUndoCount());
		assertEquals("", ((TextView) undo).getText().toString());
		assertFalse(undo.isEnabled() || save.isEnabled());
		assertEquals(2, bar.getRedoCount());
		assertTrue(redo.isEnabled());

		bar.setRedoCount(0);
		assertEquals(0, bar.getRedoCount());
		assertFalse(redo.isEnabled());
	}

	@Test
	public void baseTitleIsLowerCasedAndFallsBackToTheDefault() {
		BaseActionBar bar = new BaseActionBar(mContext);
		// Titles are shown lower-case, but an empty or null title restores the default exactly as
		// given, here still capitalised.
		bar.setDefaultTitle("Gallery");
		assertEquals("gallery", title(bar));
		bar.setTitle("Photos");
		assertEquals("photos", title(bar));
		bar.setTitle("");
		assertEquals("Gallery", title(bar));
		bar.setTitle(null);
		assertEquals("Gallery", title(bar));
	}

	@Test
	public void filterTitleFallsBackToTheDefaultAndModeSwapsBackAndCancel() {
		BaseFilterActionBar bar = new BaseFilterActionBar(mContext);
		// Unlike BaseActionBar, this bar keeps the case, and a null title with no default set
		// shows an empty string.
		bar.setTitle("Slim");
		assertEquals("Slim", title(bar));
		bar.setTitle(null);
		assertEquals("", title(bar));
		bar.setDefaultTitle("small face");
		bar.setTitle("");
		assertEquals("small face", title(bar));

		// Edit mode hides back and shows cancel; default mode swaps them back.
		bar.setMode(BaseFilterActionBar.EIDT_MODE);
		assertEquals(View.GONE, bar.findViewById(R.id.button_back).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button_cancel).getVisibility());
		bar.setMode(BaseFilterActionBar.DEFAULT_MODE);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button_back).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.button_cancel).getVisibility());
	}
}
