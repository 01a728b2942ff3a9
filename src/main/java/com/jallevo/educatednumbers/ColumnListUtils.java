/*
 * Keeps the user's archive of columns in two tables, userarchivenumbers and userarchivejokers,
 * whose rows pair up by draw id and column number. The archive shows page by page in a ListView
 * whose first item is a hint header. The load tasks read pages off the main thread and bind them
 * to an ArrayAdapter; LoadMoreTask appends to the adapter that LoadArchiveTask set, so it must run
 * after it. SyncManager's tasks post columns to a server, mark the sent own ones (empty source) as
 * shared, and replace the columns from other devices with the server's set. The static pending
 * count is shared by the tasks and read by the menu's sync icon.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jallevo.lotonumbers.MainActivityFragment;
import com.jallevo.lotonumbers.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's archive: its columns (userarchivenumbers with userarchivejokers, keyed by draw id
 * and column), their list and their sync with the user's other devices.
 */
public class ColumnListUtils {
	/**
	 * An empty source marks a column entered on this device. The clause names the alias n, so
	 * every query that appends it must alias userarchivenumbers as n, as load and countPending do.
	 */
	private static final String PENDING = "where n.source='' and n.is_shared=0";
	// The label of the user's own columns.
	private static String ownLabel;
	// The user's own columns not sent yet, counted when the list loads.
	private static int pending;

	private final Activity activity;
	private final String dbName;
	private final AppConfig config;

	/**
	 * Paging input for page: limit counts draws, not columns, and a set fromDrawId takes
	 * precedence over offset.
	 */
	public static class RequestParams {
		public String offset;
		public String limit;
		public String fromDrawId;
		public ArrayList<DrawRow> selection;
	}

	public static class ProgressHolder {
		public ProgressDialog dialog;

		/**
		 * max null makes the progress indeterminate. The dialog shows once the caller shows it.
		 */
		public ProgressHolder(Activity activity, String message, Integer max) {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(message);
			// A known max switches to the horizontal bar, which SyncTask moves to the number of
			// columns it sent.
			if (max != null)
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			setProgressMax(max);
		}

		public void setMessage(String message) {
			dialog.setMessage(message);
		}

		public void setProgressMax(Integer max) {
			dialog.setIndeterminate(max == null);
			if (max != null)
				dialog.setMax(max);
		}
	}

	/**
	 * Loads a page of columns, latest draw first, into the list with its listeners, then
	 * dismisses the progress dialog.
	 */
	public static class LoadArchiveTask extends AsyncTask<RequestParams, Void, List<DrawRow>> {
		private final Activity activity;
		private final AppConfig config;
		private final View rootView;
		private final String dbName;
		private final AdapterView.OnItemClickListener click;
		private final AdapterView.OnItemLongClickListener longClick;
		private final AbsListView.OnScrollListener scroll;
		private final ProgressDialog dialog;
		private final int firstVisiblePosition;

		public LoadArchiveTask(Activity activity, AppConfig config, View rootView, String dbName, AdapterView.OnItemClickListener click, AdapterView.OnItemLongClickListener longClick,
				AbsListView.OnScrollListener scroll, ProgressDialog dialog, int firstVisiblePosition) {
			this.activity = activity;
			this.config = config;
			this.rootView = rootView;
			this.dbName = dbName;
			this.click = click;
			this.longClick = longClick;
			this.scroll = scroll;
			this.dialog = dialog;
			this.firstVisiblePosition = firstVisiblePosition;
		}

		private boolean pendingChanged;

		@Override
		protected List<DrawRow> doInBackground(RequestParams... params) {
			// pending is static, so this recount also feeds SyncManager.pendingCount. Comparing it
			// with the old value decides whether onPostExecute must rebuild the menu.
			int before = pending;
			pending = countPending(activity, config, dbName);
			pendingChanged = pending != before;
			return page(activity, config, dbName, params[0]);
		}

		@Override
		protected void onPostExecute(final List<DrawRow> rows) {
			ListView list = rootView.findViewById(R.id.user_archive_list_main_layout);
			// The hint heads the list, so the first column is at position 1.
			if (list.getHeaderViewsCount() == 0) {
				TextView hint = new TextView(activity);
				hint.setText(R.string.archiveHint);
				list.addHeaderView(hint, null, false);
			}
			// Each load sets a new adapter, so the list holds only this page. The resource id 0 is
			// never inflated because getView builds the row itself.
			list.setAdapter(new ArrayAdapter<DrawRow>(activity, 0, rows) {
				@Override
				public View getView(int position, View v, ViewGroup parent) {
					if (v == null)
						v = activity.getLayoutInflater().inflate(R.layout.user_archive_row, parent, false);
					DrawRow r = getItem(position);
					((TextView) v.findViewById(R.id.userArchiveRowDraw)).setText(r.getDrawId());
					((TextView) v.findViewById(R.id.userArchiveRowNumbers)).setText(r.numbers + " + " + r.bonus);
					((TextView) v.findViewById(R.id.userArchiveRowSource)).setText(r.source.length() == 0 ? ownLabel : r.source);
					v.setBackgroundColor(r.selected ? 0x4000a000 : Color.TRANSPARENT);
					return v;
				}
			});
			list.setOnItemClickListener(click);
			list.setOnItemLongClickListener(longClick);
			list.setOnScrollListener(scroll);
			// A negative position leaves the list at its top, for example -1 on a first load; a
			// saved position restores the scroll place after a reload.
			if (firstVisiblePosition >= 0)
				list.setSelection(firstVisiblePosition);
			dialog.dismiss();
			// The sync button is built with the count: a new count builds it again.
			if (pendingChanged)
				activity.invalidateOptionsMenu();
		}
	}

	/**
	 * Appends the next page to the list.
	 */
	public static class LoadMoreTask extends AsyncTask<RequestParams, Void, List<DrawRow>> {
		private final Activity activity;
		private final AppConfig config;
		private final String dbName;
		private final View rootView;

		public LoadMoreTask(Activity activity, AppConfig config, String dbName, AdapterView.OnItemClickListener click, AdapterView.OnItemLongClickListener longClick, View rootView) {
			this.activity = activity;
			this.config = config;
			this.dbName = dbName;
			this.rootView = rootView;
		}

		@Override
		protected List<DrawRow> doInBackground(RequestParams... params) {
			return page(activity, config, dbName, params[0]);
		}

		@Override
		protected void onPostExecute(List<DrawRow> rows) {
			// The rows are appended to the ArrayAdapter inside the header wrapper, so the list
			// grows without a new adapter and keeps its scroll position.
			rows(rootView.findViewById(R.id.user_archive_list_main_layout)).addAll(rows);
		}
	}

	public static class SyncManager {
		public DevicesTask devicesTask;
		public SelectionTask selectionTask;
		public SyncTask syncTask;

		/**
		 * The user's other devices, null until the server answered.
		 */
		public List<String> getDevices() {
			// devices is set only in onPostExecute, so it stays null while the task runs and when
			// no task was made.
			return devicesTask == null ? null : devicesTask.devices;
		}

		public List<DrawRow> getSelected() {
			return selectionTask == null ? null : selectionTask.selected;
		}

		public int pendingCount() {
			return pending;
		}

		public static class DevicesTask extends AsyncTask<Void, Void, List<String>> {
			private final String url;
			private final String deviceId;
			List<String> devices;

			public DevicesTask(Activity activity, String url, String deviceId) {
				this.url = url;
				this.deviceId = deviceId;
			}

			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> found = new ArrayList<String>();
				// An empty post tells the server this device's account, so the account's other
				// devices are found before this one sent any column.
				post(url, deviceId, MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), new ArrayList<DrawRow>(), false);
				JSONObject answer = ServerApi.call(url, "/devices?device=" + deviceId, null);
				// A failed call gives an empty list rather than null, so getDevices becomes
				// non-null once the task finished, whether or not the server answered.
				JSONArray a = answer == null ? new JSONArray() : answer.optJSONArray("devices");
				for (int i = 0; i < a.length(); i++)
					found.add(a.optString(i));
				return found;
			}

			@Override
			protected void onPostExecute(List<String> found) {
				devices = found;
			}
		}

		/**
		 * Sends columns to the server for the user's other devices, marks the own ones it took as
		 * sent and tells how many it took, then clears the selection. The device's whole set
		 * (wholeSet, sent after an add, edit or delete) replaces what it sent before and is told to
		 * no one.
		 */
		public static class SelectionTask extends AsyncTask<Void, Void, JSONObject> {
			private final Activity activity;
			private final String url;
			private final String deviceId;
			private final String accountName;
			private final String accountKey;
			private final boolean wholeSet;
			private ListView list;
			final List<DrawRow> selected;

			/**
			 * Sends the columns selected in the list.
			 */
			public SelectionTask(Activity activity, ListView list, String url, String deviceId) {
				// Starts with no account name or key and an empty list, then gathers the rows now
				// marked selected in the list's adapter, in list order.
				this(activity, url, deviceId, null, null, new ArrayList<DrawRow>(), false);
				this.list = list;
				ArrayAdapter<DrawRow> rows = rows(list);
				for (int i = 0; i < rows.getCount(); i++)
					if (rows.getItem(i).selected)
						selected.add(rows.getItem(i));
			}

			/**
			 * Used for the whole-set send, where the caller passes the columns and the account.
			 */
			SelectionTask(Activity activity, String url, String deviceId, String accountName, String accountKey, List<DrawRow> columns, boolean wholeSet) {
				this.activity = activity;
				this.wholeSet = wholeSet;
				this.url = url;
				this.deviceId = deviceId;
				this.accountName = accountName;
				this.accountKey = accountKey;
				selected = columns;
			}

			/**
			 * Unmarks every sent row and empties the selection; the list is redrawn only when the
			 * task was built from one.
			 */
			public void clear() {
				for (DrawRow r : selected)
					r.selected = false;
				selected.clear();
				if (list != null)
					list.invalidateViews();
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject answer = post(url, deviceId, accountName, accountKey, selected, wholeSet);
				// Only a server answer marks columns as sent; on failure they stay pending for the
				// next sync.
				if (answer != null) {
					SQLiteDatabase db = AppPrefs.openDatabase(activity, MainActivityFragment.appConfig, "jallevo.lotonumbers.db");
					for (DrawRow r : selected)
						if (r.source.length() == 0)
							for (String table : new String[]{"userarchivenumbers", "userarchivejokers"})
								db.execSQL("update " + table + " set is_shared=1 where user_draw_id=? and user_draw_column=?", new Object[]{r.drawId, r.column});
					db.close();
					// The recount comes after the updates, so the menu rebuilt in onPostExecute
					// shows the new state.
					pending = countPending(activity, MainActivityFragment.appConfig, "jallevo.lotonumbers.db");
				}
				return answer;
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				if (answer != null)
					activity.invalidateOptionsMenu();
				// The whole-set send gives no message; a selection send reports how many columns
				// the server stored, or that it failed.
				if (!wholeSet)
					Toaster.show(activity, synced(activity, answer));
				clear();
			}
		}

		/**
		 * Sends the pending columns and marks them sent, then replaces the columns of the other
		 * devices with the ones the server has.
		 */
		public static class SyncTask extends AsyncTask<Void, Integer, JSONObject> {
			private final Activity activity;
			private final AppConfig config;
			private final String dbName;
			private final String url;
			private final String deviceId;
			private final String accountName;
			private final String accountKey;
			private final ProgressHolder progress;

			public SyncTask(Activity activity, AppConfig config, String dbName, String url, String deviceId, String accountName, String accountKey, String serviceToken, ProgressHolder progress) {
				this.activity = activity;
				this.config = config;
				this.dbName = dbName;
				this.url = url;
				this.deviceId = deviceId;
				this.accountName = accountName;
				this.accountKey = accountKey;
				this.progress = progress;
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// All own unsent columns go in one post; for example, three pending columns are
				// posted together and the bar then moves to 3.
				List<DrawRow> columns = load(activity, config, dbName, PENDING);
				JSONObject answer = post(url, deviceId, accountName, accountKey, columns, false);
				// On failure nothing is marked or replaced, and onPostExecute shows the failure
				// message.
				if (answer == null)
					return null;
				SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
				db.execSQL("update userarchivenumbers set is_shared=1 where source=''");
				db.execSQL("update userarchivejokers set is_shared=1");
				publishProgress(columns.size());
				JSONObject got = ServerApi.call(url, "/columns?device=" + deviceId, null);
				// If the fetch fails, the other devices' columns stay as they were, while the own
				// ones are already marked sent.
				if (got != null) {
					// The jokers are deleted first because this delete finds its rows through
					// userarchivenumbers; deleting those rows first would empty the subquery and
					// leave these jokers behind.
					db.execSQL("delete from userarchivejokers where (user_draw_id, user_draw_column) in (select user_draw_id, user_draw_column from userarchivenumbers where source<>'')");
					db.execSQL("delete from userarchivenumbers where source<>''");
					JSONArray a = got.optJSONArray("columns");
					for (int i = 0; i < a.length(); i++) {
						JSONObject c = a.optJSONObject(i);
						// Column 0 lets insert take the next free column of the draw, so columns
						// from several devices for one draw don't collide; they are stored as
						// already shared.
						insert(db, c.optInt("drawId"), 0, c.optString("numbers"), c.optString("bonus"), c.optString("device"), 1);
					}
				}
				db.close();
				return answer;
			}

			@Override
			protected void onProgressUpdate(Integer... done) {
				progress.dialog.setProgress(done[0]);
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				Toaster.show(activity, synced(activity, answer));
			}
		}
	}

	public ColumnListUtils(Activity activity, String dbName, AppConfig config) {
		this.activity = activity;
		this.dbName = dbName;
		this.config = config;
	}

	/**
	 * The columns of the draw that came from other devices.
	 */
	public List<DrawRow> getCategoryColumns(String category) {
		return load(activity, config, dbName, "where n.user_draw_id=? and n.source<>''", category);
	}

	/**
	 * Marks or unmarks the row, in the list's view and in the selection.
	 */
	public static ArrayList<DrawRow> markSelected(AdapterView<?> adapter, View v, int position, ArrayList<DrawRow> selection) {
		// A null selection starts a new list. The row leaves the selection if it was in it and
		// joins it otherwise; toggleSelection then flips its flag, so the list and the selection
		// agree.
		if (selection == null)
			selection = new ArrayList<DrawRow>();
		DrawRow r = (DrawRow) adapter.getItemAtPosition(position);
		if (!selection.remove(r))
			selection.add(r);
		toggleSelection(null, adapter, position);
		return selection;
	}

	public static PopupMenu createColumnMenu(Activity activity, AppConfig config, View anchor) {
		PopupMenu popup = new PopupMenu(activity, anchor);
		popup.inflate(R.menu.user_archive_column);
		return popup;
	}

	/**
	 * Adds the archive menu; its sync button shows select mode, pending columns or neither.
	 */
	public static ImageButton createSyncButton(Activity activity, Menu menu, MenuInflater inflater, boolean selectMode, SyncManager syncManager) {
		inflater.inflate(R.menu.user_archive, menu);
		ImageButton b = (ImageButton) menu.findItem(R.id.actionBar_syncColumns).getActionView();
		// Select mode outranks pending columns: while selecting, the active icon shows even when
		// columns wait to be sent.
		b.setImageResource(selectMode ? R.drawable.device_sync_active : syncManager.pendingCount() > 0 ? R.drawable.device_sync_pend : R.drawable.device_sync);
		return b;
	}

	public static void applyLayoutSettings(AppConfig config, View rootView, String ownLabel, Object unused, Object unused2) {
		// Kept statically for getView, which shows it on own rows; before this call those rows get
		// a null label.
		ColumnListUtils.ownLabel = ownLabel;
	}

	public static void toggleSelection(Activity activity, AdapterView<?> adapter, int position) {
		DrawRow r = (DrawRow) adapter.getItemAtPosition(position);
		// The adapter view must be an AbsListView; redrawing every visible row lets the tint
		// follow the flag.
		r.selected = !r.selected;
		((AbsListView) adapter).invalidateViews();
	}

	public static String deleteColumn(Activity activity, AppConfig config, String dbName, String drawId, String myNumbers, String code) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// code is the column number within the draw; both tables lose their row of the pair.
		delete(db, drawId, code);
		db.close();
		return activity.getString(R.string.archiveColumnDeleted);
	}

	/**
	 * The columns that match where (which may also order and limit them).
	 */
	static List<DrawRow> load(Activity activity, AppConfig config, String dbName, String where, String... args) {
		List<DrawRow> rows = new ArrayList<DrawRow>();
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// The left join keeps columns that have no joker row, and coalesce gives them an empty
		// bonus. The ? marks in where take args in order.
		Cursor c = db.rawQuery("select n.user_draw_id, n.user_draw_column, n.numbers, coalesce(j.jokers, ''), n.source from userarchivenumbers n left join userarchivejokers j on j.user_draw_id=n.user_draw_id and j.user_draw_column=n.user_draw_column " + where, args);
		while (c.moveToNext())
			rows.add(new DrawRow(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4)));
		c.close();
		db.close();
		return rows;
	}

	private static int countPending(Activity activity, AppConfig config, String dbName) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// The count uses the same PENDING clause as SyncTask's load, so the icon's count matches
		// what a sync would send.
		int count = (int) DatabaseUtils.longForQuery(db, "select count(*) from userarchivenumbers n " + PENDING, null);
		db.close();
		return count;
	}

	/**
	 * The columns of limit draws, latest first: the next ones below fromDrawId, or from offset on.
	 */
	private static List<DrawRow> page(Activity activity, AppConfig config, String dbName, RequestParams params) {
		// Picks up to limit distinct draw ids below a bound, then all their columns. With
		// fromDrawId null the bound is Integer.MAX_VALUE and offset applies: limit "10" with
		// offset "20" gives the 21st to 30th latest draws. With fromDrawId "120" the offset is
		// "0", giving the 10 draws just below 120. Rows come latest draw first, then by column.
		return load(activity, config, dbName, "where n.user_draw_id in (select distinct user_draw_id from userarchivenumbers where user_draw_id<? order by user_draw_id desc limit ? offset ?) "
				+ "order by n.user_draw_id desc, n.user_draw_column", params.fromDrawId == null ? String.valueOf(Integer.MAX_VALUE) : params.fromDrawId, params.limit, params.fromDrawId == null ? params.offset : "0");
	}

	/**
	 * Stores a column; column 0 takes the next free column of the draw.
	 */
	static void insert(SQLiteDatabase db, int drawId, int column, String numbers, String bonus, String source, int shared) {
		if (column == 0)
			column = (int) DatabaseUtils.longForQuery(db, "select coalesce(max(user_draw_column), 0) + 1 from userarchivenumbers where user_draw_id=?", new String[]{String.valueOf(drawId)});
		db.execSQL("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers, source, is_shared) values (?, ?, ?, ?, ?)", new Object[]{drawId, column, numbers, source, shared});
		// The joker row gets the same draw and column, which keeps the pair that load's join
		// needs.
		db.execSQL("insert into userarchivejokers (user_draw_id, user_draw_column, jokers, is_shared) values (?, ?, ?, ?)", new Object[]{drawId, column, bonus, shared});
	}

	static void delete(SQLiteDatabase db, String drawId, String column) {
		// Deleting by draw and column from both tables keeps them paired.
		for (String table : new String[]{"userarchivenumbers", "userarchivejokers"})
			db.delete(table, "user_draw_id=? and user_draw_column=?", new String[]{drawId, column});
	}

	/**
	 * Posts the columns for the account; the server refuses a device that never signed in.
	 */
	private static JSONObject post(String url, String deviceId, String accountName, String accountKey, List<DrawRow> columns, boolean wholeSet) {
		try {
			JSONArray a = new JSONArray();
			for (DrawRow r : columns)
				a.put(new JSONObject().put("drawId", r.drawId).put("column", r.column).put("numbers", r.numbers).put("bonus", r.bonus));
			// One request carries the device, the account name and key, the columns and the
			// whole-set flag.
			return ServerApi.call(url, "/columns", new JSONObject().put("device", deviceId).put("account", accountName).put("key", accountKey).put("columns", a).put("whole", wholeSet));
		} catch (JSONException e) {
			return null;
		}
	}

	private static String synced(Activity activity, JSONObject answer) {
		// Reports the server's stored count; a missing count reads as 0.
		return answer == null ? activity.getString(R.string.archiveSyncFailed) : activity.getString(R.string.archiveSynced, answer.optInt("stored"));
	}

	@SuppressWarnings("unchecked")
	private static ArrayAdapter<DrawRow> rows(ListView list) {
		// Because of the hint header, the ListView wraps its adapter in a HeaderViewListAdapter,
		// so the ArrayAdapter is taken from inside the wrapper.
		return (ArrayAdapter<DrawRow>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
