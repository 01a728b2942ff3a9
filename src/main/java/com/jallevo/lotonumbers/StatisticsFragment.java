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
import com.jallevo.educatednumbers.DrawDetailsDialog;
import com.jallevo.educatednumbers.StatisticsHelper;
import com.jallevo.educatednumbers.StatsFilter;
import com.jallevo.educatednumbers.UserSelection;

import java.text.MessageFormat;

/**
 * Statistics screen. The fragment is the click and long-click listener for the views
 * StatisticsHelper wires up, so each handler dispatches on the view id.
 */
public class StatisticsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener{
	private View rootView;
	private StatisticsHelper statsHelper;
	private StatisticsHelper.DrawFilter drawFilter;
	private StatisticsHelper.QueryOptions queryOptions;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Activity activity; 

		setHasOptionsMenu(true);
		
		activity = getActivity();
		((MainActivityFragment)activity).setCurrentSection(4, false);
		
		rootView = inflater.inflate(R.layout.extened_statistics_screen_nums_sums, container, false);

		ViewUtils.setupScreen(MainActivityFragment.appConfig,MainActivityFragment.menuState, rootView,4);

		// The upgrade message and button appear only when upgradeLevel is above zero. Otherwise
		// the separator and the message container are hidden.
		if(MainActivityFragment.appConfig.purchaseInfo.upgradeLevel > 0){
			TextView tvUpgrade = (TextView)rootView.findViewById(R.id.popupWindowTvUpgrade);
			tvUpgrade.setText(MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion),
					MainActivityFragment.appConfig.purchaseInfo.upgradeLevel));

			Button btnUpgrade = (Button)rootView.findViewById(R.id.popupWindowBtnUpgrade);

			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View e) {
					// The saved user level defaults to 1 when it has never been stored.
					DrawActions.startUpgrade(getActivity(), ((MainActivityFragment)getActivity()).getPurchaseHandler(),MainActivityFragment.skuList,MainActivityFragment.billingHelper, null, AppPrefs.getPrefs(getActivity()).getInt("savedUserLevel", 1) ,rootView);
				}
			});			
		}else{
			((android.widget.ImageView)rootView.findViewById(R.id.upgradeButtonSeperator)).setVisibility(View.GONE);
			((android.widget.LinearLayout)rootView.findViewById(R.id.upgradeMsgContainer)).setVisibility(View.GONE);
		}
		
		// Check if any items are paid & hide them accordingly
		StatisticsHelper.hidePaidItems(rootView, MainActivityFragment.appConfig.purchaseInfo.paidItems, View.GONE);
		
		statsHelper = new StatisticsHelper(activity);
		drawFilter = new StatisticsHelper.DrawFilter();
		queryOptions = new StatisticsHelper.QueryOptions();
    	// The first query sorts ascending by lastAppearDrawID. Later clicks may replace these
    	// options with the ones handleClick returns.
    	queryOptions.sortEnabled = true;
    	queryOptions.orderClause = "order by lastAppearDrawID";
    	queryOptions.descending = false;
		queryOptions.activity = getActivity();
		queryOptions.config = MainActivityFragment.appConfig;
		queryOptions.dbName = "jallevo.lotonumbers.db";
		queryOptions.rootView = rootView;
        StatisticsHelper.StatisticsTask nsh = new StatisticsHelper.StatisticsTask(statsHelper,queryOptions,drawFilter,null);

        // Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        nsh.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,this.queryOptions,null,null);
                
		StatisticsHelper.setClickListeners(this.rootView, this);
		StatisticsHelper.setLongClickListeners(this.rootView, this);
		
		return rootView;
	}

	@Override
	public void onClick(View e) {
		// These are set again on every click so handleClick always gets the current activity,
		// config and root view, even after the options object has been replaced.
		queryOptions.activity = this.getActivity();
		queryOptions.config = MainActivityFragment.appConfig;
		queryOptions.dbName = "jallevo.lotonumbers.db";
		queryOptions.rootView = rootView;
		
		StatisticsHelper.QueryOptions newOptions = StatisticsHelper.handleClick(e.getId(), queryOptions, statsHelper,drawFilter);
		
		// A null result means handleClick did not treat the id as a query change. The click then
		// opens draw details and the current options stay as they are.
		if(newOptions==null)
			showDrawDetails(e);
		else
			queryOptions = newOptions;
	}

	@Override
	public boolean onLongClick(View e) {
		showDrawDetails(e);
		// Returning false leaves the long click unconsumed, so the view may also deliver a normal
		// click when it is released.
		return false;
	}
	
	/**
	 * Loads the history and opens the details dialog for the clicked view's id. The filter is
	 * built from the user's current selection.
	 */
	private void showDrawDetails(View e){
		DrawActions.HistoryData lp = new ConcurrentHistoryTask(getActivity(), "jallevo.lotonumbers.db",
				MainActivityFragment.appConfig,MainActivityFragment.billingHelper,null,this.rootView).loadHistory();
    	UserSelection s = ((MainActivityFragment)getActivity()).getUserSelection();

		DrawDetailsDialog.show(getActivity(), MainActivityFragment.appConfig, lp, e.getId(),
				DbSyncHelper.buildFilter(s,new StatsFilter(MainActivityFragment.appConfig),true), s,null);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		StatisticsHelper.createOptionsMenu(menu,inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		// Only export is handled here. Every other item goes to the superclass.
		if (item.getItemId() == R.id.actionBar_exportData) {
			DataExporter.export(getActivity(),statsHelper,rootView);
			return true;
		}
		
		
		return super.onOptionsItemSelected(item);
	}	
	
	@Override
	public void onStart(){
		// Set screen Name
		super.onStart();
		MainActivityFragment.setScreenName(getActivity(),getResources().getString(R.string.screenExtenedStatistics));	    
	  }	
	
}
