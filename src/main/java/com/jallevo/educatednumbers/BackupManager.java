/*
 * Saves the two user-archive tables to a JSON file, restores them from it and empties them, and
 * keeps the backup, restore and delete buttons enabled to match. Each operation opens its own
 * database through AppPrefs.openDatabase and closes it before it returns. Each then refreshes the
 * buttons, so they follow what the tables and the file hold now. The backup file is looked for
 * first in the app's internal files directory, then in its external one, but backup writes only to
 * the internal one. The class also fills the update screen with the latest stored draw and the
 * server's latest draw.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.lotonumbers.MainActivityFragment;
import com.jallevo.lotonumbers.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Backs up (as JSON, every column), restores and deletes the user's archive.
 */
public class BackupManager {
	private static final String FILE_NAME = "userarchive_backup.json";
	/**
	 * Backup and restore both walk the tables in this order; restore expects a JSON array under
	 * each name and fails if one is missing.
	 */
	private static final String[] TABLES = {"userarchivenumbers", "userarchivejokers"};
	private final Activity activity;
	private final String dbName;
	private final AppConfig config;

	public BackupManager(Activity activity, String dbName, AppConfig config, View rootView, boolean featureEnabled) {
		this.activity = activity;
		this.dbName = dbName;
		this.config = config;
	}

	public void backup(Button backup, Button restore, Button delete) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		try (Writer out = new FileWriter(new File(activity.getFilesDir(), FILE_NAME))) {
			JSONObject data = new JSONObject();
			for (String table : TABLES) {
				JSONArray rows = new JSONArray();
				Cursor cursor = db.rawQuery("select * from " + table, null);
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++)
						row.put(cursor.getColumnName(i), cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
					rows.put(row);
				}
				cursor.close();
				data.put(table, rows);
			}
			// Both tables are read into one JSON object, which is written in a single call only
			// after every row was read.
			out.write(data.toString());
			Toaster.show(activity, activity.getString(R.string.backupDone));
		} catch (Exception e) {
			AppPrefs.log("Backup", e.toString());
			Toaster.show(activity, activity.getString(R.string.backupFailed));
		} finally {
			db.close();
		}
		// The buttons refresh after a failed backup too, and restore becomes enabled once a file
		// exists.
		initButtons(backup, restore, delete);
	}

	public void initButtons(Button backup, Button restore, Button delete) {
		updateButtons(activity, config, dbName, backup, restore, delete, activity.getFilesDir(), activity.getExternalFilesDir(null));
	}

	private static void updateButtons(Activity activity, AppConfig config, String dbName, Button backup, Button restore, Button delete, File primaryStore, File secondaryStore) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// Backup and delete are enabled when either table has a row; for example, 0 number rows
		// and 3 joker rows still enable both.
		boolean hasRows = DatabaseUtils.queryNumEntries(db, TABLES[0]) + DatabaseUtils.queryNumEntries(db, TABLES[1]) > 0;
		db.close();
		backup.setEnabled(hasRows);
		delete.setEnabled(hasRows);
		restore.setEnabled(backupFile(primaryStore, secondaryStore) != null);
	}

	private static void updateButtons(Activity activity, AppConfig config, String dbName, View rootView, File primaryStore, File secondaryStore) {
		updateButtons(activity, config, dbName, rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),
				rootView.findViewById(R.id.btnDeleteUserArchive), primaryStore, secondaryStore);
	}

	/**
	 * The internal store wins when both stores hold a file.
	 */
	private static File backupFile(File primaryStore, File secondaryStore) {
		for (File store : new File[]{primaryStore, secondaryStore})
			if (new File(store, FILE_NAME).exists())
				return new File(store, FILE_NAME);
		return null;
	}

	public static void restore(Activity activity, AppConfig config, String dbName, View rootView, boolean featureEnabled, File primaryStore, File secondaryStore) {
		File file = backupFile(primaryStore, secondaryStore);
		if (file == null) {
			Toaster.show(activity, activity.getString(R.string.noBackup));
			return;
		}
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// All deletes and inserts share one transaction; if any step throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, leaving the archive
		// as it was.
		db.beginTransaction();
		try (Scanner scanner = new Scanner(file, "UTF-8")) {
			// The \A delimiter makes next() return the whole file; an empty file throws here and
			// counts as a failed restore.
			JSONObject data = new JSONObject(scanner.useDelimiter("\\A").next());
			for (String table : TABLES) {
				// Each table is emptied before its rows go in, so restore replaces the archive
				// instead of merging with it.
				db.delete(table, null, null);
				JSONArray rows = data.getJSONArray(table);
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					ContentValues values = new ContentValues();
					for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
						String key = keys.next();
						values.put(key, row.isNull(key) ? null : row.getString(key));
					}
					// Unlike insert, insertOrThrow throws on a constraint error, which aborts the
					// whole transaction instead of silently skipping the row.
					db.insertOrThrow(table, null, values);
				}
			}
			db.setTransactionSuccessful();
			Toaster.show(activity, activity.getString(R.string.restoreDone));
		} catch (Exception e) {
			AppPrefs.log("Restore", e.toString());
			Toaster.show(activity, activity.getString(R.string.restoreFailed));
		} finally {
			db.endTransaction();
			db.close();
		}
		updateButtons(activity, config, dbName, rootView, primaryStore, secondaryStore);
	}

	public static void deleteArchive(final Activity activity, final AppConfig config, final String dbName, final View rootView, boolean featureEnabled, final File primaryStore, final File secondaryStore) {
		// Nothing is deleted until the user confirms; Cancel only closes the dialog.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.deleteArchiveTitle)
				.setMessage(R.string.deleteArchiveMsg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
						for (String table : TABLES)
							db.delete(table, null, null);
						db.close();
						Toaster.show(activity, activity.getString(R.string.deleteArchiveDone));
						updateButtons(activity, config, dbName, rootView, primaryStore, secondaryStore);
					}
				})
				.setNegativeButton(R.string.Cancel, null)
				.show();
	}

	private static String[] latestDraw(Activity activity) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, MainActivityFragment.appConfig, "jallevo.lotonumbers.db");
		// With ifnull the query still returns a row with values when drawsjokers is empty: id "0"
		// and date "-", which then goes through the formatter.
		Cursor cursor = db.rawQuery("select ifnull(max(draw_id), 0), ifnull(max(draw_date), '-') from drawsjokers", null);
		cursor.moveToFirst();
		String[] latest = {cursor.getString(0), DateFormatter.formatDrawDate(cursor.getString(1))};
		cursor.close();
		db.close();
		return latest;
	}

	public static void setupUpdateButton(Activity activity, Button button, View rootView) {
		// The formatted date of the latest stored draw is added to the button's current text
		// through the string resource.
		button.setText(activity.getString(R.string.doInternetUpdateLatest, button.getText(), latestDraw(activity)[1]));
	}

	public static void showUpdateInfo(final Activity activity, View rootView, final String url, final String updateInfo) {
		final TextView text = rootView.findViewById(R.id.tvUpdateInfo);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The server call and the database read both run on a pool thread; only
				// onPostExecute touches the view.
				JSONObject info = ServerApi.call(url, "/info", null);
				String[] latest = latestDraw(activity);
				// Without a server answer only the unreachable message shows; otherwise the
				// server's latest id and date stand beside the stored ones. When updateInfo is
				// given, it follows on its own line.
				String shown = info == null ? activity.getString(R.string.serverUnreachable)
						: activity.getString(R.string.serverInfo, info.optString("latestDrawId"), DateFormatter.formatDrawDate(info.optString("latestDrawDate")), latest[0], latest[1]);
				return updateInfo == null ? shown : shown + "\n" + updateInfo;
			}

			@Override
			protected void onPostExecute(String shown) {
				text.setText(shown);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
