/*
 * Builds the extended statistics screen. It applies the configured layout, shows or hides the
 * upgrade prompt, and hides the configured sections. It then starts a background query that fills
 * the table ordered by last appearance. Clicks go through StatisticsTable.handleClick, which
 * either returns replacement query options or returns null, and a null opens the item menu for the
 * clicked view. Long clicks always open that menu. The options menu adds a data export, and each
 * start logs a screen view.
 */
package com.jallevo.lotonumbers;

import android.app.Activity;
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
import android.widget.TextView;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DbSyncHelper;
import com.jallevo.educatednumbers.DrawActions;
import com.jallevo.educatednumbers.ItemMenu;
import com.jallevo.educatednumbers.StatisticsTable;
import com.jallevo.educatednumbers.StatsFilter;
import com.jallevo.educatednumbers.StatsDatabase;

import java.text.MessageFormat;

/**
 * Statistics screen. The fragment is the click and long-click listener for the views
 * StatisticsTable wires up, so each handler dispatches on the view id.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener{
	private View rootView;
	/**
	 * The same instance is passed to the first query, to every handleClick call and to the export.
	 */
	private StatisticsTable statsHelper;
	/**
	 * Passed to the first query and to every handleClick call.
	 */
	private StatisticsTable.SortInfo sortInfo;
	/**
	 * Replaced by whatever non-null options handleClick returns, so each later click starts from
	 * the previous result.
	 */
	private StatisticsTable.Query queryOptions;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity; 

		// Needed for onCreateOptionsMenu to be called, which adds the export action.
		setHasOptionsMenu(true);
		
		activity = getActivity();
		((MainActivityFragment)activity).onScreenShown(4, false);
		
		rootView = inflater.inflate(R.layout.extened_statistics_screen_nums_sums, container, false);

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig,MainActivityFragment.screenDecorator, rootView,4);

		// The upgrade message and button appear only when upgradeVersion is above zero. Otherwise
		// the separator and the message container are hidden.
		if(MainActivityFragment.appConfig.layout.upgradeVersion > 0){
			TextView tvUpgrade = rootView.findViewById(R.id.popupWindowTvUpgrade);
			tvUpgrade.setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion),
					MainActivityFragment.appConfig.layout.upgradeVersion));

			Button btnUpgrade = rootView.findViewById(R.id.popupWindowBtnUpgrade);

			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View e) {
					// The saved user level reads as 1 when no level is stored.
					DrawActions.requestUpgrade(getActivity(), ((MainActivityFragment)getActivity()).getPurchaseClient(),MainActivityFragment.upgradeSku,MainActivityFragment.accountName, null, AppPrefs.getPreferences(getActivity()).getInt("savedUserLevel", 1) ,rootView);
				}
			});			
		}else{
			rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);
			rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
		}
		
		// Check if any items are paid & hide them accordingly
		StatisticsTable.hideSections(rootView, MainActivityFragment.appConfig.layout.hiddenSections, View.GONE);
		
		statsHelper = new StatisticsTable(activity);
		sortInfo = new StatisticsTable.SortInfo();
		queryOptions = new StatisticsTable.Query();
    	queryOptions.sortEnabled = true;
    	// The first load lists rows in ascending lastAppearDrawID order.
    	queryOptions.orderClause = "order by lastAppearDrawID";
    	queryOptions.descending = false;
		queryOptions.activity = getActivity();
		queryOptions.appConfig = MainActivityFragment.appConfig;
		queryOptions.databaseName = "jallevo.lotonumbers.db";
		queryOptions.rootView = rootView;
        StatisticsTable.QueryTask dbTask = new StatisticsTable.QueryTask(statsHelper,queryOptions,sortInfo,null);

        // Runs on the thread pool so the query does not wait behind other AsyncTasks. The click
        // listeners are attached right after, while the query may still be running.
        dbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this.queryOptions,null,null);
                
		StatisticsTable.setClickListeners(this.rootView, this);
		StatisticsTable.setLongClickListeners(this.rootView, this);
		
		return rootView;
	}

	@Override
	public void onClick(View e) {
		// The context fields are set again before each click, because the stored options may be an
		// object that an earlier handleClick returned.
		queryOptions.activity = this.getActivity();
		queryOptions.appConfig = MainActivityFragment.appConfig;
		queryOptions.databaseName = "jallevo.lotonumbers.db";
		queryOptions.rootView = rootView;
		
		StatisticsTable.Query newOptions = StatisticsTable.handleClick(e.getId(), queryOptions, statsHelper,sortInfo);
		
		// On null the previous options are kept, and the item menu for the clicked view is shown
		// instead.
		if(newOptions==null)
			showDrawDetails(e);
		else
			queryOptions = newOptions;
	}

	@Override
	public boolean onLongClick(View e) {
		showDrawDetails(e);
		// Returning true consumes the long click, so no click follows when the view is released.
		return true;
	}
	
	private void showDrawDetails(View e){
		// Loads the draw history and the activity's stats database. It then opens the item menu
		// for the clicked view's id, with statistics prepared from a default filter.
		DrawActions.HistoryData history = new ConcurrentHistoryTask(getActivity(), "jallevo.lotonumbers.db",
				MainActivityFragment.appConfig,MainActivityFragment.accountName,null,this.rootView).getHistory();
    	StatsDatabase statsDb = ((MainActivityFragment)getActivity()).getStatsDatabase();

		ItemMenu.show(getActivity(), MainActivityFragment.appConfig, history, e.getId(),
				DbSyncHelper.prepare(statsDb,new StatsFilter(MainActivityFragment.appConfig),true), statsDb,null);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		StatisticsTable.createMenu(menu,inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		// The export uses the same StatisticsTable instance that the screen queries with. Other
		// items fall through to the superclass.
		if (item.getItemId() == R.id.actionBar_exportData) {
			DataExporter.exportStatistics(getActivity(),statsHelper,rootView);
			return true;
		}
		
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onStart(){
		// Set screen Name
		super.onStart();
		// Runs on every start, so returning to the screen logs another view.
		MainActivityFragment.trackScreen(getActivity(),getResources().getString(R.string.screenExtenedStatistics));	    
	  }	
	
}
