/*
 * Checks the app's start-up against the local draw server. A first start imports the shipped draws
 * and records a version in preferences, and a later start fetches newer draws. Lower stored
 * versions trigger upgrade steps, and unusable data opens the data screen instead of the draw
 * list. Tests set the stored version or import result in preferences before a start, then read the
 * outcome from the database through TestApp.db and from AppPrefs.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.jallevo.educatednumbers.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	/**
	 * Returns the first column of the first row as an int. Each query here yields exactly one row.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		int n = cursor.getInt(0);
		cursor.close();
		return n;
	}

	/**
	 * Sets the version the next start takes the stored data to come from. commit() writes it
	 * synchronously, so it is in place before that start.
	 */
	private static void storedVersion(int version) {
		AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("storedVersionNumber", version).commit();
	}

	/** A new install imports the shipped draws; the next start fetches the server's new draws. */
	@Test
	public void startImportsThenSyncsDraws() {
		MainActivityFragment a = TestApp.start();
		TestApp.screen(a, DrawListFragment.class);
		SQLiteDatabase db = TestApp.db(a);
		assertEquals(1154, count(db, "select max(draw_id) from drawsjokers"));
		// A fresh install records 380, while the upgrade tests store lower values to make the
		// steps run.
		assertEquals(380, AppPrefs.getPreferences(a).getInt("storedVersionNumber", 0));

		// A second start on the same database syncs draws 1155..1158. That makes 14 draws of 5
		// numbers each, 70 number rows in all.
		a = TestApp.start();
		ListView list = (ListView) TestApp.screen(a, DrawListFragment.class).getView().findViewById(R.id.drawList);
		TestApp.waitFor(() -> list.getCount() == 14 && list.getChildCount() > 0);
		// Prints the visible texts to help read a failure, and asserts nothing.
		System.out.println("The screen shows: " + TestApp.screenText(a));
		assertEquals(1158, count(db, "select max(draw_id) from drawsjokers"));
		assertEquals(14 * 5, count(db, "select count(*) from drawsnumbers"));
		assertEquals(1158, a.getStatsDatabase().filterResult.latestDrawId);
	}

	/** Inconsistent draw tables give no latest draw, so no sync runs. */
	@Test
	public void inconsistentDrawsSkipTheSync() {
		MainActivityFragment a = TestApp.start();
		TestApp.screen(a, DrawListFragment.class);
		SQLiteDatabase db = TestApp.db(a);
		// A sixth number row for 1154 makes the two draw tables disagree, so the next start finds
		// no latest draw and fetches nothing.
		db.execSQL("insert into drawsnumbers (draw_id, draw_date, number, position) values (1154, '2016-05-11', 9, 5)");
		TestApp.screen(TestApp.start(), DrawListFragment.class);
		assertEquals(1154, count(db, "select max(draw_id) from drawsjokers"));
	}

	/** Versions before 1.09 copy the share flags; before 1.093 and with the marker draw, later draws are fetched anew. */
	@Test
	public void versionStepsRun() {
		MainActivityFragment a = TestApp.start();
		TestApp.screen(a, DrawListFragment.class);
		SQLiteDatabase db = TestApp.db(a);
		// A column whose joker row is flagged shared. After the upgrade from 340, the flag shows
		// on the numbers row too.
		db.execSQL("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers) values (1154, 1, '1,2,3,4,5')");
		db.execSQL("insert into userarchivejokers (user_draw_id, user_draw_column, jokers, is_shared) values (1154, 1, '7', 1)");
		// Draw 1160 carries the marker title. The upgrade removes it and fetches again, so the
		// latest draw ends at the server's 1158.
		db.execSQL("insert into drawsjokers (draw_id, draw_date, draw_id_title, joker) values (1160, '2016-05-13', '8388607', 1)");
		db.execSQL("insert into drawsnumbers (draw_id, draw_date, number, position) values (1160, '2016-05-13', 1, 0), (1160, '2016-05-13', 2, 1), (1160, '2016-05-13', 3, 2), (1160, '2016-05-13', 4, 3), (1160, '2016-05-13', 5, 4)");
		storedVersion(340);
		a = TestApp.start();
		TestApp.screen(a, DrawListFragment.class);
		assertEquals(1, count(db, "select is_shared from userarchivenumbers"));
		assertEquals(0, count(db, "select count(*) from drawsjokers where draw_id_title='8388607'"));
		assertEquals(1158, count(db, "select max(draw_id) from drawsjokers"));
		assertEquals(1158, a.getStatsDatabase().filterResult.latestDrawId);
	}

	/** A failed import opens the data screen until the draw data is inserted again; so does data from before 0.9. */
	@Test
	public void unusableDataOpensTheDataScreen() {
		// Marks the first import as failed, so the start shows DataInfoFragment instead of the
		// draw list.
		AppPrefs.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("initialDataImportSuccess", -2).commit();
		MainActivityFragment a = TestApp.start();
		TestApp.screen(a, DataInfoFragment.class);
		// Inserting the draw data again lets the next start reach the list.
		a.findViewById(R.id.btnReInsertDrawData).performClick();
		TestApp.screen(TestApp.start(), DrawListFragment.class);

		// A stored version of 300 also sends the start to the data screen.
		storedVersion(300);
		TestApp.screen(TestApp.start(), DataInfoFragment.class);
	}
}
