package com.jallevo.educatednumbers;

/**
 * Marks the start of the app's session in the log.
 */
public class AppSession {
	public static void start(String packageName, boolean restart, Object extras) {
		AppPrefs.log("AppSession", (restart ? "Session restarted: " : "Session started: ") + packageName);
	}
}
