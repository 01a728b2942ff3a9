/*
 * Static helpers for the archive screen: buying the upgrade, the copy dialog with its seek bar,
 * sending one column to the user's other devices, and the details of one column. requestUpgrade
 * and handleMenuItem share the "savedUserLevel" preference: the first raises it after a purchase,
 * and the second compares it with config.layout.upgradeVersion before it sends anything.
 * showColumnDetails reads the user's archive and the stored draws together in one query, then
 * works out the matches and the prize rank itself.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevo.lotonumbers.MainActivityFragment;
import com.jallevo.lotonumbers.R;

import java.util.Map;
import java.util.TreeMap;

import stubs.Billing;

public class DrawActions {
	/**
	 * The stored draws by draw id: the five numbers and the bonus number last.
	 */
	public static class HistoryData {
		/**
		 * A TreeMap keeps the draws sorted by id, so descendingMap() lists the latest draw first;
		 * the bonus number is always the last element of each array.
		 */
		public final TreeMap<Integer, int[]> draws = new TreeMap<Integer, int[]>();
	}

	/**
	 * Returned by createSeekBarDialog so the caller can read the views in the inflated layout and
	 * dismiss the shown dialog.
	 */
	public static class DialogViews {
		public View layout;
		public android.app.Dialog dialog;
	}

	/**
	 * Asks the billing service for the upgrade. Only a completed purchase raises the saved user
	 * level.
	 */
	public static void requestUpgrade(Activity activity, Billing billing, String sku, String account, Object unused, int userLevel, View rootView) {
		if (billing.purchase(activity, sku, account)) {
			// The new level is one above the level passed in, not the stored one: userLevel 1
			// saves 2, which meets the upgradeVersion of 2 that LayoutSelector sets for the free
			// app, so handleMenuItem then lets columns be sent.
			AppPrefs.getPreferences(activity).edit().putInt("savedUserLevel", userLevel + 1).apply();
			Toaster.show(activity, activity.getString(R.string.purchaseDone));
		} else {
			Toaster.show(activity, activity.getString(R.string.purchaseNotDone));
		}
	}

	/**
	 * Shows the copy dialog: its seek bar goes up to max, its label counts from min.
	 */
	public static DialogViews createSeekBarDialog(final Activity activity, Object unused, Object unused2, final int min, int max, int progress) {
		DialogViews views = new DialogViews();
		views.layout = activity.getLayoutInflater().inflate(R.layout.user_archive_copy, null);
		final TextView count = views.layout.findViewById(R.id.userArchiveCopyCount);
		SeekBar bar = views.layout.findViewById(R.id.sbUserArciveMultipleDraws);
		// The bar runs 0..max and the label adds min to it, so min 2 and max 8 show labels from 2
		// to 10.
		bar.setMax(max);
		bar.setProgress(progress);
		count.setText(activity.getString(R.string.archiveCopyCount, progress + min));
		// Only progress changes matter here; they keep the label in step while the user drags.
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				count.setText(activity.getString(R.string.archiveCopyCount, value + min));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		// show() both builds the dialog and displays it, so the dialog is already visible when the
		// views are returned.
		views.dialog = new AlertDialog.Builder(activity).setTitle(R.string.archiveCopyTitle).setView(views.layout).show();
		return views;
	}

	public static boolean handleMenuItem(Activity activity, AppConfig config, String dbName, String url, String drawId, Map<Integer, String> numbers, String numbersText, String code,
			Object featureState, String accountName, String accountKey, String serviceToken, Object unused, Object unused2, int unused3, Object unused4, int itemId, Object unused5) {
		// Sending a column to the user's devices comes with the upgrade; any other item is unknown.
		if (itemId != R.id.action_UserArchiveSendColumn || AppPrefs.getPreferences(activity).getInt("savedUserLevel", 1) < config.layout.upgradeVersion)
			return false;
		// load selects only the row whose draw id and column match; false is passed here, where
		// syncSessions passes true with all of the user's own columns.
		new ColumnListUtils.SyncManager.SelectionTask(activity, url, MainActivityFragment.getSyncDeviceId(), accountName, accountKey,
				ColumnListUtils.load(activity, config, dbName, "where n.user_draw_id=? and n.user_draw_column=?", drawId, code), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Returning true tells the caller the item was handled; false lets the caller try other
		// handlers.
		return true;
	}

	/**
	 * Shows the column and, when its draw is stored, the draw, the matches and the prize rank.
	 */
	public static void showColumnDetails(Activity activity, String dbName, AppConfig config, String category, String myNumbers, String code) {
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		// The numbered parameters ?1 and ?2 let category fill three places. Every value is a
		// scalar subselect, so the cursor has exactly one row, and a value is null when nothing
		// matches. The drawn numbers come back in position order, for example "3,17,22,40,45".
		Cursor c = db.rawQuery("select (select jokers from userarchivejokers where user_draw_id=?1 and user_draw_column=?2), (select group_concat(number) from (select number from drawsnumbers where draw_id=?1 order by position)), (select joker from drawsjokers where draw_id=?1)",
				new String[]{category, code});
		c.moveToFirst();
		String text = activity.getString(R.string.archiveDetailsColumn, myNumbers, c.getString(0));
		// A null list means no numbers are stored for this draw id yet.
		if (c.isNull(1)) {
			text += activity.getString(R.string.archiveNoDraw);
		} else {
			int matched = 0;
			// The bonus counts only when the drawn joker text equals the column's stored jokers
			// text exactly, giving 1 or 0.
			int bonus = c.getString(2).equals(c.getString(0)) ? 1 : 0;
			// Commas around both sides keep 1 from matching 11: ",1,22,35," does not contain
			// ",11,".
			for (String n : c.getString(1).split(","))
				if (("," + myNumbers + ",").contains("," + n + ","))
					matched++;
			String rank = activity.getString(R.string.archiveNoPrize);
			// If several ranks fit, the last matching rank in the list wins; when none fits, the
			// no-prize text stays.
			for (PrizeRank r : config.settings.ranks)
				if (r.matchedNumbers == matched && r.matchedBonus == bonus)
					rank = r.title;
			text += activity.getString(R.string.archiveDetailsDraw, c.getString(1), c.getString(2), matched, bonus, rank);
		}
		c.close();
		// The database is closed before the dialog opens, because the text is already built.
		db.close();
		new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.archiveDetailsTitle, category, code)).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}
}
