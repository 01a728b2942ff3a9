package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

public class DataExporter {
	public static void exportStatistics(Activity activity, StatisticsTable table, View rootView) {
		throw new UnsupportedOperationException("DataExporter.exportStatistics: issue 4");
	}

	public static void exportDraws(Activity activity, AppConfig config, String dbName) {
		throw new UnsupportedOperationException("DataExporter.exportDraws: issue 3");
	}
}
