package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallevo.lotonumbers.DrawStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates the database tables and brings the stored draws up to date with the draws server.
 */
public class DbMaintenance {
	public static void checkDatabase(AppConfig config, SQLiteDatabase db, String label) {
		AppPrefs.log(label, "Database version " + db.getVersion());
		db.execSQL("create table if not exists drawsnumbers (draw_id integer, draw_date text, number integer, position integer)");
		db.execSQL("create table if not exists drawsjokers (draw_id integer, draw_date text, draw_id_title text, joker integer)");
		db.execSQL("create table if not exists userarchivenumbers (user_draw_id integer, user_draw_column integer, numbers text, source text default '', is_shared integer default 0)");
		db.execSQL("create table if not exists userarchivejokers (user_draw_id integer, user_draw_column integer, jokers text, is_shared integer default 0)");
	}

	/**
	 * Fetches the draws after the latest stored one and stores them, when online sync is on or
	 * the sync is forced. Returns how many were stored, or -1 when the server could not be asked.
	 */
	public static int syncWithServer(Activity activity, AppConfig config, String url, boolean forced, boolean onlineSync, String appCode, Integer storedVersion) {
		if (!forced && !onlineSync)
			return -1;
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, "jallevo.lotonumbers.db");
		try {
			checkDatabase(config, db, "Sync");
			Cursor cursor = db.rawQuery("select max(draw_id) from drawsjokers", null);
			cursor.moveToFirst();
			String lastDrawId = cursor.isNull(0) ? null : cursor.getString(0);
			cursor.close();
			JSONObject response = ServerApi.fetchDraws(activity, url, appCode, lastDrawId, null, null, false);
			JSONArray draws = response == null ? null : response.optJSONArray("JsonRespDrawData");
			if (draws == null)
				return -1;
			DrawStore store = new DrawStore(db);
			for (int i = 0; i < draws.length(); i++)
				store.insertDraw(draws.optJSONObject(i));
			return draws.length();
		} finally {
			db.close();
		}
	}
}
