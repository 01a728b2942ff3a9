package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class ColumnListUtils {
	public static class RequestParams {
		public String offset;
		public String limit;
		public String fromDrawId;
		public ArrayList<DrawRow> selection;
	}

	public static class ProgressHolder {
		public ProgressDialog dialog;

		public ProgressHolder(Activity activity, String message, Integer max) {
			throw new UnsupportedOperationException("ColumnListUtils.ProgressHolder: issue 5");
		}

		public void setMessage(String message) {
		}

		public void setProgressMax(Integer max) {
		}
	}

	public static class LoadArchiveTask extends AsyncTask<RequestParams, Void, Void> {
		public LoadArchiveTask(Activity activity, AppConfig config, View rootView, String dbName, AdapterView.OnItemClickListener click, AdapterView.OnItemLongClickListener longClick,
				AbsListView.OnScrollListener scroll, ProgressDialog dialog, int firstVisiblePosition) {
		}

		@Override
		protected Void doInBackground(RequestParams... params) {
			throw new UnsupportedOperationException("ColumnListUtils.LoadArchiveTask: issue 5");
		}
	}

	public static class LoadMoreTask extends AsyncTask<RequestParams, Void, Void> {
		public LoadMoreTask(Activity activity, AppConfig config, String dbName, AdapterView.OnItemClickListener click, AdapterView.OnItemLongClickListener longClick, View rootView) {
		}

		@Override
		protected Void doInBackground(RequestParams... params) {
			throw new UnsupportedOperationException("ColumnListUtils.LoadMoreTask: issue 5");
		}
	}

	public static class SyncManager {
		public DevicesTask devicesTask;
		public SelectionTask selectionTask;
		public SyncTask syncTask;

		public List<String> getDevices() {
			return null;
		}

		public List<DrawRow> getSelected() {
			return null;
		}

		public int pendingCount() {
			return 0;
		}

		public static class DevicesTask extends AsyncTask<Void, Void, Void> {
			public DevicesTask(Activity activity, String url, String deviceId) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}

		public static class SelectionTask extends AsyncTask<Void, Void, Void> {
			public SelectionTask(Activity activity, ListView list, String url, String deviceId) {
			}

			public void clear() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				throw new UnsupportedOperationException("ColumnListUtils.SelectionTask: issue 5");
			}
		}

		public static class SyncTask extends AsyncTask<Void, Void, Void> {
			public SyncTask(Activity activity, AppConfig config, String dbName, String url, String deviceId, String accountName, String accountKey, String serviceToken, ProgressHolder progress) {
			}

			@Override
			protected Void doInBackground(Void... params) {
				throw new UnsupportedOperationException("ColumnListUtils.SyncTask: issue 5");
			}
		}
	}

	public ColumnListUtils(Activity activity, String dbName, AppConfig config) {
	}

	public List<DrawRow> getCategoryColumns(String category) {
		throw new UnsupportedOperationException("ColumnListUtils.getCategoryColumns: issue 5");
	}

	public static ArrayList<DrawRow> markSelected(AdapterView<?> adapter, View v, int position, ArrayList<DrawRow> selection) {
		throw new UnsupportedOperationException("ColumnListUtils.markSelected: issue 5");
	}

	public static PopupMenu createColumnMenu(Activity activity, AppConfig config, View anchor) {
		throw new UnsupportedOperationException("ColumnListUtils.createColumnMenu: issue 5");
	}

	public static ImageButton createSyncButton(Activity activity, Menu menu, MenuInflater inflater, boolean selectMode, SyncManager syncManager) {
		throw new UnsupportedOperationException("ColumnListUtils.createSyncButton: issue 5");
	}

	public static void applyLayoutSettings(AppConfig config, View rootView, String ownLabel, Object unused, Object unused2) {
		throw new UnsupportedOperationException("ColumnListUtils.applyLayoutSettings: issue 5");
	}

	public static void toggleSelection(Activity activity, AdapterView<?> adapter, int position) {
		throw new UnsupportedOperationException("ColumnListUtils.toggleSelection: issue 5");
	}

	public static String deleteColumn(Activity activity, AppConfig config, String dbName, String drawId, String myNumbers, String code) {
		throw new UnsupportedOperationException("ColumnListUtils.deleteColumn: issue 5");
	}
}
