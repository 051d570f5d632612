/*
 * Applies the user's auto-detect display setting from CredentialStore to an activity's requested
 * orientation.
 */
package com.quadetec.android.quadetec.ui.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.quadetec.android.quadetec.data.util.CredentialStore;

public class OrientationHelper {

	public static class OrientationLocker {

		Activity activity = null;

		public OrientationLocker(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Respect user setting
		 */
		public void applyOrientation() {
			// With the setting off, the screen is fixed to portrait; with it on, the orientation
			// is left unspecified for the system to choose.
			if (!CredentialStore.isAutoDetectDisplayEnabled(activity)) {
				activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} 
			else {
				activity.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	}
}
