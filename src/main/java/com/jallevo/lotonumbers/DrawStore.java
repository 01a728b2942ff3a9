/*
 * Writes one draw into the two draw tables inside a transaction and returns its numbers and bonus
 * as strings.
 */
package com.jallevo.lotonumbers;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores one draw, given as {"drawID", "drawDate", "drawIDTitle", "numbers": [...], "bonus"}, in
 * drawsnumbers (a row a number) and drawsjokers (a row a draw). A draw stored again replaces the
 * old one.
 */
public class DrawStore {
	private final SQLiteDatabase db;

	public static class Result {
		public String[] numbers;
		public String bonusNumber;
	}

	public DrawStore(SQLiteDatabase db) {
		this.db = db;
	}

	public Result insertDraw(JSONObject draw) {
		Result result = new Result();
		// A missing drawID becomes 0, so such a draw is stored under id 0.
		String drawId = String.valueOf(draw.optInt("drawID"));
		String drawDate = draw.optString("drawDate");
		JSONArray numbers = draw.optJSONArray("numbers");
		// A missing numbers array gives an empty result and only the drawsjokers row.
		result.numbers = new String[numbers == null ? 0 : numbers.length()];
		result.bonusNumber = draw.optString("bonus");

		db.beginTransaction();
		try {
			// Deleting first makes a repeated draw replace its rows instead of adding duplicates.
			db.delete("drawsnumbers", "draw_id=?", new String[]{drawId});
			db.delete("drawsjokers", "draw_id=?", new String[]{drawId});
			for (int i = 0; i < result.numbers.length; i++) {
				result.numbers[i] = numbers.optString(i);
				ContentValues row = new ContentValues();
				row.put("draw_id", drawId);
				row.put("draw_date", drawDate);
				row.put("number", numbers.optInt(i));
				row.put("position", i);
				db.insert("drawsnumbers", null, row);
			}
			ContentValues joker = new ContentValues();
			joker.put("draw_id", drawId);
			joker.put("draw_date", drawDate);
			joker.put("draw_id_title", draw.optString("drawIDTitle"));
			joker.put("joker", draw.optInt("bonus"));
			db.insert("drawsjokers", null, joker);
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, for example when an insert throws, this rolls back
			// and the old rows stay.
			db.endTransaction();
		}
		return result;
	}
}
