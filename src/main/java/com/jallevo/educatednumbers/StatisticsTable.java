/*
 * Builds the statistics table rows from the draw database off the main thread and puts them under
 * the layout's header row. handleClick turns a header click into one order clause shared by all
 * sections and starts a QueryTask. doInBackground runs the section queries into string rows, and
 * onPostExecute turns each row into a TableRow. The row listeners are kept as tags on the table,
 * so setClickListeners and setLongClickListeners must run before a query ends for its rows to
 * react. A one-cell row is a section title and gets no id, tag or listeners.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jallevo.lotonumbers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics tables: a header row of sortable columns (in the layout), then a row a item with
 * how often it was drawn and the last draw it appeared in. A row's tag holds its draw ids.
 */
public class StatisticsTable {
	/**
	 * HEADERS[i] sorts by COLUMNS[i], so both arrays must keep the same order and length.
	 */
	private static final int[] HEADERS = {R.id.statsHeaderItem, R.id.statsHeaderCount, R.id.statsHeaderLast};
	private static final String[] COLUMNS = {"item", "drawn", "lastAppearDrawID"};
	// Each query gives item (the sort key), the label shown, drawn, lastAppearDrawID and the draw ids.
	private static final String NUMBERS = "with recursive n(x) as (select cast(? as integer) union all select x+1 from n where x<cast(? as integer)) "
			+ "select x as item, x, count(d.draw_id) as drawn, max(d.draw_id) as lastAppearDrawID, ifnull(group_concat(d.draw_id),'') from n left join drawsnumbers d on d.number=x group by x ";
	/**
	 * Buckets each draw by the sum of its numbers in tens: a draw summing to 137 lands in item
	 * 130, shown as 130-139.
	 */
	private static final String SUMS = "select s/10*10 as item, (s/10*10)||'-'||(s/10*10+9), count(*) as drawn, max(draw_id) as lastAppearDrawID, group_concat(draw_id) "
			+ "from (select draw_id, sum(number) as s from drawsnumbers group by draw_id) group by item ";
	/**
	 * Counts each draw's numbers in five ranges, and draws with the same pattern form one row:
	 * draw 3,17,22,41,49 gives 1-1-1-0-2.
	 */
	private static final String ALLOCATIONS = "select a as item, a, count(*) as drawn, max(draw_id) as lastAppearDrawID, group_concat(draw_id) from (select draw_id, "
			+ "sum(number<=10)||'-'||sum(number between 11 and 20)||'-'||sum(number between 21 and 30)||'-'||sum(number between 31 and 40)||'-'||sum(number>40) as a "
			+ "from drawsnumbers group by draw_id) group by a ";
	/**
	 * Counts each pair in a draw once, because b must be above a; the pair 3 and 17 sorts as item
	 * 317 and shows as 3-17.
	 */
	private static final String COMBINATIONS = "select a.number*100+b.number as item, a.number||'-'||b.number, count(*) as drawn, max(a.draw_id) as lastAppearDrawID, group_concat(a.draw_id) "
			+ "from drawsnumbers a join drawsnumbers b on b.draw_id=a.draw_id and b.number>a.number group by item ";

	/** The sections to show (sortEnabled: numbers and sums) and the order of each. */
	public static class Query {
		public boolean allocations;
		public String allocationsOrderBy;
		public boolean allocationsDesc;
		public boolean combinations;
		public String combinationsOrderBy;
		public boolean combinationsDesc;
		public boolean sortEnabled;
		public String orderClause;
		public boolean descending;
		public Activity activity;
		public AppConfig appConfig;
		public String databaseName;
		public View rootView;
	}

	public static class SortInfo {
	}

	public static class QueryTask extends AsyncTask<Query, Void, List<String[]>> {
		private final Query query;

		public QueryTask(StatisticsTable table, Query query, SortInfo sortInfo, Object unused) {
			this.query = query;
		}

		@Override
		protected List<String[]> doInBackground(Query... params) {
			// Reads the query given to the constructor; the execute parameters are not used.
			Query q = query;
			List<String[]> rows = new ArrayList<String[]>();
			SQLiteDatabase db = AppPrefs.openDatabase(q.activity, q.appConfig, q.databaseName);
			if (q.sortEnabled) {
				// The two arguments bound the recursive range, so every number from minValue to
				// maxValue gets a row; a number never drawn gets count 0 and an empty id list.
				read(db, NUMBERS + order(q.orderClause, q.descending), new String[]{String.valueOf(q.appConfig.settings.minValue), String.valueOf(q.appConfig.settings.maxValue)}, rows);
				// A one-cell title row, which onPostExecute leaves without listeners because its
				// length is 1.
				rows.add(new String[]{q.activity.getString(R.string.statsSums)});
				read(db, SUMS + order(q.orderClause, q.descending), null, rows);
			}
			if (q.allocations)
				read(db, ALLOCATIONS + order(q.allocationsOrderBy, q.allocationsDesc), null, rows);
			if (q.combinations)
				read(db, COMBINATIONS + order(q.combinationsOrderBy, q.combinationsDesc), null, rows);
			db.close();
			return rows;
		}

		@Override
		protected void onPostExecute(List<String[]> rows) {
			TableLayout table = query.rootView.findViewById(R.id.statsTable);
			// Removes every row but the first, the header from the layout, before adding the new
			// ones.
			table.removeViews(1, table.getChildCount() - 1);
			for (String[] r : rows) {
				TableRow row = new TableRow(query.activity);
				// Shows at most the label, count and last draw; the fourth value, the draw ids,
				// goes to the row's tag.
				for (int i = 0; i < Math.min(r.length, 3); i++) {
					TextView cell = new TextView(query.activity);
					cell.setText(r[i]);
					row.addView(cell);
				}
				if (r.length > 1) {
					row.setId(View.generateViewId());
					// The comma-separated draw ids from group_concat, for the listeners to read.
					row.setTag(r[3]);
					row.setOnClickListener((View.OnClickListener) table.getTag(R.id.statsHeaderItem));
					row.setOnLongClickListener((View.OnLongClickListener) table.getTag(R.id.statsHeaderLast));
				}
				table.addView(row);
			}
		}
	}

	private static String order(String clause, boolean descending) {
		// For example, order by drawn with descending set gives order by drawn desc, item, so ties
		// stay in ascending item order.
		return clause + (descending ? " desc" : "") + ", item";
	}

	private static void read(SQLiteDatabase db, String sql, String[] args, List<String[]> rows) {
		Cursor cursor = db.rawQuery(sql, args);
		// Skips column 0, the sort key, so each row holds label, drawn, last draw id and draw ids.
		while (cursor.moveToNext())
			rows.add(new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)});
		cursor.close();
	}

	public StatisticsTable(Activity activity) {
	}

	/**
	 * A header re-sorts by its column, ascending, or the other way when it is sorted so already, and
	 * runs the query again. Any other id returns null.
	 */
	public static Query handleClick(int id, Query query, StatisticsTable table, SortInfo sortInfo) {
		// Searches HEADERS from the end for the clicked id; i ends at -1 when no header matches.
		int i = HEADERS.length - 1;
		while (i >= 0 && HEADERS[i] != id)
			i--;
		if (i < 0)
			return null;
		String clause = "order by " + COLUMNS[i];
		// Turns descending only when this column is already the order and no section is
		// descending: clicking Count twice gives order by drawn, then order by drawn desc, and a
		// third click is ascending again.
		boolean descending = (clause.equals(query.orderClause) || clause.equals(query.allocationsOrderBy) || clause.equals(query.combinationsOrderBy))
				&& !(query.descending || query.allocationsDesc || query.combinationsDesc);
		// Every section takes the same order.
		query.orderClause = query.allocationsOrderBy = query.combinationsOrderBy = clause;
		query.descending = query.allocationsDesc = query.combinationsDesc = descending;
		// The thread pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them.
		new QueryTask(table, query, sortInfo, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
		return query;
	}

	public static void createMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.statistics, menu);
	}

	public static void hideSections(View rootView, int[] sections, int visibility) {
		for (int id : sections) {
			View view = rootView.findViewById(id);
			// Ids missing from this layout are skipped.
			if (view != null)
				view.setVisibility(visibility);
		}
	}

	// The table keeps the listeners (under the header ids) for the rows each query adds.
	public static void setClickListeners(View rootView, View.OnClickListener listener) {
		for (int id : HEADERS)
			rootView.findViewById(id).setOnClickListener(listener);
		rootView.findViewById(R.id.statsTable).setTag(R.id.statsHeaderItem, listener);
	}

	public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
		// Only the rows get the long-click listener, through this tag; the headers do not.
		rootView.findViewById(R.id.statsTable).setTag(R.id.statsHeaderLast, listener);
	}
}
