package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

public class DrawFetcher {
	public DrawFetcher(Activity activity, AppConfig config, String dbName, String url, String serviceToken) {
	}

	public void insertColumns(String accountName, String accountKey, boolean unused, int[] drawIds, String[] numbers, String[] bonusNumbers, SQLiteDatabase db, boolean unused2) {
		throw new UnsupportedOperationException("DrawFetcher.insertColumns: issue 5");
	}

	public AlertDialog.Builder createEditDialog(String drawId, String code, String numbers, String bonusNumbers) {
		throw new UnsupportedOperationException("DrawFetcher.createEditDialog: issue 5");
	}

	public View getInputView(int index) {
		throw new UnsupportedOperationException("DrawFetcher.getInputView: issue 5");
	}

	public String[] readInput() {
		throw new UnsupportedOperationException("DrawFetcher.readInput: issue 5");
	}

	public String saveInput(String[] input) {
		throw new UnsupportedOperationException("DrawFetcher.saveInput: issue 5");
	}

	public void showEditDialog(AlertDialog.Builder builder, String drawId, String code, String numbers, String bonusNumbers) {
		throw new UnsupportedOperationException("DrawFetcher.showEditDialog: issue 5");
	}
}
