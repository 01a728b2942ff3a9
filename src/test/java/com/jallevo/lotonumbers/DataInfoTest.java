/*
 * Robolectric tests of the data screen and the help screen, driven through MainActivityFragment.
 * Each test starts the app, waits for init to hand over to a real screen, opens screen 9 and
 * clicks its buttons, then checks the toast shown and the database rows. The helpers open a fresh
 * database connection for each call and close it.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataInfoTest {
	private MainActivityFragment a;

	/**
	 * Done when the container holds a fragment other than InitFragment, meaning onInitFinished has
	 * routed to a screen.
	 */
	private void start() {
		a = TestApp.start();
		TestApp.waitFor(() -> {
			Fragment f = a.getFragmentManager().findFragmentById(R.id.screenContainer);
			return f != null && !(f instanceof InitFragment);
		});
	}

	private void show() {
		a.showScreen(9);
		TestApp.screen(a, DataInfoFragment.class);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Returns the single number in the first row, for count queries.
	 */
	private long query(String sql) {
		SQLiteDatabase db = TestApp.db(a);
		long n = DatabaseUtils.longForQuery(db, sql, null);
		db.close();
		return n;
	}

	private void sql(String... sqls) {
		SQLiteDatabase db = TestApp.db(a);
		for (String sql : sqls)
			db.execSQL(sql);
		db.close();
	}

	private void toast(int id) {
		assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
	}

	private String info() {
		return ((TextView) a.findViewById(R.id.tvUpdateInfo)).getText().toString();
	}

	@Test
	public void backupThenRestore() {
		start();
		// The rows carry source and is_shared values, so the restore is checked field by field.
		sql("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers, source, is_shared) values (1155, 2, '3,17,22,41,49', 'tablet', 1)",
				"insert into userarchivejokers (user_draw_id, user_draw_column, jokers, is_shared) values (1155, 2, '7', 1)");
		show();
		click(R.id.btnBackup);
		toast(R.string.backupDone);
		assertTrue(a.findViewById(R.id.btnRestore).isEnabled());
		// Changes both tables after the backup: the numbers row goes and the joker becomes 9,
		// which the restore must undo.
		sql("delete from userarchivenumbers", "update userarchivejokers set jokers = '9'");
		click(R.id.btnRestore);
		toast(R.string.restoreDone);
		assertEquals(1, query("select count(*) from userarchivenumbers where user_draw_id = 1155 and user_draw_column = 2"
				+ " and numbers = '3,17,22,41,49' and source = 'tablet' and is_shared = 1"));
		assertEquals(1, query("select count(*) from userarchivejokers where jokers = '7' and is_shared = 1"));
	}

	@Test
	public void deleteAsksThenEmpties() {
		start();
		sql("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers) values (1150, 1, '1,2,3,4,5')",
				"insert into userarchivejokers (user_draw_id, user_draw_column, jokers) values (1150, 1, '4')");
		show();
		// The click only opens a confirmation, so the row must still be there until the positive
		// button is pressed.
		click(R.id.btnDeleteUserArchive);
		assertEquals(1, query("select count(*) from userarchivenumbers"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes in the background, so the test waits for the jokers table to empty.
		TestApp.waitFor(() -> query("select count(*) from userarchivejokers") == 0);
		toast(R.string.deleteArchiveDone);
		assertFalse(a.findViewById(R.id.btnDeleteUserArchive).isEnabled());
	}

	@Test
	public void internetUpdate() {
		start();
		show();
		click(R.id.doInternetUpdate);
		// Expects four new draws, 1155 to 1158, then info text naming the last stored draw and its
		// date.
		TestApp.waitFor(() -> a.getString(R.string.newDraws, 4).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, query("select count(*) from drawsjokers where draw_id between 1155 and 1158"));
		TestApp.waitFor(() -> info().contains("stored: 1158 of 25/05/2016") && info().contains("4 new draws"));
		assertTrue(((TextView) a.findViewById(R.id.doInternetUpdate)).getText().toString().contains("25/05/2016"));
	}

	@Test
	public void reinsertDrawData() {
		start();
		// Removes one shipped draw so the reinsert must bring back its five numbers.
		sql("delete from drawsnumbers where draw_id = 1150", "delete from drawsjokers where draw_id = 1150");
		show();
		click(R.id.btnReInsertDrawData);
		toast(R.string.reinsertDone);
		assertEquals(5, query("select count(*) from drawsnumbers where draw_id = 1150"));
	}

	@Test
	public void help() {
		start();
		a.showScreen(12);
		TestApp.screen(a, HelpFragment.class);
		assertEquals(a.getString(R.string.helpText), ((TextView) a.findViewById(R.id.helpText)).getText().toString());
	}

	@Test
	public void restoreWithoutBackup() {
		start();
		show();
		// With no backup made, restore only reports noBackup.
		click(R.id.btnRestore);
		toast(R.string.noBackup);
	}

	@Test
	public void offline() {
		start();
		// Points the server at port 1 on loopback so every request fails, and clears the active
		// network.
		System.setProperty("lotonumbers.server", "http://127.0.0.1:1");
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		show();
		TestApp.waitFor(() -> info().equals(a.getString(R.string.serverUnreachable)));
		click(R.id.doInternetUpdate);
		// The toast joins the title and the message with a newline.
		assertEquals(a.getString(R.string.noInternetTitle) + "\n" + a.getString(R.string.noInternetMsg), ShadowToast.getTextOfLatestToast());
	}
}
