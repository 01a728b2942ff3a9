/*
 * Reads draws from the database and groups them by how many numbers they share with a user's
 * picks. getHistory maps each draw id to its numbers in draw order, with the joker last.
 * showHistory scores each draw, or each other stored user column, against the picks and lists them
 * in an alert dialog. Each method opens and closes its own database connection.
 */
package com.jallevo.lotonumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DrawActions;

import java.util.Map;

/**
 * Reads the draw history, and shows the draws or archive columns that share numbers with a given
 * set of numbers.
 */
public class ConcurrentHistoryTask {
	private final Activity activity;
	private final String dbName;
	private final AppConfig config;
	private final View rootView;

	public ConcurrentHistoryTask(Activity activity, String dbName, AppConfig config, String accountName, Object unused, View rootView) {
		this.activity = activity;
		this.dbName = dbName;
		this.config = config;
		this.rootView = rootView;
	}

	public DrawActions.HistoryData getHistory() {
		DrawActions.HistoryData history = new DrawActions.HistoryData();
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// The inner join with drawsjokers leaves out draws that have no joker row, and the
		// subquery keeps the numbers in position order.
		Cursor cursor = db.rawQuery("select n.draw_id, (select group_concat(number) from (select number from drawsnumbers where draw_id=n.draw_id order by position)), j.joker from drawsnumbers n join drawsjokers j on j.draw_id=n.draw_id group by n.draw_id", null);
		while (cursor.moveToNext()) {
			String[] numbers = cursor.getString(1).split(",");
			int[] draw = new int[numbers.length + 1];
			for (int i = 0; i < numbers.length; i++)
				draw[i] = Integer.parseInt(numbers[i]);
			// The joker goes last: numbers 3,17,22,41,49 with joker 7 give [3,17,22,41,49,7].
			draw[numbers.length] = cursor.getInt(2);
			history.draws.put(cursor.getInt(0), draw);
		}
		cursor.close();
		db.close();
		return history;
	}

	public void showHistory(Map<Integer, String> numbers, String numbersText, String drawId, String myNumbers, String code, boolean inArchive) {
		// The draws (or, inArchive, the user's columns but the one given) that share numbers, most
		// shared first, then latest first.
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		Cursor cursor = inArchive
				? db.rawQuery("select user_draw_id, user_draw_column, numbers from userarchivenumbers where not (user_draw_id=? and user_draw_column=?) order by user_draw_id desc, user_draw_column", new String[]{drawId, code})
				: db.rawQuery("select n.draw_id, j.draw_date, (select group_concat(number) from (select number from drawsnumbers where draw_id=n.draw_id order by position)) from drawsnumbers n join drawsjokers j on j.draw_id=n.draw_id group by n.draw_id order by n.draw_id desc", null);
		// The index is the count of shared numbers, from 0 to numbers.size().
		StringBuilder[] bySharing = new StringBuilder[numbers.size() + 1];
		while (cursor.moveToNext()) {
			int shared = 0;
			// Compares trimmed text against the map values, so the picks must be held as plain
			// number strings: picks 3,17,22 against draw 3,9,17 give 2.
			for (String n : cursor.getString(2).split(","))
				if (numbers.containsValue(n.trim()))
					shared++;
			if (bySharing[shared] == null)
				bySharing[shared] = new StringBuilder();
			bySharing[shared].append(activity.getString(R.string.historyLine, cursor.getString(0), inArchive ? activity.getString(R.string.historyColumn, cursor.getString(1)) : cursor.getString(1), cursor.getString(2), shared));
		}
		cursor.close();
		db.close();
		StringBuilder text = new StringBuilder();
		// Stops before 0, so entries sharing nothing are never shown; within a bucket, rows keep
		// the query order.
		for (int i = numbers.size(); i > 0; i--)
			if (bySharing[i] != null)
				text.append(bySharing[i]);
		// historyNone is shown when no entry shares any number.
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.historyTitle, numbersText)).setMessage(text.length() == 0 ? activity.getString(R.string.historyNone) : text.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
	}
}
