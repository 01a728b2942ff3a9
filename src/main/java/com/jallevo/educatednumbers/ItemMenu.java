package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItemMenu {
	/**
	 * Shows the draws, latest first, in which the clicked row's item appeared (the row's tag), with
	 * the numbers of the filter's range and, when known, how often each was drawn.
	 */
	public static void show(Activity activity, AppConfig config, DrawActions.HistoryData history, int viewId, Object filter, StatsDatabase statsDb, Object unused) {
		View row = activity.findViewById(viewId);
		StatsFilter range = (StatsFilter) filter;
		List<String> ids = Arrays.asList(TextUtils.split((String) row.getTag(), ","));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, int[]> draw : history.draws.descendingMap().entrySet()) {
			if (!ids.contains(String.valueOf(draw.getKey())))
				continue;
			int[] numbers = draw.getValue();
			text.append(draw.getKey()).append(':');
			for (int i = 0; i < numbers.length - 1; i++)
				if (numbers[i] >= range.from && numbers[i] <= range.to)
					text.append(' ').append(numbers[i]).append(range.counts == null ? "" : "(" + range.counts[numbers[i]] + ")");
			text.append(" + ").append(numbers[numbers.length - 1]).append('\n');
		}
		new AlertDialog.Builder(activity).setTitle(((TextView) ((TableRow) row).getChildAt(0)).getText())
				.setMessage(text).setPositiveButton(android.R.string.ok, null).show();
	}
}
