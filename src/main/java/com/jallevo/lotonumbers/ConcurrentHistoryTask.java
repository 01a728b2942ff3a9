package com.jallevo.lotonumbers;

import android.app.Activity;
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

	public ConcurrentHistoryTask(Activity activity, String dbName, AppConfig config, String userData, Object unused, View rootView) {
		this.activity = activity;
		this.dbName = dbName;
		this.config = config;
		this.rootView = rootView;
	}

	public DrawActions.HistoryData getHistory() {
		DrawActions.HistoryData history = new DrawActions.HistoryData();
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		Cursor cursor = db.rawQuery("select n.draw_id, group_concat(n.number), j.joker from drawsnumbers n join drawsjokers j on j.draw_id=n.draw_id group by n.draw_id", null);
		while (cursor.moveToNext()) {
			String[] numbers = cursor.getString(1).split(",");
			int[] draw = new int[numbers.length + 1];
			for (int i = 0; i < numbers.length; i++)
				draw[i] = Integer.parseInt(numbers[i]);
			draw[numbers.length] = cursor.getInt(2);
			history.draws.put(cursor.getInt(0), draw);
		}
		cursor.close();
		db.close();
		return history;
	}

	public void showHistory(Map<Integer, String> numbers, String numbersText, String drawId, String myNumbers, String code, boolean inArchive) {
		throw new UnsupportedOperationException("ConcurrentHistoryTask.showHistory: issue 3");
	}
}
