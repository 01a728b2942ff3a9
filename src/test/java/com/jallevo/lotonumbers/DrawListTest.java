/*
 * Drives the draw list screen through Robolectric against the local draw server, then checks list
 * rows, toasts, dialogs and the exported file. Each test starts the app with TestApp, waits for
 * DrawListFragment to have a statistics state, and then picks a menu action or types into the
 * dialog it opens. menu() clears that state before an action. The test can then wait for the state
 * to be non-null again as the sign that the action's refresh has finished. The server started by
 * the first test is shared by the whole class and stopped once at the end.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.DrawListHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawListTest {
	/**
	 * Input fields of the add-draw dialog, in the order fill() types into them: date, the five
	 * numbers, then the bonus.
	 */
	private static final int[] ADD = {R.id.addDrawDate, R.id.addDrawNumbers, R.id.addDrawBonus};
	private MainActivityFragment a;
	private DrawListFragment f;

	@Before
	public void start() {
		a = TestApp.start();
		f = TestApp.screen(a, DrawListFragment.class);
		// Rows are read only after the statistics state is set, so every test starts from a loaded
		// list.
		TestApp.waitFor(() -> f.getStatsState() != null);
	}

	/**
	 * Runs once after all tests, because TestApp.start() only creates the server while none is
	 * running.
	 */
	@AfterClass
	public static void stop() {
		TestApp.stop();
	}

	private ListView list() {
		return (ListView) f.getView().findViewById(R.id.drawList);
	}

	/**
	 * Clearing the state first lets the caller wait for it to be set again after the action's
	 * work.
	 */
	private void menu(int id) {
		f.setStatsState(null);
		f.onOptionsItemSelected(new RoboMenuItem(id));
	}

	/**
	 * With ids, texts[i] goes into the field ids[i]. With null ids, each text goes into the
	 * dialog's own view, which must be an EditText, so callers then pass one text. Idling the main
	 * looper after the OK press lets the dialog's result be handled before the caller asserts.
	 */
	private void fill(int[] ids, String... texts) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < texts.length; i++)
			((EditText) (ids == null ? shadowOf(d).getView() : d.findViewById(ids[i]))).setText(texts[i]);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest 30 draws; at the list's end the next page is appended. */
	@Test
	public void listPagesLatestFirst() throws Exception {
		assertEquals(4, shadowOf(a).getOptionsMenu().size());
		// Newest draw first. Its sum is 2+30+36+47+48 = 163, and only 47 is odd, giving 1/4.
		assertEquals("1154 2016-05-11: 2,30,36,47,48 + 3, sum 163, odd/even 1/4", list().getItemAtPosition(0));
		SQLiteDatabase db = TestApp.db(a);
		// Draws 1155..1190 are 36 new draws on top of the 10 shipped ones, 46 in all, but the
		// first page holds 30.
		for (int id = 1155; id <= 1190; id++)
			new DrawStore(db).insertDraw(new JSONObject("{drawID:" + id + ",drawDate:'2016-06-01',numbers:[1,2,3,4,5],bonus:1}"));
		f.setStatsState(null);
		f.refreshStatistics();
		TestApp.waitFor(() -> f.getStatsState() != null);
		assertEquals(30, list().getCount());
		// Selecting the last row of the first page loads the next page, which appends the other 16
		// rows down to the oldest draw, 1145.
		list().setSelection(29);
		TestApp.waitFor(() -> list().getCount() == 46);
		assertTrue(((String) list().getItemAtPosition(45)).startsWith("1145 "));
	}

	@Test
	public void checkForNewDrawStoresAndShowsThem() {
		menu(R.id.actionBar_checkRemoteForNewDraw);
		TestApp.waitFor(() -> f.getStatsState() != null);
		// The server holds draws 1155..1158, so 4 are stored and the list grows from 10 to 14
		// rows.
		assertEquals("4 new draws were added.", ShadowToast.getTextOfLatestToast());
		assertEquals(14, list().getCount());
		assertTrue(((String) list().getItemAtPosition(0)).startsWith("1158 2016-05-25: 1,13,25,40,46 + 5"));
	}

	/** The draw shows, and is found, with its numbers in the order they were drawn. */
	@Test
	public void addDrawStoresIt() {
		menu(R.id.actionBar_addNewDraw);
		fill(ADD, "2016-05-14", "43 28 25 23 17", "7");
		TestApp.waitFor(() -> f.getStatsState() != null);
		// The new draw takes id 1155, one past the latest, and keeps the entered order. Its sum is
		// 43+28+25+23+17 = 136, with four odd numbers and 28 even, giving 4/1.
		assertEquals("1155 2016-05-14: 43,28,25,23,17 + 7, sum 136, odd/even 4/1", list().getItemAtPosition(0));
		menu(R.id.actionBar_search);
		// The search dialog has a single free-text field, so no ids are given.
		fill(null, "43");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("1155 2016-05-14: 43,28,25,23,17 (1 shared)"));
	}

	@Test
	public void addDrawRefusesWrongInput() {
		menu(R.id.actionBar_addNewDraw);
		// Only four numbers are given, so the draw is refused and the list keeps its 10 rows.
		fill(ADD, "2016-05-14", "3 17 22 41", "7");
		assertEquals("Enter 5 different numbers from 1 to 49.", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list().getCount());
		AppConfig.Settings s = MainActivityFragment.appConfig.settings;
		// checkDraw returns 0 for valid input and otherwise the string id of the faulty field.
		// Commas, spaces, their mix and a bonus with a leading space all pass, and 10 is an
		// accepted bonus.
		assertEquals(0, DrawListHelper.checkDraw(s, "2016-05-14", "3,17, 22 41 49", " 10"));
		// An impossible date and a non-ISO format both fail the date check.
		assertEquals(R.string.addDrawBadDate, DrawListHelper.checkDraw(s, "2016-02-30", "3 17 22 41 49", "7"));
		assertEquals(R.string.addDrawBadDate, DrawListHelper.checkDraw(s, "14.05.2016", "3 17 22 41 49", "7"));
		// A repeated number, a number above 49 or below 1, and a sixth number each fail the
		// numbers check.
		assertEquals(R.string.addDrawBadNumbers, DrawListHelper.checkDraw(s, "2016-05-14", "3 17 22 41 41", "7"));
		assertEquals(R.string.addDrawBadNumbers, DrawListHelper.checkDraw(s, "2016-05-14", "3 17 22 41 50", "7"));
		assertEquals(R.string.addDrawBadNumbers, DrawListHelper.checkDraw(s, "2016-05-14", "0 17 22 41 49", "7"));
		assertEquals(R.string.addDrawBadNumbers, DrawListHelper.checkDraw(s, "2016-05-14", "3 17 22 41 49 5", "7"));
		// A bonus of 11 is out of range, and an empty bonus is refused as well.
		assertEquals(R.string.addDrawBadBonus, DrawListHelper.checkDraw(s, "2016-05-14", "3 17 22 41 49", "11"));
		assertEquals(R.string.addDrawBadBonus, DrawListHelper.checkDraw(s, "2016-05-14", "3 17 22 41 49", ""));
	}

	@Test
	public void exportWritesTheDraws() throws Exception {
		// Export opens no dialog and writes one line per stored draw, newest first, without the
		// sum and odd/even part of the list rows.
		menu(R.id.actionBar_exportData);
		File file = new File(a.getFilesDir(), "draws.txt");
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(10, lines.size());
		assertEquals("1154 2016-05-11: 2,30,36,47,48 + 3", lines.get(0));
		assertEquals("The draws were exported to " + file.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchShowsTheDrawsHoldingTheNumbers() {
		menu(R.id.actionBar_search);
		// Both numbers form the search. Draw 1145, which holds both, is listed before the newer
		// 1154, which holds only 2.
		fill(null, "2 42");
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sharing numbers with 2,42", shadowOf(result).getTitle().toString());
		String[] lines = shadowOf(result).getMessage().toString().split("\n");
		assertEquals(6, lines.length);
		assertEquals("1145 2016-04-09: 2,19,34,35,42 (2 shared)", lines[0]);
		assertEquals("1154 2016-05-11: 2,30,36,47,48 (1 shared)", lines[1]);
	}

	@Test
	public void archiveHistoryLeavesOutTheGivenColumn() {
		SQLiteDatabase db = TestApp.db(a);
		// The history is asked for column 1 of 1155, so that column is left out. Column 2 of 1155
		// shares 17, and column 1 of 1154 shares 3 and 17.
		db.execSQL("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers) values (1155, 1, '3,17,22,41,49'), (1155, 2, '1,17,20,30,40'), (1154, 1, '3,17,5,6,7')");
		db.close();
		// Calls showHistory directly with the numbers 3 and 17, draw 1155 and column "1". The
		// result is read from the alert dialog it shows.
		new ConcurrentHistoryTask(a, "jallevo.lotonumbers.db", MainActivityFragment.appConfig, null, null, null).showHistory(Map.of(0, "3", 1, "17"), "3,17", "1155", "", "1", true);
		assertEquals("1154 column 1: 3,17,5,6,7 (2 shared)\n1155 column 2: 1,17,20,30,40 (1 shared)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
