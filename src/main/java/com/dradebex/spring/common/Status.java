/*
 * Reads the user's settings through a singleton and the tutorial-shown flags through static
 * methods, all from the app's default SharedPreferences. Nothing is cached here, so each read sees
 * the latest stored value. The key constants are public, and the editor test writes them directly
 * before it opens a screen.
 */
package com.dradebex.spring.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user's settings and the tutorials already shown, kept in the default SharedPreferences.
 */
public class Status {
	/**
	 * Defaults when nothing is stored: low bitmap off, save in Spring on, push notification off.
	 */
	public static final String USE_LOW_BITMAP = "use_low_bitmap";
	public static final String SAVE_IN_SPRING = "save_in_spring";
	public static final String OFF_PUSH_NOTIFICATION = "off_push_notification";

	private static Status sInstance;

	/**
	 * The instance is created lazily and without locking. It holds no state of its own, so a
	 * second instance would read the same preferences.
	 */
	public static Status getInstance() {
		if (sInstance == null) {
			sInstance = new Status();
		}
		return sInstance;
	}

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isUseLowBitmap(Context context) {
		return getPreferences(context).getBoolean(USE_LOW_BITMAP, false);
	}

	/**
	 * Defaults to true. With no stored value, the editor test expects saves to go to the external
	 * "Spring" folder.
	 */
	public boolean isSaveInSpring(Context context) {
		return getPreferences(context).getBoolean(SAVE_IN_SPRING, true);
	}

	public boolean isOffPushNotification(Context context) {
		return getPreferences(context).getBoolean(OFF_PUSH_NOTIFICATION, false);
	}

	/**
	 * Whether each tutorial was shown already.
	 */
	public static class Tutorial {
		/**
		 * These strings are the stored keys. Changing one loses the flags already saved under it,
		 * so that tutorial would show again.
		 */
		private static final String STRECTH = "tutorial_strecth";
		private static final String STRECTH_EDIT = "tutorial_strecth_edit";
		private static final String DIET = "tutorial_diet";
		private static final String DIET_EDIT = "tutorial_diet_edit";

		private static void setChecked(Context context, String key, boolean checked) {
			// apply() updates the in-memory preferences at once and writes to disk later, so an
			// immediate isChecked call already sees the new value.
			getPreferences(context).edit().putBoolean(key, checked).apply();
		}

		public static boolean isCheckedStrecth(Context context) {
			return getPreferences(context).getBoolean(STRECTH, false);
		}

		public static void setCheckedStrecth(Context context, boolean checked) {
			setChecked(context, STRECTH, checked);
		}

		public static boolean isCheckedStrecthEdit(Context context) {
			return getPreferences(context).getBoolean(STRECTH_EDIT, false);
		}

		public static void setCheckedStrecthEdit(Context context, boolean checked) {
			setChecked(context, STRECTH_EDIT, checked);
		}

		public static boolean isCheckedDiet(Context context) {
			return getPreferences(context).getBoolean(DIET, false);
		}

		public static void setCheckedDiet(Context context, boolean checked) {
			setChecked(context, DIET, checked);
		}

		public static boolean isCheckedDietEdit(Context context) {
			return getPreferences(context).getBoolean(DIET_EDIT, false);
		}

		public static void setCheckedDietEdit(Context context, boolean checked) {
			setChecked(context, DIET_EDIT, checked);
		}
	}
}
