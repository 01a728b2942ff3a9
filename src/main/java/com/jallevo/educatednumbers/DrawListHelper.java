package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import java.io.File;


public class DrawListHelper {
	public static class StatsState {
	}

	public static class LoadTask extends AsyncTask<int[], Void, Void> {
		public LoadTask(Activity activity, AppConfig config, String dbName, String url, View rootView, DrawListCallbacks callbacks, File primaryStore, File secondaryStore,
				boolean canCheckRemote, String userData, Object remoteSource, String purchaseManager, boolean statsEnabled, boolean featureEnabled) {
		}

		@Override
		protected Void doInBackground(int[]... params) {
			throw new UnsupportedOperationException("DrawListHelper.LoadTask: issue 3");
		}
	}

	public static void createMenu(Activity activity, Menu menu, AppConfig config, MenuInflater inflater) {
		throw new UnsupportedOperationException("DrawListHelper.createMenu: issue 3");
	}

	public static void setup(Activity activity, AppConfig config, View rootView, String purchaseManager, Object listOptions, boolean statsEnabled) {
		throw new UnsupportedOperationException("DrawListHelper.setup: issue 3");
	}

	public static View getPanel(View rootView) {
		throw new UnsupportedOperationException("DrawListHelper.getPanel: issue 3");
	}

	public static void addNewDraw(Activity activity, AppConfig config, String dbName, File primaryStore, File secondaryStore, String drawDate, String numbers, View rootView, DrawListCallbacks callbacks, boolean statsEnabled) {
		throw new UnsupportedOperationException("DrawListHelper.addNewDraw: issue 3");
	}

	public static void search(Activity activity, AppConfig config, String dbName, View rootView, DrawListCallbacks callbacks) {
		throw new UnsupportedOperationException("DrawListHelper.search: issue 3");
	}
}
