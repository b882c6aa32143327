package com.raltalin.lamusica.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class CompatibilityUtils {

	private CompatibilityUtils() {

	}

	/**
	 * These flags are fixed at true, so callers never take an older-version branch.
	 */
	public static final boolean IS_MARSHMALLOW = true;
	public static final boolean IS_KITKAT = true;

	public static boolean currentVersionSupportBigNotification() {
		return true;
	}

	public static boolean currentVersionSupportLockScreenControls() {
		return true;
	}

	/**
	 * Returns false only if the device has neither a permanent menu key nor a back key and
	 * the system reports a non-zero navigation bar size for the current orientation.
	 */
	public static boolean hasPermanentMenuKey(Context context) {
		boolean haveSoftKeys;

		boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// Soft keys are assumed only when both the menu key and the back key are absent.
		haveSoftKeys = !hasMenuKey && !hasBackKey;

		if (haveSoftKeys) {
			// Without hardware keys, confirm that a navigation bar actually takes up space.
			Resources resources = context.getResources();
			int portrait = resources.getConfiguration().orientation;
			// The dimension name follows the orientation: bar height in portrait, bar width
			// otherwise.
			int id = context.getResources()
					.getIdentifier(portrait == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");

			// A missing resource id is treated as no visible bar, so the method reports true.
			if (id <= 0) {
				return true;
			}

			int size = context.getResources().getDimensionPixelSize(id);
			return size <= 0;
		}

		return true;
	}
}
