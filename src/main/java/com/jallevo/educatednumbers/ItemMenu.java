package com.jallevo.educatednumbers;

import android.app.Activity;

public class ItemMenu {
	public static void show(Activity activity, AppConfig config, DrawActions.HistoryData history, int viewId, Object filter, StatsDatabase statsDb, Object unused) {
		throw new UnsupportedOperationException("ItemMenu.show: issue 4");
	}
}
