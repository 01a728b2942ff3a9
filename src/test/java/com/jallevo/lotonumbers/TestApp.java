/*
 * Sets up the Robolectric tests. start() launches a local DrawServer from stubs/draws.json once
 * and points the app at it through the lotonumbers.server system property. It then builds
 * MainActivityFragment through its full lifecycle and keeps the controller for later lifecycle
 * calls. waitFor idles the main looper and polls a condition, so work posted from other threads is
 * seen. screen, screenText, longPress and db build on this to reach fragments, read visible text,
 * press views and open the app database.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppPrefs;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.DrawServer;

/**
 * Starts the server stand-in and the app as Android would, and waits for the app's work.
 */
public class TestApp {
	public static DrawServer server;
	public static ActivityController<MainActivityFragment> controller;

	public static MainActivityFragment start() {
		// The server is created once and reused by later starts until stop() clears it.
		if (server == null)
			server = DrawServer.start(0, new File("stubs/draws.json"));
		// Set before setup() so it is in place for the app's start-up work.
		System.setProperty("lotonumbers.server", server.url());
		controller = Robolectric.buildActivity(MainActivityFragment.class).setup();
		return controller.get();
	}

	/**
	 * Clearing the field makes the next start() launch a new server.
	 */
	public static void stop() {
		server.stop();
		server = null;
	}

	public static void waitFor(BooleanSupplier condition) {
		// Tries up to 400 times, 25 ms apart, about 10 seconds, before failing. The looper is
		// idled first each time so the condition sees work posted since.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** A finger held on the view past the long-press time, then lifted. */
	public static void longPress(View view) {
		// Both events share the down time. Idling the looper for a second in between lets the
		// long-press callback fire before the finger lifts.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T screen(Activity activity, Class<T> type) {
		// Fragment changes may still be pending, so the container is polled until it holds the
		// wanted type.
		waitFor(() -> type.isInstance(activity.getFragmentManager().findFragmentById(R.id.screenContainer)));
		return (T) activity.getFragmentManager().findFragmentById(R.id.screenContainer);
	}

	/** The texts that the screen shows, in order. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// Only shown, non-empty texts are taken, each followed by " | ". Children are walked depth
		// first in child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append(" | ");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}

	public static SQLiteDatabase db(Activity activity) {
		// Opens the app's database file through the same helper and shared config the app uses.
		return AppPrefs.openDatabase(activity, MainActivityFragment.appConfig, "jallevo.lotonumbers.db");
	}
}
