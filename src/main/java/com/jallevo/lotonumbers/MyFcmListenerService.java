/*
 * Handles push messages and token refreshes. onMessageReceived forwards only the JSONMessage data
 * entry to processJsonMessage, which parses it and either stores a new draw and optionally
 * notifies, or shows a plain message notification. The draw path runs only when the user chose
 * statistics and isDraw is set; otherwise a message with a non-empty title is shown when isMessage
 * is set. onNewToken logs the token and sends it on.
 */
package com.jallevo.lotonumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

	private static void processJsonMessage(Context context, String intentAction, String jsonContent)
	{
		// Taken once, so every retry and the notification share the same time.
		long currentMsTime = System.currentTimeMillis();
		JSONObject json = null;

		try {
			json = new JSONObject(jsonContent);
		}
		catch (JSONException e) {
			AppPrefs.log("MyFcmListenerService JSONException", e.toString());
		}

		// Malformed JSON is only logged; json stays null and nothing further happens.
		if(null != json) {
			boolean isDraw = json.optBoolean("isDraw");
			boolean isMessage = json.optBoolean("isMessage");
			json.optBoolean("isRequestUpdateUserData");

			SharedPreferences pref = AppPrefs.getPreferences(context);
			if(pref.getBoolean("usrChooseStats", true) && isDraw) {
				boolean breakFlag = false;
				int attemptCounter = 0;
				// Up to five attempts; only SQLiteException triggers another one, and any other
				// exception leaves the method.
				while(!breakFlag && attemptCounter < 5) {
					attemptCounter++;
					SQLiteDatabase db = null;

					try {
						String drawDate = json.optString("drawDate");
						drawDate = DateFormatter.formatDrawDate(drawDate);
						String title = context.getString(R.string.newDrawMessageGCM)
									+ " "
									+ drawDate
									+ ", "
									+ json.optString("drawIDTitle");

						db = AppPrefs.openDatabase(context, MainActivityFragment.appConfig, "jallevo.lotonumbers.db");

						DrawStore drawStore = new DrawStore(db);
						DrawStore.Result storedDraw = drawStore.insertDraw(json);

						// Closed before the notification is built, so that work runs with no
						// database open.
						db.close();
						boolean isGenerateNotification = json.optBoolean("generateNotification");
						if(isGenerateNotification) {
							String content = "";
							// Each number gets a leading comma that substring(1) below drops, e.g.
							// 3, 17, 22 gives ",3,17,22" and then "3,17,22".
							for(int i = 0; i < storedDraw.numbers.length; i++) {
								content += "," + storedDraw.numbers[i];
							}
							// Only the first word of the chosen-numbers title is used as the
							// numbers label.
							String[] titleParts = context.getString(R.string.userChosenNumbersTitle).split(" ");
							// Line breaks in the bonus label become spaces so it stays on one
							// line.
							String bonusNumberTitle = context.getString(R.string.bonusNumber).replaceAll("(\\r|\\n)", " ");
							// {0} takes the joined numbers and {1} the bonus number; the texts go in as
							// arguments too, so an apostrophe or brace in them is not read as pattern.
							content = MessageFormat.format(
										"{2}"
										+ "\n"
										+ "{3}"
										+ ": {0}\n"
										+ "{4}"
										+ ": {1}",
										content.substring(1), storedDraw.bonusNumber, title, titleParts[0], bonusNumberTitle
							);
							NotificationHelper.showDrawNotification(context, MainActivityFragment.class, intentAction, jsonContent, content, title, R.drawable.logo_smal_notificationl, currentMsTime);
						}
						breakFlag = true;
					}
					catch(SQLiteException err) {
						if(db != null)
							db.close();
						AppPrefs.log("MyFcmListenerService generateNotification SQLiteException", err.toString());
						AppPrefs.reportError(700, null, null);
						// After the fifth failure the loop ends with no draw stored and no
						// notification.
						breakFlag = false;
					}
				}
			}
			else
			{
				if(isMessage) {
					String messageTitle = json.optString("messageTitle");
					String messageBody = json.optString("messageBody");
					String messageURL = json.optString("messageURL");
					if(messageTitle.length() > 0) {
						NotificationHelper.showMessageNotification(context, MainActivityFragment.class, intentAction, jsonContent, messageTitle, messageBody, messageURL, R.drawable.logo_smal_notificationl);
					}
				}
			}
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Map<String, String> data = message.getData();
		if(data.containsKey("JSONMessage")) {
			String jsonMessage = data.get("JSONMessage");
			// Messages without a JSONMessage entry are ignored.
			processJsonMessage(getApplicationContext(), "com.jallevo.lotonumbers.DISPLAY_MESSAGE", jsonMessage);
		}
	}

	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);
		AppPrefs.log("GCM", "Refreshed token: " + s);
		NotificationHelper.sendToken(getApplication().getApplicationContext(), s, "https://lottery.example", false);
	}
}
