/*
 * Builds the combinations statistics screen and dispatches its clicks. onCreateView prepares the
 * layout and upgrade prompt, sets up a table adapter, sort info and a query with the combinations
 * flag set, and starts the query task on the thread pool. This fragment is then registered as
 * click and long-press listener for the table. Clicks try StatisticsTable.handleClick first and
 * open the item menu only when it returns null; long presses open the menu directly. The adapter,
 * sort info and query live across callbacks and exist only once onCreateView has run.
 */
package com.jallevo.lotonumbers;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DbSyncHelper;
import com.jallevo.educatednumbers.DrawActions;
import com.jallevo.educatednumbers.ItemMenu;
import com.jallevo.educatednumbers.StatisticsTable;
import com.jallevo.educatednumbers.StatsDatabase;
import com.jallevo.educatednumbers.StatsFilter;

import java.text.MessageFormat;

public class CombinationsFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {
	private View rootView;
	/**
	 * Holds whichever query the last handled click returned, starting from the one built in
	 * onCreateView.
	 */
	private StatisticsTable.Query queryParams;
	private StatisticsTable.SortInfo sortInfo;
	private StatisticsTable drawAdapter;

	/**
	 * Gathers history through ConcurrentHistoryTask, then shows the item menu for this view id
	 * with the host's stats database prepared under a filter from the shared config.
	 */
	private void showItemMenu(View v) {
		DrawActions.HistoryData history = new ConcurrentHistoryTask(getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, rootView).getHistory();
		// The cast fails with ClassCastException unless the host activity is a
		// MainActivityFragment.
		MainActivityFragment fragInterface = ((MainActivityFragment)getActivity());
		StatsDatabase statsDb = fragInterface.getStatsDatabase();

		StatsFilter filter = new StatsFilter(MainActivityFragment.appConfig);
		ItemMenu.show(getActivity(), MainActivityFragment.appConfig, history, v.getId(), DbSyncHelper.prepare(statsDb, filter, true), statsDb, null);
	}

	@Override
	public void onClick(View v) {
		StatisticsTable.Query updatedParams;

		// Refilled on each click because handleClick may have returned a different query object
		// last time.
		queryParams.activity = getActivity();
		queryParams.appConfig = MainActivityFragment.appConfig;
		queryParams.databaseName = "jallevo.lotonumbers.db";
		queryParams.rootView = rootView;

		updatedParams = StatisticsTable.handleClick(v.getId(), queryParams, drawAdapter, sortInfo);
		// A null result means the id is not a table action, so the item menu opens instead.
		if(updatedParams == null)
			showItemMenu(v);
		else
			queryParams = updatedParams;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		StatisticsTable.createMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);

		/* Pass adjustment to panel */
		MainActivityFragment fragActivity = (MainActivityFragment)getActivity();
		fragActivity.onScreenShown(6, true);

		View view = inflater.inflate(R.layout.extened_statistics_screen_combinations, container, false);
		rootView = view;

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenDecorator, rootView, 6);

		/* Upgrade */
		if(MainActivityFragment.appConfig.layout.upgradeVersion > 0) {
			// The number is formatted with locale grouping, e.g. 2500 becomes 2,500 in an English
			// locale.
			String purchaseMsg = MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion), MainActivityFragment.appConfig.layout.upgradeVersion);
			TextView msgLabel = rootView.findViewById(R.id.popupWindowTvUpgrade);
			msgLabel.setText(purchaseMsg);

			Button purchaseUpgrade = rootView.findViewById(R.id.popupWindowBtnUpgrade);
			purchaseUpgrade.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DrawActions.requestUpgrade(
							getActivity(),
							((MainActivityFragment) getActivity()).getPurchaseClient(),
							MainActivityFragment.upgradeSku, MainActivityFragment.accountName,
							null,
							AppPrefs.getPreferences(getActivity()).getInt("savedUserLevel", 1),
							rootView
						);
					}
				}
			);
		}
		else {
			/* Hide button and container when there is no upgrade on offer */
			ImageView seperator = rootView.findViewById(R.id.upgradeButtonSeperator);
			seperator.setVisibility(View.GONE);

			LinearLayout msgContainer = rootView.findViewById(R.id.upgradeMsgContainer);
			// With no upgrade offered, the separator and message container are both set to GONE so
			// they take no space.
			msgContainer.setVisibility(View.GONE);
		}

		StatisticsTable.hideSections(rootView, MainActivityFragment.appConfig.layout.hiddenSections, View.GONE);

		drawAdapter = new StatisticsTable(getActivity());
		sortInfo = new StatisticsTable.SortInfo();

		queryParams = new StatisticsTable.Query();
		queryParams.combinations = true;
		// The first load sorts combinations by lastAppearDrawID ascending.
		queryParams.combinationsOrderBy = "order by lastAppearDrawID";
		queryParams.combinationsDesc = false;

		StatisticsTable.QueryTask dbTask;

		queryParams.activity = getActivity();
		queryParams.appConfig = MainActivityFragment.appConfig;
		queryParams.databaseName = "jallevo.lotonumbers.db";
		queryParams.rootView = rootView;

		dbTask = new StatisticsTable.QueryTask(drawAdapter, queryParams, sortInfo, null);
		dbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);

		// Attached only after the query is built, so no click can reach onClick with a null query.
		StatisticsTable.setClickListeners(rootView, this);
		StatisticsTable.setLongClickListeners(rootView, this);

		return view;
	}

	@Override
	public boolean onLongClick(View v) {
		showItemMenu(v);
		// Returning true consumes the long press, so no click follows when the finger lifts.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionBar_exportData:
				// Exports the adapter's current contents and consumes the menu item.
				DataExporter.exportStatistics(getActivity(), drawAdapter, rootView);

				return true;

			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart () {
		super.onStart();

		// Tracked on every start, not only on first creation.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenCombinations));
	}

}
