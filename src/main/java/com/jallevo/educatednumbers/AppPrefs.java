package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * The app's preferences, database, log and error reports.
 */
public class AppPrefs {
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * config is null where no activity built it, as when Android starts the push service alone: the
	 * database then opens with the settings' default mode (0) and gets the tables that init makes.
	 */
	public static SQLiteDatabase openDatabase(Context context, AppConfig config, String name) {
		if (config != null)
			return context.openOrCreateDatabase(name, config.settings.dbMode, null);
		SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		DbMaintenance.checkDatabase(null, db, "Open");
		return db;
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	public static void reportError(int code, Object source, String message) {
		Log.e("AppPrefs", "Error " + code + (message == null ? "" : ": " + message));
	}

	public static void sleep(int millis, Object unused1, Object unused2) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static <T> T loadStartupConfig(T config) {
		return config;
	}
}
