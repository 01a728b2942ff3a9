package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

public class StatisticsTable {
	public static class Query {
		public boolean allocations;
		public String allocationsOrderBy;
		public boolean allocationsDesc;
		public boolean combinations;
		public String combinationsOrderBy;
		public boolean combinationsDesc;
		public boolean sortEnabled;
		public String orderClause;
		public boolean descending;
		public Activity activity;
		public AppConfig appConfig;
		public String databaseName;
		public View rootView;
	}

	public static class SortInfo {
	}

	public static class QueryTask extends AsyncTask<Query, Void, Void> {
		public QueryTask(StatisticsTable table, Query query, SortInfo sortInfo, Object unused) {
		}

		@Override
		protected Void doInBackground(Query... params) {
			throw new UnsupportedOperationException("StatisticsTable.QueryTask: issue 4");
		}
	}

	public StatisticsTable(Activity activity) {
	}

	public static Query handleClick(int id, Query query, StatisticsTable table, SortInfo sortInfo) {
		throw new UnsupportedOperationException("StatisticsTable.handleClick: issue 4");
	}

	public static void createMenu(Menu menu, MenuInflater inflater) {
		throw new UnsupportedOperationException("StatisticsTable.createMenu: issue 4");
	}

	public static void hideSections(View rootView, int[] sections, int visibility) {
		throw new UnsupportedOperationException("StatisticsTable.hideSections: issue 4");
	}

	public static void setClickListeners(View rootView, View.OnClickListener listener) {
		throw new UnsupportedOperationException("StatisticsTable.setClickListeners: issue 4");
	}

	public static void setLongClickListeners(View rootView, View.OnLongClickListener listener) {
		throw new UnsupportedOperationException("StatisticsTable.setLongClickListeners: issue 4");
	}
}
