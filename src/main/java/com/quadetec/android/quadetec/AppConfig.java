package com.quadetec.android.quadetec;

import android.app.Activity;
import android.content.Context;

import com.quadetec.android.q98.R;

/**
 * Settings that the main screen reads once it starts, and the work done on the main thread
 * after a login or a logout (Quadetec.initializeApp and notifyLogout post these).
 */
public class AppConfig {
	private static int listColumnHeight;

	public static void init(Context context) {
		listColumnHeight = context.getResources().getDimensionPixelSize(R.dimen.q98_row_height);
	}

	public static void reset() {
		listColumnHeight = 0;
	}

	public static int getList_column_hight() {
		return listColumnHeight;
	}

	/** The login button of the main screen goes away once logged in. */
	public static final Runnable onLoginTask = new Runnable() {
		public void run() {
			Activity activity = Quadetec.getActivity();
			if (activity instanceof Quadetec)
				((Quadetec) activity).setMenuVisible(false);
		}
	};

	public static final Runnable onLogoutTask = new Runnable() {
		public void run() {
			Activity activity = Quadetec.getActivity();
			if (activity instanceof Quadetec)
				((Quadetec) activity).setMenuVisible(true);
		}
	};
}
