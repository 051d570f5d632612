package com.quadetec.android.q98.core.tracking;

import android.app.Activity;
import android.os.Handler;

/** The tracker for event pages; it works as StatTracker does. */
public class EventTracker extends StatTracker {
	public EventTracker(Activity activity, Handler handler) {
		super(activity, handler);
	}
}
