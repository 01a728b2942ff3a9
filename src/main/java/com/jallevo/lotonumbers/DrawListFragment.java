/*
 * Shows the draw list screen and serves as the DrawListCallbacks target that DrawListHelper's
 * tasks and actions call back into. onCreateView reads whether statistics are enabled and sets up
 * the helper. Only when the stored usrChooseStats preference is true, the default, does it turn on
 * the options menu and load the first page through refreshStatistics; otherwise it shows a toast
 * and offers no menu. Refreshing, adding a draw and searching all pass this fragment as the
 * callback, and statsState is held here for the helper to read and replace.
 */
package com.jallevo.lotonumbers;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawListCallbacks;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.ViewUtils;
import com.jallevo.educatednumbers.Toaster;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListCallbacks {
	/**
	 * Starts true but is overwritten in onCreateView before setup and the first load read it.
	 */
	boolean isStatsEnabled = true;
	private View rootView;
	private DrawListHelper.StatsState statsState;

	@Override
	public void showResults(Map<Integer, String> allResults, String sortKey, String connector, String hiddenColumns, String service, boolean ignoreCheckOne) {
		ConcurrentHistoryTask fillTask = new ConcurrentHistoryTask(getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, MainActivityFragment.accountName, null, rootView);
		// Every occurrence of the userDrawExists text is removed from hiddenColumns before the
		// history is shown; hiddenColumns must not be null.
		fillTask.showHistory(allResults, sortKey, connector, hiddenColumns.replace(getActivity().getResources().getString(R.string.userDrawExists), ""), service, ignoreCheckOne);
	}

	@Override
	public DrawListHelper.StatsState getStatsState() {
		return statsState;
	}

	@Override
	public void setStatsState(DrawListHelper.StatsState state) {
		statsState = state;
	}

	@Override
	public void refreshStatistics() {
		DrawListHelper.LoadTask loadTask;

		String url = "https://lottery.example";
		// The task gets this fragment as callback and the isStatsEnabled value current when
		// refresh runs.
		loadTask = new DrawListHelper.LoadTask(
			getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", url, rootView, this,
			MainActivityFragment.getPrimaryStore(), MainActivityFragment.getSecondaryStore(),
			MainActivityFragment.canCheckRemote(), MainActivityFragment.accountName, MainActivityFragment.remoteSource, MainActivityFragment.upgradeSku,
			isStatsEnabled, LotteryConfigHelper.enableFeature
		);
		int[][] parameters;

		// Only the first row is set: the first page, of pageSize draws.
		parameters = new int[3][];
		// With the default pageSize of 30 from LotteryConfigHelper this row is {0, 30}.
		parameters[0] = new int[]{0, MainActivityFragment.appConfig.settings.pageSize};
		parameters[1] = null;
		parameters[2] = null;
		// Runs on the thread pool rather than the serial AsyncTask executor, so it can overlap
		// other tasks.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		DrawListHelper.createMenu(getActivity(), menu, MainActivityFragment.appConfig, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* Pass adjustment to panel */
		MainActivityFragment fragActivity = (MainActivityFragment)getActivity();
		fragActivity.onScreenShown(3, false);

		View view = inflater.inflate(R.layout.draw_list_main_stats, container, false);
		rootView = view;

		// Read before setup, which receives it, and before refreshStatistics passes it to the load
		// task.
		isStatsEnabled = ViewUtils.isStatsEnabled(getActivity());

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenDecorator, rootView, 3);
		DrawListHelper.setup(getActivity(), MainActivityFragment.appConfig, rootView, MainActivityFragment.upgradeSku, MainActivityFragment.listOptions, isStatsEnabled);

		/* Check if user will choose statistics */
		SharedPreferences pref = AppPrefs.getPreferences(getActivity());
		boolean statsOption = pref.getBoolean("usrChooseStats", true);
		if(statsOption) {
			this.setHasOptionsMenu(true);
			refreshStatistics();
		}
		else {
			Toaster.show(getActivity(), getString(R.string.noDataChosenMsg));
		}

		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionBar_checkRemoteForNewDraw: {
				// The item is consumed even when a remote check is not allowed; nothing happens
				// then.
				if (MainActivityFragment.canCheckRemote()){
					MainActivityFragment fragActivity = (MainActivityFragment) getActivity();
					View panelView = DrawListHelper.getPanel(rootView);
					fragActivity.checkRemoteForNewDraw(getActivity(), panelView, rootView, isStatsEnabled);
				}
				return true;
			}
			case R.id.actionBar_addNewDraw:
				// Two empty strings go in as the string arguments, with this fragment as callback.
				DrawListHelper.addNewDraw(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", MainActivityFragment.getPrimaryStore(), MainActivityFragment.getSecondaryStore(), "", "", rootView, this, isStatsEnabled);

				return true;

			case R.id.actionBar_exportData:
				DataExporter.exportDraws(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db");

				return true;

			case R.id.actionBar_search:
				DrawListHelper.search(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", rootView, this);

				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart () {
		super.onStart();

		// Tracked again each time the fragment starts.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));
	}
}
