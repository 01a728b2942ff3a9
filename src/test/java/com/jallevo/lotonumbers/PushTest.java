/*
 * Feeds push payloads straight into MyFcmListenerService as Robolectric creates it, with the
 * shared app config cleared, as in a process where the app never ran. receive() wraps a JSON
 * string under the JSONMessage key of a RemoteMessage, hands it to the service and returns every
 * notification posted so far. A test's counts therefore include its own earlier messages. The
 * results are checked in the stored draw rows, the posted notifications and their tap intents, the
 * log, and the token list on the server.
 */
package com.jallevo.lotonumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.ServerApi;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Push messages through the service as Android starts it, in a process where the app did not run: a
 * draw, a message, a bad payload, a new token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private MyFcmListenerService s;

	@Before
	public void startService() {
		// Clearing the static config makes the service run without anything the activity would
		// have set up.
		MainActivityFragment.appConfig = null;
		s = Robolectric.setupService(MyFcmListenerService.class);
	}

	/**
	 * The returned list holds every notification posted on the service's manager, not only the one
	 * for this message.
	 */
	private List<Notification> receive(String json) {
		Bundle data = new Bundle();
		data.putString("JSONMessage", json);
		s.onMessageReceived(new RemoteMessage(data));
		return shadowOf((NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void drawIsStoredAndNotified() {
		List<Notification> shown = receive("{\"isDraw\":true,\"generateNotification\":true,\"drawID\":1160,\"drawDate\":\"2016-06-01\","
			+ "\"drawIDTitle\":\"2016/044 New Year's\",\"numbers\":[4,9,23,31,47],\"bonus\":3}");
		// Opens the database by name with a null config, since no activity has run. The number
		// rows are read back in position order.
		SQLiteDatabase db = AppPrefs.openDatabase(s, null, "jallevo.lotonumbers.db");
		String stored = "";
		try (Cursor c = db.rawQuery("select number from drawsnumbers where draw_id=1160 order by position", null)) {
			while (c.moveToNext())
				stored += c.getInt(0) + " ";
		}
		try (Cursor c = db.rawQuery("select draw_date, draw_id_title, joker from drawsjokers where draw_id=1160", null)) {
			assertTrue(c.moveToFirst());
			stored += c.getString(0) + " " + c.getString(1) + " " + c.getInt(2);
		}
		db.close();
		// The numbers come in drawn order, followed by the date, the title and the bonus stored as
		// joker.
		assertEquals("4 9 23 31 47 2016-06-01 2016/044 New Year's 3", stored);

		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		// The ISO date 2016-06-01 is shown day first as 01/06/2016, followed by the draw title.
		assertEquals("New draw 01/06/2016, 2016/044 New Year's", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New draw 01/06/2016, 2016/044 New Year's\nNumbers: 4,9,23,31,47\nLucky number: 3",
			n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// A tap opens the main activity with the display-message action.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.jallevo.lotonumbers.DISPLAY_MESSAGE", tap.getAction());
		assertEquals(MainActivityFragment.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void messageWithTitleIsShownAndWithoutTitleNot() {
		// A message with an empty title posts nothing, so the titled one is then the only
		// notification.
		assertEquals(0, receive("{\"isMessage\":true,\"messageTitle\":\"\",\"messageBody\":\"Play now\"}").size());
		List<Notification> shown = receive("{\"isMessage\":true,\"messageTitle\":\"Jackpot\",\"messageBody\":\"Play now\","
			+ "\"messageURL\":\"https://example.org/jackpot\"}");
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("Jackpot", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Play now", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// With a messageURL, a tap opens that address through ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("https://example.org/jackpot", tap.getDataString());
	}

	@Test
	public void payloadNotJsonIsLoggedAndDropped() {
		assertEquals(0, receive("not json").size());
		// The parse failure is logged under its own tag, and nothing is posted.
		assertEquals(1, ShadowLog.getLogsForTag("MyFcmListenerService JSONException").size());
	}

	@Test
	public void newTokenIsSentToServer() {
		// Starting the app starts the server and sets its url property, which the token upload
		// needs.
		TestApp.start();
		s.onNewToken("token-7");
		// The upload is not awaited by onNewToken, so the test polls the server's /tokens list
		// until the token shows.
		TestApp.waitFor(() -> ServerApi.call(TestApp.server.url(), "/tokens", null).toString().contains("\"token-7\""));
	}
}
