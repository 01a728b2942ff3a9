/*
 * Exercises the user archive screen, which lists the user's own columns of numbers per draw. Tests
 * page the list, add, edit, copy and delete columns, read them aloud and sync them with the
 * account's other devices through the local server. start() writes columns straight into the
 * database and opens the screen. The helpers then act on list rows by position, press popup and
 * dialog items through Robolectric shadows, and wait with until(). After each test the sign-in is
 * restored and the server stopped, so every test gets a new server without earlier columns.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DrawRow;
import com.jallevo.educatednumbers.ServerApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.SignIn;

@RunWith(RobolectricTestRunner.class)
public class UserArchiveTest {
	MainActivityFragment a;
	UserArchiveFragment f;
	SQLiteDatabase db;
	ListView l;

	/**
	 * Each poll also moves the looper clock on by 500 ms, so work posted with a delay runs too.
	 */
	static void until(BooleanSupplier c) {
		TestApp.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return c.getAsBoolean();
		});
	}

	/**
	 * Only the newest toast is compared, and it must match exactly.
	 */
	static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the app, stores own columns '2,30,36,41,49' + 3 for draws from..to and opens the archive. */
	void start(int from, int to) {
		a = TestApp.start();
		// Waits only until the start-up screen is gone, whichever screen follows.
		TestApp.waitFor(() -> !(a.getFragmentManager().findFragmentById(R.id.screenContainer) instanceof InitFragment));
		db = TestApp.db(a);
		for (int i = from; i <= to; i++)
			store(i, "");
		show();
	}

	/**
	 * The sign-in in place when the class loads, which signBackIn restores after tests that sign
	 * out or in as others.
	 */
	static final String[] LOCAL = {SignIn.accountName(), SignIn.accountKey(), SignIn.serviceToken()};

	/** Back to the stand-in's local account, and a new server for the next test. */
	@After
	public void signBackIn() {
		SignIn.signInForTest(LOCAL[0], LOCAL[1], LOCAL[2]);
		TestApp.stop();
	}

	void store(int id, String source) {
		// The column number is one more than the draw's existing columns, so repeated calls give
		// columns 1, 2, 3. Every column gets numbers 2,30,36,41,49 and joker 3. The source names
		// the device it came from and is empty for own columns.
		db.execSQL("insert into userarchivenumbers (user_draw_id, user_draw_column, numbers, source) values (?1, (select count(*)+1 from userarchivenumbers where user_draw_id=?1), '2,30,36,41,49', ?2)", new Object[]{id, source});
		db.execSQL("insert into userarchivejokers (user_draw_id, user_draw_column, jokers) values (?1, (select count(*)+1 from userarchivejokers where user_draw_id=?1), '3')", new Object[]{id});
	}

	void show() {
		a.showScreen(2);
		f = TestApp.screen(a, UserArchiveFragment.class);
		l = (ListView) f.rootView.findViewById(R.id.user_archive_list_main_layout);
		// More than one child means at least one row after the first has been laid out.
		until(() -> l.getChildCount() > 1);
	}

	/** Scrolls until the last row shows at the bottom, in part. */
	void scrollToEnd() {
		// Puts the last row's top 10 pixels above the list's bottom, so only part of it shows.
		l.setSelectionFromTop(l.getCount() - 1, l.getHeight() - 10);
	}

	long count(String where) {
		// The where text is pasted into the SQL, so count("1") counts every column.
		return DatabaseUtils.longForQuery(db, "select count(*) from userarchivenumbers where " + where, null);
	}

	DrawRow row(int p) {
		return (DrawRow) l.getItemAtPosition(p);
	}

	void tap(int p) {
		l.performItemClick(l.getChildAt(p), p, 0);
		// One poll lets the tap's dialog or result be posted.
		until(() -> true);
	}

	void menu(int p, int item) {
		// Calls the long-click listener directly, waits for the popup it opens, then fires the
		// chosen item.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(p), p, 0);
		until(() -> ShadowPopupMenu.getLatestPopupMenu() != null);
		PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void register(String account, String device) throws Exception {
		// Registers one column for draw 1150 on the server under this account and device, so the
		// app sees another device on the account.
		ServerApi.call("", "/columns", new JSONObject("{account:" + account + ",key:k,device:" + device + ",columns:[{drawId:1150,column:1,numbers:'1,2,3,4,5',bonus:'9'}]}"));
	}

	static String columnsOf(String device) {
		return ServerApi.call("", "/columns?device=" + device, null).toString();
	}

	ImageButton syncButton() {
		// The sync action is an ImageButton whose icon shows the sync state, and icon() waits for
		// the drawable resource it was built from.
		return (ImageButton) shadowOf(a).getOptionsMenu().findItem(R.id.actionBar_syncColumns).getActionView();
	}

	void icon(int drawable) {
		until(() -> shadowOf(syncButton().getDrawable()).getCreatedFromResId() == drawable);
	}

	/** The list pages by draws (two columns of 1154, then every second draw), a column is added (after a wrong one), sent to the account's other device and marked sent, a tap shows the details. */
	@Test
	public void listAddAndDetails() throws Exception {
		start(1154, 1154);
		for (int i = 1120; i <= 1154; i += 2)
			store(i, "");
		show();
		// Rows 1 and 2 are the two columns of 1154, then one row per draw from 1152 down to 1136,
		// 10 draws in all. The next page adds 5 rows, 1134 down to 1126.
		assertEquals(12, l.getCount());
		assertEquals("1136", row(11).getDrawId());
		scrollToEnd();
		until(() -> l.getCount() == 17);
		assertEquals("1126", row(16).getDrawId());

		l.setSelection(0);
		tap(1);
		// The column 2,30,36,41,49 + 3 against the shipped draw 1154 (2,30,36,47,48 + 3) matches
		// 2, 30, 36 and the lucky number.
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Matched: 3 numbers, 1 lucky number\nRang 4"));

		register(LOCAL[0], "annB");
		// The fields are draw id, five numbers and bonus, and the repeated 3 is refused.
		add("1155", "3", "3", "22", "41", "49", "7");
		toast("Enter 5 different numbers from 1 to 49.");
		// Entered as 49 3 22 41 17, the numbers are stored in ascending order.
		add("1155", "49", "3", "22", "41", "17", "7");
		toast("The column was saved.");
		// Waits for the column to reach annB and to show as newest draw at row 1, and for no
		// column to remain unsent.
		until(() -> columnsOf("annB").contains("3,17,22,41,49") && "1155".equals(row(1).getDrawId()) && count("is_shared=0") == 0);
		icon(R.drawable.device_sync);
		assertEquals("3,17,22,41,49", row(1).getMyNumbers());
		tap(1);
		// Draw 1155 is not stored, so no match can be shown.
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("The draw is not stored yet."));
	}

	void add(String... in) {
		f.onOptionsItemSelected(new RoboMenuItem(R.id.actionBar_addNewUserColumn));
		ViewGroup g = (ViewGroup) shadowOf(dialog()).getView();
		for (int i = 0; i < in.length; i++)
			((EditText) (i == 0 ? g.getChildAt(0) : ((ViewGroup) g.getChildAt(1)).getChildAt(i - 1))).setText(in[i]);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
	}

	/** A tap on a device's column copies or deletes that draw's device columns; a long tap marks it. */
	@Test
	public void useMenuOfDeviceColumns() {
		start(1150, 1150);
		// Draw 1150 now has one own column and two from devB.
		store(1150, "devB");
		store(1150, "devB");
		show();
		// A long tap on a device column adds it to the selection.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(2), 2, 0);
		assertEquals(1, f.requestParams.selection.size());
		tap(2);
		// Item 0 copies the draw's two devB columns as own ones, giving 3 own columns.
		shadowOf(dialog()).clickOnItem(0);
		toast("Columns copied: 2");
		assertEquals(3, count("source=''"));
		show();
		tap(2);
		// Item 1 deletes the draw's two devB columns, leaving the 3 own ones.
		shadowOf(dialog()).clickOnItem(1);
		toast("Columns deleted: 2");
		assertEquals(3, count("1"));
	}

	/** The long-tap menu of an own column; read aloud also after Home and back; a delete leaves the other device too. */
	@Test
	public void columnMenu() throws Exception {
		start(1154, 1154);
		store(1154, "");
		register(LOCAL[0], "danB");
		show();
		menu(1, R.id.action_UserArchiveColumnConcurentHistoryUserArchive);
		assertTrue(dialog().isShowing());
		for (int i = 0; i < 2; i++) {
			menu(1, R.id.action_UserArchiveColumnToSpeech);
			ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
			tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
			assertFalse(tts.isShutdown());
			assertEquals("2,30,36,41,49, Lucky\nnumber3", tts.getLastSpokenText());
			// Going through Home and back before the second round checks that reading aloud still
			// works after the activity restarts.
			TestApp.controller.pause().stop().restart().start().resume();
		}

		// Row 2 is column 2 of 1154. Setting its first number to 1 stores 1,30,36,41,49 without
		// adding a column.
		menu(2, R.id.action_UserArchiveEditColumn);
		ViewGroup g = (ViewGroup) shadowOf(dialog()).getView();
		assertEquals("1154", ((EditText) g.getChildAt(0)).getText().toString());
		((EditText) ((ViewGroup) g.getChildAt(1)).getChildAt(0)).setText("1");
		click(AlertDialog.BUTTON_POSITIVE);
		toast("The column was saved.");
		assertEquals(1, count("user_draw_column=2 and numbers='1,30,36,41,49'"));
		assertEquals(2, count("1"));

		menu(1, R.id.action_UserArchiveCopyColumn);
		((SeekBar) dialog().findViewById(R.id.sbUserArciveMultipleDraws)).setProgress(2);
		dialog().findViewById(R.id.saveUserArciveMultipleDrawsCount).performClick();
		until(() -> count("user_draw_id>1154") == 3 && l.getCount() == 6);

		// Deleting one of the 5 columns leaves 4. danB's column count on the server drops to 4,
		// counted as the pieces around each drawId.
		menu(4, R.id.action_UserArchiveDeleteColumn);
		click(AlertDialog.BUTTON_POSITIVE);
		toast("The column was deleted.");
		assertEquals(4, count("1"));
		until(() -> columnsOf("danB").split("drawId").length == 5);
		menu(1, R.id.action_UserArchiveSendColumn);
		// Sending one column needs a paid level, and once savedUserLevel 2 is stored the same send
		// syncs it.
		toast("The purchase was not completed.");
		AppPrefs.getPreferences(a).edit().putInt("savedUserLevel", 2).commit();
		menu(1, R.id.action_UserArchiveSendColumn);
		toast("Columns synced: 1");
	}

	/** Signed out nothing syncs; signed in, a selected column is sent and marked, a long press sends the rest and takes the other device's columns, and the icon follows. */
	@Test
	public void syncWithDevices() throws Exception {
		// Signed out, the long press fails with the sign-in toast and leaves both columns unsent.
		SignIn.signInForTest(null, null, null);
		start(1153, 1154);
		icon(R.drawable.device_sync_pend);
		syncButton().performLongClick();
		toast("The columns could not be synced. Are you signed in?");
		assertEquals(2, count("is_shared=0"));
		until(() -> !f.progressDialog.dialog.isShowing());

		SignIn.signInForTest(LOCAL[0], LOCAL[1], LOCAL[2]);
		register(LOCAL[0], "bobB");
		show();
		// Waits until the sync manager has loaded the account's devices.
		until(() -> f.syncManager.getDevices() != null);
		// The first click enters select mode and the tap selects row 1. After the second click,
		// the negative button leads to one column synced.
		syncButton().performClick();
		tap(1);
		syncButton().performClick();
		click(AlertDialog.BUTTON_NEGATIVE);
		toast("Columns synced: 1");
		until(() -> count("is_shared=0") == 1);
		// The long press sends the remaining unsent column and takes bobB's column, one more row,
		// and the icon turns to the synced one.
		syncButton().performLongClick();
		until(() -> l.getCount() == 4);
		assertEquals(1, count("source='bobB' and is_shared=1"));
		icon(R.drawable.device_sync);
	}

	/** With a cap of 12 draws the next page takes 3 columns, then the cap's warning shows until the last row is in full view. */
	@Test
	public void pagingLimits() {
		start(1130, 1154);
		// The cap is lowered after the first page. The next page brings the list to 14 rows, and a
		// further scroll only warns.
		MainActivityFragment.appConfig.settings.maxArchiveColumns = 12;
		scrollToEnd();
		until(() -> l.getCount() == 14);
		scrollToEnd();
		toast("Only 12 draws of columns can be shown.");
		assertEquals(14, l.getCount());
		// With the last row shown in full, no toast follows.
		ShadowToast.reset();
		l.setSelection(13);
		until(() -> true);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** Syncing with nothing selected ends select mode; a selection can be cleared. */
	@Test
	public void emptySelection() throws Exception {
		start(1154, 1154);
		register(LOCAL[0], "cyB");
		show();
		until(() -> f.syncManager.getDevices() != null);
		syncButton().performClick();
		// Two clicks with no row tapped end select mode with a toast.
		syncButton().performClick();
		toast("No column is selected.");
		assertTrue(!f.selectMode);
		syncButton().performClick();
		tap(1);
		syncButton().performClick();
		// The neutral button clears the selection and leaves select mode.
		click(AlertDialog.BUTTON_NEUTRAL);
		until(() -> !f.selectMode);
		assertTrue(f.syncManager.getSelected().isEmpty());
	}
}
