package com.quadetec.android.q98.core.tracking;

import android.app.Activity;
import android.os.Handler;

/**
 * Tracks the web screen through its handler (messages carry a page "url" to load); stop drops
 * what is still queued when the screen pauses.
 */
public class StatTracker {
	protected final Activity activity;
	protected final Handler handler;

	public StatTracker(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
