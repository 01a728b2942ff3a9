package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

import com.jallevo.lotonumbers.R;

import java.util.Map;
import java.util.TreeMap;

import stubs.Billing;

public class DrawActions {
	/**
	 * The stored draws by draw id: the five numbers and the bonus number last.
	 */
	public static class HistoryData {
		public final TreeMap<Integer, int[]> draws = new TreeMap<Integer, int[]>();
	}

	public static class DialogViews {
		public View layout;
		public android.app.Dialog dialog;
	}

	/**
	 * Asks the billing service for the upgrade. Only a completed purchase raises the saved user
	 * level.
	 */
	public static void requestUpgrade(Activity activity, Billing billing, String sku, String account, Object unused, int userLevel, View rootView) {
		if (billing.purchase(activity, sku, account)) {
			AppPrefs.getPreferences(activity).edit().putInt("savedUserLevel", userLevel + 1).apply();
			Toaster.show(activity, activity.getString(R.string.purchaseDone));
		} else {
			Toaster.show(activity, activity.getString(R.string.purchaseNotDone));
		}
	}

	public static DialogViews createSeekBarDialog(Activity activity, Object unused, Object unused2, int min, int max, int progress) {
		throw new UnsupportedOperationException("DrawActions.createSeekBarDialog: issue 5");
	}

	public static boolean handleMenuItem(Activity activity, AppConfig config, String dbName, String url, String drawId, Map<Integer, String> numbers, String numbersText, String code,
			Object featureState, String accountName, String accountKey, String serviceToken, Object unused, Object unused2, int unused3, Object unused4, int itemId, Object unused5) {
		throw new UnsupportedOperationException("DrawActions.handleMenuItem: issue 5");
	}

	public static void showColumnDetails(Activity activity, String dbName, AppConfig config, String category, String myNumbers, String code) {
		throw new UnsupportedOperationException("DrawActions.showColumnDetails: issue 5");
	}
}
