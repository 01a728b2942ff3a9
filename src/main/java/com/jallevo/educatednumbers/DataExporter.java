package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

public class DataExporter {
	public static void exportStatistics(Activity activity, StatisticsTable table, View rootView) {
		android.widget.TableLayout rows = (android.widget.TableLayout) rootView.findViewById(com.jallevo.lotonumbers.R.id.statsTable);
		java.io.File file = new java.io.File(activity.getFilesDir(), "statistics.txt");
		try (java.io.PrintWriter out = new java.io.PrintWriter(file, "UTF-8")) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++)
					out.print((j > 0 ? "\t" : "") + ((android.widget.TextView) row.getChildAt(j)).getText());
				out.println();
			}
			Toaster.show(activity, activity.getString(com.jallevo.lotonumbers.R.string.statsExported, file.getPath()));
		} catch (java.io.IOException e) {
			Toaster.show(activity, activity.getString(com.jallevo.lotonumbers.R.string.statsExportFailed, e.getMessage()));
		}
	}

	public static void exportDraws(Activity activity, AppConfig config, String dbName) {
		java.io.File file = new java.io.File(activity.getFilesDir(), "draws.txt");
		try (java.io.PrintWriter out = new java.io.PrintWriter(file)) {
			for (String line : DrawListHelper.readDraws(activity, config, dbName, 0, -1, false))
				out.println(line);
			Toaster.show(activity, activity.getString(com.jallevo.lotonumbers.R.string.exportDrawsDone, file.getPath()));
		} catch (java.io.IOException e) {
			Toaster.show(activity, activity.getString(com.jallevo.lotonumbers.R.string.exportDrawsFailed, e.getMessage()));
		}
	}
}
