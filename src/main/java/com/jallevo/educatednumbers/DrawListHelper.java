/*
 * Drives the draw list screen. LoadTask reads one page of draws through readDraws, shows it in the
 * list, hands a StatsState for that page to the callbacks, and listens for scrolling. When the
 * last row is visible and the page was full, it starts a new LoadTask for the following page. The
 * callbacks hold that state, and null means a page is loading. addNewDraw checks a typed draw with
 * checkDraw before it stores it under the next free id and asks the screen to refresh. search
 * passes the typed numbers to showResults.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.lotonumbers.DrawStore;
import com.jallevo.lotonumbers.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;


public class DrawListHelper {
	/**
	 * The page the list shows: its offset and how many draws it holds.
	 */
	public static class StatsState {
		/**
		 * Offset is where the page starts in the latest-first order of draws.
		 */
		public int offset;
		/**
		 * Rows is how many draws came back; fewer than pageSize marks the last page.
		 */
		public int rows;
	}

	/**
	 * Shows the page params[0] = {offset, count} of the stored draws, latest first; a later page is
	 * appended. At the end of the list the next page is loaded, until one comes back short.
	 */
	public static class LoadTask extends AsyncTask<int[], Void, List<String>> implements AbsListView.OnScrollListener {
		private final Activity activity;
		private final AppConfig config;
		private final String dbName;
		private final View rootView;
		private final DrawListCallbacks callbacks;
		private final boolean statsEnabled;
		/**
		 * Each task fills its own state object and hands it to the callbacks when it finishes.
		 */
		private final StatsState state = new StatsState();

		public LoadTask(Activity activity, AppConfig config, String dbName, String url, View rootView, DrawListCallbacks callbacks, File primaryStore, File secondaryStore,
				boolean canCheckRemote, String accountName, Object remoteSource, String upgradeSku, boolean statsEnabled, boolean featureEnabled) {
			this.activity = activity;
			this.config = config;
			this.dbName = dbName;
			this.rootView = rootView;
			this.callbacks = callbacks;
			this.statsEnabled = statsEnabled;
		}

		@Override
		protected List<String> doInBackground(int[]... params) {
			// Offset is recorded here so onPostExecute can tell the first page from a later one.
			state.offset = params[0][0];
			return readDraws(activity, config, dbName, params[0][0], params[0][1], statsEnabled);
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(List<String> rows) {
			ListView list = rootView.findViewById(R.id.drawList);
			// Offset 0 puts in a new adapter, so a reload starts from scratch. A later page casts
			// the existing adapter, so a first page must have set it.
			if (state.offset == 0)
				list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
			else
				((ArrayAdapter<String>) list.getAdapter()).addAll(rows);
			// onScroll uses this size to decide whether another page may exist.
			state.rows = rows.size();
			callbacks.setStatsState(state);
			// The listener is set again after every page, so this task answers the next scroll.
			list.setOnScrollListener(this);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			StatsState shown = callbacks.getStatsState();
			// A page loads only when the last row is visible, no page is loading, and the last
			// page was full. With pageSize 20, shown offset 20 and rows 20, 40 items with 10
			// visible from item 30 reach 40, so the page {40, 20} is asked for. If rows had been
			// 7, nothing more loads.
			if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount || shown == null || shown.rows < config.settings.pageSize)
				return;
			// No state while the next page loads, so it is asked for once.
			callbacks.setStatsState(null);
			// A fresh task is needed because an AsyncTask can only be executed once.
			new LoadTask(activity, config, dbName, null, rootView, callbacks, null, null, false, null, null, null, statsEnabled, false)
					.executeOnExecutor(THREAD_POOL_EXECUTOR, new int[]{shown.offset + shown.rows, config.settings.pageSize});
		}
	}

	/**
	 * A line a draw (id, date, numbers, bonus and, with stats, the sum and odd/even count), latest
	 * first; count -1 reads them all.
	 */
	static List<String> readDraws(Activity activity, AppConfig config, String dbName, int offset, int count, boolean stats) {
		List<String> rows = new ArrayList<>();
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// The join groups one row per draw: sum(number) adds its numbers, sum(number % 2) counts
		// the odd ones, and count(*) counts all of them. The subselect gives the numbers in
		// position order. Draws without rows in drawsnumbers drop out of the join. In SQLite, a
		// limit of -1 means no limit, which is why count -1 reads everything.
		Cursor cursor = db.rawQuery("select j.draw_id, j.draw_date, (select group_concat(number) from (select number from drawsnumbers where draw_id=j.draw_id order by position)), j.joker, sum(n.number), sum(n.number % 2), count(*) from drawsjokers j join drawsnumbers n on n.draw_id=j.draw_id group by j.draw_id order by j.draw_id desc limit ? offset ?",
				new String[]{String.valueOf(count), String.valueOf(offset)});
		while (cursor.moveToNext())
			rows.add(activity.getString(R.string.drawListRow, cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3))
					+ (stats ? activity.getString(R.string.drawListStats, cursor.getInt(4), cursor.getInt(5), cursor.getInt(6) - cursor.getInt(5)) : ""));
		cursor.close();
		db.close();
		return rows;
	}

	public static void createMenu(Activity activity, Menu menu, AppConfig config, MenuInflater inflater) {
		inflater.inflate(R.menu.draw_list, menu);
	}

	public static void setup(Activity activity, AppConfig config, View rootView, String upgradeSku, Object listOptions, boolean statsEnabled) {
		((TextView) getPanel(rootView)).setText(activity.getString(R.string.drawListHeader) + (statsEnabled ? activity.getString(R.string.drawListHeaderStats) : ""));
	}

	public static View getPanel(View rootView) {
		return rootView.findViewById(R.id.drawListPanel);
	}

	public static void addNewDraw(final Activity activity, final AppConfig config, final String dbName, File primaryStore, File secondaryStore, String drawDate, String numbers, View rootView, final DrawListCallbacks callbacks, boolean statsEnabled) {
		final View view = activity.getLayoutInflater().inflate(R.layout.draw_list_add, null);
		final EditText date = view.findViewById(R.id.addDrawDate);
		final EditText drawn = view.findViewById(R.id.addDrawNumbers);
		final EditText bonus = view.findViewById(R.id.addDrawBonus);
		date.setText(drawDate);
		drawn.setText(numbers);
		new AlertDialog.Builder(activity).setTitle(R.string.addDrawTitle).setView(view).setNegativeButton(R.string.Cancel, null)
				.setPositiveButton(R.string.addNewDrawButtonName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// checkDraw gives 0 or a message id; the count and range are passed as format
				// arguments to fill whichever message is shown.
				int error = checkDraw(config.settings, date.getText().toString(), drawn.getText().toString(), bonus.getText().toString());
				if (error != 0) {
					Toaster.show(activity, activity.getString(error, config.settings.defaultNumbersCount, config.settings.minValue, config.settings.maxValue));
					return;
				}
				SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
				Cursor cursor = db.rawQuery("select max(draw_id) from drawsjokers", null);
				cursor.moveToFirst();
				Map<String, Object> draw = new HashMap<>();
				// The new draw takes the next id after the largest stored one: 57 gives 58.
				draw.put("drawID", cursor.getInt(0) + 1);
				draw.put("drawDate", date.getText().toString());
				// The text is split the same way checkDraw split it, so the numbers stored are the
				// numbers that were checked.
				draw.put("numbers", new JSONArray(Arrays.asList(drawn.getText().toString().trim().split("[ ,]+"))));
				draw.put("bonus", bonus.getText().toString().trim());
				cursor.close();
				new DrawStore(db).insertDraw(new JSONObject(draw));
				db.close();
				Toaster.show(activity, activity.getString(R.string.addDrawSaved, draw.get("drawID")));
				// The screen refreshes so its statistics include the draw just stored.
				callbacks.refreshStatistics();
			}
		}).show();
	}

	/**
	 * Returns 0 for a good draw, else the message saying what is wrong: the date (yyyy-MM-dd), the
	 * numbers (defaultNumbersCount distinct ones in minValue..maxValue) or the bonus (1..10).
	 */
	public static int checkDraw(AppConfig.Settings settings, String date, String numbers, String bonus) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Strict parsing rejects dates that cannot exist, such as 2023-02-30.
		format.setLenient(false);
		try {
			// The pattern first checks the whole text, because parse(String) accepts text that
			// only starts with a date.
			if (!date.matches("\\d{4}-\\d\\d-\\d\\d"))
				return R.string.addDrawBadDate;
			format.parse(date);
		} catch (ParseException e) {
			return R.string.addDrawBadDate;
		}
		// Tokens are split on spaces and commas. Only tokens of up to nine digits are parsed,
		// which keeps parseInt within int range.
		String[] parts = numbers.trim().split("[ ,]+");
		Set<String> distinct = new HashSet<>();
		for (String n : parts)
			if (n.matches("\\d{1,9}") && Integer.parseInt(n) >= settings.minValue && Integer.parseInt(n) <= settings.maxValue)
				distinct.add(String.valueOf(Integer.parseInt(n)));
		// The draw must hold exactly the set count, and every token must be distinct and valid.
		// With a count of 5, "1 2 2 3 4 5" gives 6 tokens but 5 distinct values, so it is
		// rejected.
		if (distinct.size() != settings.defaultNumbersCount || parts.length != distinct.size())
			return R.string.addDrawBadNumbers;
		bonus = bonus.trim();
		// The bonus is one or two digits with a value from 1 to 10, so "05" passes and "11" fails.
		return bonus.matches("\\d{1,2}") && Integer.parseInt(bonus) >= 1 && Integer.parseInt(bonus) <= 10 ? 0 : R.string.addDrawBadBonus;
	}

	public static void search(final Activity activity, AppConfig config, String dbName, View rootView, final DrawListCallbacks callbacks) {
		final EditText input = new EditText(activity);
		input.setHint(R.string.searchHint);
		new AlertDialog.Builder(activity).setTitle(R.string.searchTitle).setView(input).setNegativeButton(R.string.Cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<Integer, String> wanted = new HashMap<>();
				// Splitting on runs of non-digits can leave an empty first token when the text
				// starts with a separator; the check skips it.
				for (String n : input.getText().toString().split("[^0-9]+"))
					if (!n.isEmpty())
						wanted.put(wanted.size(), n.replaceFirst("^0+", ""));
				callbacks.showResults(wanted, TextUtils.join(",", wanted.values()), "", "", "", false);
			}
		}).show();
	}
}
