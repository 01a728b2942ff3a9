package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.jallevo.lotonumbers.MainActivityFragment;

public class DbSyncHelper {
	/**
	 * Counts how often each number from start to end was drawn up to latestDrawId.
	 */
	public static FilterResult calculateFilters(Activity activity, AppConfig config, String dbName, Integer latestDrawId, int start, int end, Object unused, boolean unused2) {
		FilterResult result = new FilterResult();
		result.latestDrawId = latestDrawId;
		result.counts = new int[end + 1];
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		Cursor cursor = db.rawQuery("select number, count(*) from drawsnumbers where draw_id<=? and number between ? and ? group by number",
				new String[]{String.valueOf(latestDrawId), String.valueOf(start), String.valueOf(end)});
		while (cursor.moveToNext())
			result.counts[cursor.getInt(0)] = cursor.getInt(1);
		cursor.close();
		db.close();
		return result;
	}

	public static Object prepare(StatsDatabase statsDb, StatsFilter filter, boolean unused) {
		filter.counts = statsDb.filterResult == null ? null : statsDb.filterResult.counts;
		return filter;
	}

	/**
	 * Sends all the user's own columns for the account as the device's whole set, so the user's
	 * other sessions get them and lose the deleted ones.
	 */
	public static void syncSessions(Activity activity, AppConfig config, String dbName, String accountName, String accountKey, String unused, String unused2) {
		new ColumnListUtils.SyncManager.SelectionTask(activity, "https://draws.example", MainActivityFragment.getSyncDeviceId(), accountName, accountKey,
				ColumnListUtils.load(activity, config, dbName, "where n.source=''"), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
