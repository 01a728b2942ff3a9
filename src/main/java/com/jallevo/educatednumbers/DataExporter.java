/*
 * Writes screen and database data to text files in the app's internal files directory and reports
 * the outcome in a toast. Statistics come from the rows of the screen's table, and draws from
 * DrawListHelper.readDraws, one line per entry.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jallevo.lotonumbers.R;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class DataExporter {
	/**
	 * Writes the screen's table to a file named by the screen (its layout's tag).
	 */
	public static void exportStatistics(Activity activity, StatisticsTable table, View rootView) {
		TableLayout rows = rootView.findViewById(R.id.statsTable);
		File file = new File(activity.getFilesDir(), rootView.getTag() + ".txt");
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++)
					out.print((j > 0 ? "\t" : "") + ((TextView) row.getChildAt(j)).getText());
				out.println();
			}
			Toaster.show(activity, activity.getString(R.string.statsExported, file.getPath()));
		} catch (IOException e) {
			Toaster.show(activity, activity.getString(R.string.statsExportFailed, e.getMessage()));
		}
	}

	public static void exportDraws(Activity activity, AppConfig config, String dbName) {
		File file = new File(activity.getFilesDir(), "draws.txt");
		// Unlike the statistics file, this file is written in the platform's default charset.
		try (PrintWriter out = new PrintWriter(file)) {
			for (String line : DrawListHelper.readDraws(activity, config, dbName, 0, -1, false))
				out.println(line);
			Toaster.show(activity, activity.getString(R.string.exportDrawsDone, file.getPath()));
		} catch (IOException e) {
			Toaster.show(activity, activity.getString(R.string.exportDrawsFailed, e.getMessage()));
		}
	}
}
