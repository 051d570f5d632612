/*
 * Resolves both the launcher activity and the server class by name at run time, so the file
 * compiles without them and the run ends with a printed message when either is absent. After the
 * launcher's setup it follows at most three started activities and idles the main looper, so
 * posted work is reflected before the view tree is read. The decor view is then printed
 * depth-first and drawn to a PNG, and any server started is stopped through reflection at the end.
 */
package com.quadetec.android.quadetec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the launcher activity under Robolectric (the host), with the
 * stand-in server of stubs/ on loopback when it is in the build, follows the activities it starts,
 * prints the view tree of the screen it ends on and writes a screenshot to target/screen.png.
 * Run it with `mvn -B test -Dtest=QuadetecStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuadetecStart {

	@Test
	public void start() throws Exception {
		// Started before the launcher so the app's first requests find a server.
		Object server = startStandInServer();
		Class<? extends Activity> launcher;
		try {
			launcher = Class.forName("com.quadetec.android.quadetec.QuadetecActivity").asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("START: QuadetecActivity is not in the build yet (see README: files still out); stopping here.");
			return;
		}
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		// At most three hops; the loop stops early when nothing was started or the intent names no
		// component, since only an explicit class can be built.
		for (int hop = 0; hop < 3; hop++) {
			Intent next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null) break;
			Class<? extends Activity> type;
			try {
				type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				System.out.println("START: " + launcher.getSimpleName() + " starts " + next.getComponent().getClassName()
						+ ", which is not in the build yet; stopping here.");
				break;
			}
			// Passing the intent gives the new activity the extras it was started with.
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		System.out.println("START: on screen: " + activity.getClass().getName());
		print(root, "");
		screenshot(root, new File("target/screen.png"));
		if (server != null) server.getClass().getMethod("stop").invoke(server);
	}

	/** The stand-in trading server of stubs/server, when it is in the build (found by name). */
	private static Object startStandInServer() {
		try {
			Class<?> type = Class.forName(System.getProperty("standin.server", "stubs.StandInServer"));
			Object server = type.getMethod("startForApp").invoke(null);
			System.out.println("START: stand-in server " + server);
			return server;
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			System.out.println("START: no stand-in server in the build; the app runs offline.");
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Prints one line per view, indented two spaces per depth, e.g. TextView #title "Hello"
	 * (hidden), with the id part only for positive ids, the quoted text only for TextViews and the
	 * hidden mark for any visibility other than VISIBLE.
	 */
	private static void print(View view, String indent) {
		// getId() > 0 skips views without an id, whose id is View.NO_ID (-1).
		String id = view.getId() > 0 ? " #" + name(view) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String hidden = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + hidden);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
		}
	}

	/**
	 * Falls back to the id in hex when the resources do not know it, for instance ids assigned in
	 * code.
	 */
	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return Integer.toHexString(view.getId());
		}
	}

	private static void screenshot(View root, File file) throws Exception {
		// A view that was never laid out has zero size, which createBitmap rejects, hence at least
		// 1x1.
		int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target/ if needed so the stream can be opened.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("START: screenshot " + file.getAbsolutePath() + " (" + width + "x" + height + ")");
	}
}
