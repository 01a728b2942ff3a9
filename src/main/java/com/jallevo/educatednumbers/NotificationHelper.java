package com.jallevo.educatednumbers;

import android.content.Context;

public class NotificationHelper {
	public static void showDrawNotification(Context context, Class<?> target, String intentAction, String jsonContent, String content, String title, int icon, long when) {
		throw new UnsupportedOperationException("NotificationHelper.showDrawNotification: issue 7");
	}

	public static void showMessageNotification(Context context, Class<?> target, String intentAction, String jsonContent, String title, String body, String url, int icon) {
		throw new UnsupportedOperationException("NotificationHelper.showMessageNotification: issue 7");
	}

	public static void sendToken(Context context, String token, String url, boolean unused) {
		throw new UnsupportedOperationException("NotificationHelper.sendToken: issue 7");
	}
}
