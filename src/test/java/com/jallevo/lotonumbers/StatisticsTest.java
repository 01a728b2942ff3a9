/*
 * Opens the statistics screens on a database holding only three known draws and checks the tables
 * they build. These are per-number counts and sums (screen 4), allocation patterns over five
 * ranges (screen 5) and pairs of numbers (screen 6). rows() reads each table row back as its cells
 * joined by spaces, and row() finds a row by that text for clicks and long presses. The same
 * database also drives the row dialogs, the export file and the upgrade prompt.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.FilterResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	/** Starts the app, replaces the draws with three of the test's own and opens the screen. */
	private static MainActivityFragment open(int screen) throws Exception {
		MainActivityFragment a = TestApp.start();
		// Waits for start-up to reach the draw list before the draws are replaced.
		TestApp.waitFor(() -> a.getFragmentManager().findFragmentById(R.id.screenContainer) instanceof DrawListFragment);
		SQLiteDatabase db = TestApp.db(a);
		// Both draw tables are emptied so that only draws 2001..2003 count.
		db.execSQL("delete from drawsnumbers");
		db.execSQL("delete from drawsjokers");
		DrawStore store = new DrawStore(db);
		store.insertDraw(new JSONObject("{\"drawID\":2001,\"drawDate\":\"2020-01-01\",\"numbers\":[1,2,11,21,49],\"bonus\":3}"));
		store.insertDraw(new JSONObject("{\"drawID\":2002,\"drawDate\":\"2020-01-04\",\"numbers\":[1,12,22,31,41],\"bonus\":5}"));
		// Draw 2003 is given out of order, and numbers 1 and 2 recur from 2001.
		store.insertDraw(new JSONObject("{\"drawID\":2003,\"drawDate\":\"2020-01-08\",\"numbers\":[42,1,23,2,13],\"bonus\":7}"));
		db.close();
		a.showScreen(screen);
		// More than one row means data rows have been added under the header.
		TestApp.waitFor(() -> a.findViewById(R.id.statsTable) != null && rows(a).size() > 1);
		return a;
	}

	/** The table's rows, each as its cells joined by a space. */
	private static List<String> rows(MainActivityFragment a) {
		ViewGroup table = (ViewGroup) a.findViewById(R.id.statsTable);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			StringBuilder text = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++)
				text.append(j > 0 ? " " : "").append(((TextView) row.getChildAt(j)).getText());
			rows.add(text.toString());
		}
		return rows;
	}

	private static View row(MainActivityFragment a, String text) {
		// When no row has the text, indexOf gives -1, and getChildAt(-1) returns null.
		return ((ViewGroup) a.findViewById(R.id.statsTable)).getChildAt(rows(a).indexOf(text));
	}

	/** Each number's count and last draw, then the sums; a row opens the draws it appeared in. */
	@Test
	public void numbersAndSums() throws Exception {
		MainActivityFragment a = open(4);
		List<String> rows = rows(a);
		assertEquals("Number Drawn Last draw", rows.get(0));
		// Number 1 is in all three draws, last in 2003, and 49 only in 2001.
		assertTrue(rows.contains("1 3 2003"));
		assertTrue(rows.contains("2 2 2003"));
		assertTrue(rows.contains("49 1 2001"));
		// Number 3 is in no draw, so its last-draw cell is empty.
		assertEquals("3 0 ", rows.get(1));
		// Rows 1..49 hold the numbers, so the sums start at row 50. Draw 2001 sums 84 and 2003
		// sums 81, both in 80-89, while 2002 sums 107.
		assertEquals(Arrays.asList("Sums of the drawn numbers", "100-109 1 2002", "80-89 2 2003"), rows.subList(50, 53));

		// A hand-made result with count 8 for number 2 only, so the dialog's bracketed counts can
		// be told apart. Every other number shows 0.
		FilterResult counts = new FilterResult();
		counts.counts = new int[50];
		counts.counts[2] = 8;
		a.getStatsDatabase().filterResult = counts;
		row(a, "2 2 2003").performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("2", dialog.getTitle().toString());
		// Draws holding 2, newest first, each with numbers in stored order, each number's count in
		// brackets, then + bonus.
		assertEquals("2003: 42(0) 1(0) 23(0) 2(8) 13(0) + 7\n2001: 1(0) 2(8) 11(0) 21(0) 49(0) + 3\n", dialog.getMessage().toString());
	}

	/** Allocation patterns over the five ranges; a long press opens one menu; the export writes the table as shown, to the screen's own file. */
	@Test
	public void allocationsExport() throws Exception {
		MainActivityFragment a = open(5);
		assertEquals("Allocations", a.getTitle());
		List<String> rows = rows(a);
		assertEquals(3, rows.size());
		// Over 1-10, 11-20, 21-30, 31-40 and 41-49, draw 2002 has one number in each. Draws 2001
		// and 2003 both split as 2-1-1-0-1, last seen in 2003.
		assertEquals("1-1-1-1-1 1 2002", rows.get(1));
		assertEquals("2-1-1-0-1 2 2003", rows.get(2));
		TestApp.longPress(row(a, "2-1-1-0-1 2 2003"));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.actionBar_exportData) != null);
		Fragment screen = a.getFragmentManager().findFragmentById(R.id.screenContainer);
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.actionBar_exportData));
		File file = new File(a.getFilesDir(), "allocations.txt");
		// The file has a header naming the ranges, then tab-separated cells for each row as shown.
		assertEquals("Allocation (1-10, 11-20, 21-30, 31-40, 41-49)\tDrawn\tLast draw\n1-1-1-1-1\t1\t2002\n2-1-1-0-1\t2\t2003\n",
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getPath()));
	}

	/** Pairs drawn together; a long press opens one menu; a header tap sorts by its column, a second tap the other way. */
	@Test
	public void combinationsSort() throws Exception {
		MainActivityFragment a = open(6);
		// Each draw gives 10 pairs, and 1-2 occurs in both 2001 and 2003. So 30 pairs make 29
		// distinct rows, plus the header.
		assertEquals(1 + 3 * 10 - 1, rows(a).size());
		assertEquals("1-11 1 2001", rows(a).get(1));
		assertEquals("23-42 1 2003", rows(a).get(29));
		TestApp.longPress(row(a, "1-11 1 2001"));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

		// The first tap on the count header puts 1-2, the only pair drawn twice, last. The second
		// tap reverses the order and puts it first.
		a.findViewById(R.id.statsHeaderCount).performClick();
		TestApp.waitFor(() -> rows(a).get(29).equals("1-2 2 2003"));
		a.findViewById(R.id.statsHeaderCount).performClick();
		TestApp.waitFor(() -> rows(a).get(1).equals("1-2 2 2003"));
	}

	/** The upgrade button asks the billing stand-in, which answers unpaid; none on offer hides it. */
	@Test
	public void upgradeUnpaid() throws Exception {
		MainActivityFragment a = open(4);
		assertEquals("Upgrade to version 2 to see every statistic.", ((TextView) a.findViewById(R.id.popupWindowTvUpgrade)).getText().toString());
		a.findViewById(R.id.popupWindowBtnUpgrade).performClick();
		// The purchase answers unpaid, so no user level is saved.
		assertEquals(a.getString(R.string.purchaseNotDone), ShadowToast.getTextOfLatestToast());
		assertFalse(AppPrefs.getPreferences(a).contains("savedUserLevel"));

		// With no upgrade version offered, the next screen hides the upgrade prompt.
		MainActivityFragment.appConfig.layout.upgradeVersion = 0;
		a.showScreen(5);
		TestApp.waitFor(() -> a.getFragmentManager().findFragmentById(R.id.screenContainer) instanceof AllocationsFragment);
		assertEquals(View.GONE, a.findViewById(R.id.upgradeMsgContainer).getVisibility());
	}
}
