package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jallevo.lotonumbers.R;

import java.util.TreeSet;

/**
 * Reads a column from the add/edit dialog and stores it in the user's archive.
 */
public class DrawFetcher {
	private final Activity activity;
	private final AppConfig config;
	private final String dbName;
	// The draw id, the main numbers and the bonus number.
	private EditText[] inputs;
	// The edited column: its draw id and column, null for a new column.
	private String drawId;
	private String code;

	public DrawFetcher(Activity activity, AppConfig config, String dbName, String url, String serviceToken) {
		this.activity = activity;
		this.config = config;
		this.dbName = dbName;
	}

	/**
	 * Stores the column as a new column of each draw.
	 */
	public void insertColumns(String accountName, String accountKey, boolean unused, int[] drawIds, String[] numbers, String[] bonusNumbers, SQLiteDatabase db, boolean unused2) {
		for (int drawId : drawIds)
			ColumnListUtils.insert(db, drawId, 0, TextUtils.join(",", numbers), TextUtils.join(",", bonusNumbers), "", 0);
	}

	/**
	 * The draw id on the first line, the numbers and the bonus number on the second; prefilled
	 * when code names the column to edit.
	 */
	public AlertDialog.Builder createEditDialog(String drawId, String code, String numbers, String bonusNumbers) {
		this.drawId = drawId;
		this.code = code;
		int count = config.settings.defaultNumbersCount;
		String[] values = (numbers == null ? "" : numbers).split(",");
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout row = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		inputs = new EditText[count + 2];
		for (int i = 0; i < inputs.length; i++) {
			inputs[i] = new EditText(activity);
			inputs[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			inputs[i].setText(i == 0 ? drawId : i <= count ? (i <= values.length ? values[i - 1] : "") : bonusNumbers);
			(i == 0 ? layout : row).addView(inputs[i], new LinearLayout.LayoutParams(i == 0 ? LinearLayout.LayoutParams.MATCH_PARENT : 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		layout.addView(row);
		inputs[0].setHint(R.string.archiveDrawId);
		inputs[count + 1].setHint(R.string.bonusNumber);
		return new AlertDialog.Builder(activity).setTitle(code == null ? R.string.archiveAdd : R.string.archiveEdit).setView(layout);
	}

	public View getInputView(int index) {
		return inputs[index];
	}

	public String[] readInput() {
		String[] input = new String[inputs.length];
		for (int i = 0; i < input.length; i++)
			input[i] = inputs[i].getText().toString().trim();
		return input;
	}

	/**
	 * Checks the input with the game's settings and stores it: an edit replaces its column.
	 * Returns what is wrong, or that the column is saved.
	 */
	public String saveInput(String[] input) {
		AppConfig.Settings s = config.settings;
		int id = number(input[0]);
		if (id < 0)
			return activity.getString(R.string.archiveBadDraw);
		TreeSet<Integer> numbers = new TreeSet<Integer>();
		for (int i = 1; i <= s.defaultNumbersCount; i++) {
			int n = number(input[i]);
			if (n >= s.minValue && n <= s.maxValue)
				numbers.add(n);
		}
		if (numbers.size() < s.defaultNumbersCount)
			return activity.getString(R.string.archiveBadNumbers, s.defaultNumbersCount, s.minValue, s.maxValue);
		int bonus = number(input[s.defaultNumbersCount + 1]);
		if (s.hasBonus && (bonus < 1 || bonus > 10))
			return activity.getString(R.string.archiveBadBonus);
		SQLiteDatabase db = AppPrefs.openDatabase(activity, config, dbName);
		if (code != null)
			ColumnListUtils.delete(db, drawId, code);
		ColumnListUtils.insert(db, id, code != null && input[0].equals(drawId) ? Integer.valueOf(code) : 0, TextUtils.join(",", numbers), input[s.defaultNumbersCount + 1], "", 0);
		db.close();
		return activity.getString(R.string.archiveSaved);
	}

	public void showEditDialog(AlertDialog.Builder builder, String drawId, String code, String numbers, String bonusNumbers) {
		builder.show();
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
