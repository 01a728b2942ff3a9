/*
 * Both kinds of notification go through show(), each under its own fixed id. A new draw
 * notification therefore replaces the last draw notification, and a message replaces the last
 * message. On Android O and later, show() first registers the channel. sendToken posts the token
 * in the background and only logs whether the server answered.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.jallevo.lotonumbers.R;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Shows the push notifications and sends the push token to the server.
 */
public class NotificationHelper {
	private static final String CHANNEL = "push";
	/**
	 * Separate ids let a draw notice and a message be shown at the same time.
	 */
	private static final int DRAW_ID = 1;
	private static final int MESSAGE_ID = 2;

	public static void showDrawNotification(Context context, Class<?> target, String intentAction, String jsonContent, String content, String title, int icon, long when) {
		show(context, DRAW_ID, targetIntent(context, target, intentAction, jsonContent), title, content, icon, when);
	}

	public static void showMessageNotification(Context context, Class<?> target, String intentAction, String jsonContent, String title, String body, String url, int icon) {
		// A non-empty url opens in a viewer; otherwise the app's target gets the JSON. url must
		// not be null.
		Intent intent = url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : targetIntent(context, target, intentAction, jsonContent);
		show(context, MESSAGE_ID, intent, title, body, icon, System.currentTimeMillis());
	}

	public static void sendToken(Context context, String token, String url, boolean unused) {
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				// The body is {"token": token}; a null answer is logged as not sent.
				return ServerApi.call(url, "/token", new JSONObject(Collections.singletonMap("token", token)));
			}

			@Override
			protected void onPostExecute(JSONObject answer) {
				AppPrefs.log("GCM", (answer != null ? "Token sent: " : "Token not sent: ") + token);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static Intent targetIntent(Context context, Class<?> target, String intentAction, String jsonContent) {
		// The target reads the raw JSON from the "JSONMessage" extra.
		return new Intent(context, target).setAction(intentAction).putExtra("JSONMessage", jsonContent);
	}

	private static void show(Context context, int id, Intent intent, String title, String text, int icon, long when) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O on; creating an existing channel again changes
			// nothing.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.pushChannelName), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title).setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text))
			.setSmallIcon(icon).setWhen(when).setAutoCancel(true)
			.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		// notify with the same id replaces the shown notification instead of adding one.
		manager.notify(id, builder.build());
	}
}
