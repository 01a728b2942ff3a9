/*
 * Shows the user's saved lottery columns from the local database in a list that grows as it is
 * scrolled. onCreateView builds the listeners, sets the first page, starts a device lookup for
 * sync and calls loadArchive; requestParams, selectMode, syncManager and progressDialog are
 * package-visible fields shared with the separate listener classes. Tapping a row flashes it and
 * then shows details or a use-for list, or toggles selection in select mode. Long presses and the
 * action bar lead to copy, delete, edit and sync flows that end by reloading the list at the saved
 * scroll position.
 */
package com.jallevo.lotonumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.ArchiveMenus;
import com.jallevo.educatednumbers.ButtonPressCallback;
import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.DbSyncHelper;
import com.jallevo.educatednumbers.DrawActions;
import com.jallevo.educatednumbers.DrawFetcher;
import com.jallevo.educatednumbers.DrawRow;
import com.jallevo.educatednumbers.SpeechHelper;
import com.jallevo.educatednumbers.Toaster;
import com.jallevo.educatednumbers.ViewUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class UserArchiveFragment extends Fragment {

	/**
	 * Paging state for full reloads. It starts at offset "0" and limit "10", and loadMoreColumns
	 * raises its limit as pages are appended, so a reload through loadArchive fetches every row
	 * shown so far.
	 */
	ColumnListUtils.RequestParams requestParams = new ColumnListUtils.RequestParams();
	
	/**
	 * Latest load-more task; the scroll listener starts another only when this is null or
	 * FINISHED, so two pages never load at once.
	 */
	ColumnListUtils.LoadMoreTask columnTask;

	 View rootView;
	
	AdapterView.OnItemClickListener itemClickListener;
	
	AdapterView.OnItemLongClickListener itemLongClickListener;
	
	AbsListView.OnScrollListener scrollListener;

	// -------------------------------------------------------------------
	
	boolean selectMode = false;
	
	/**
	 * Created in onCreateView; holds the device lookup, the SelectionTask set by
	 * SyncButtonListener and the SyncTask run by SyncStatusTask, and supplies the pendingCount the
	 * sync button icons depend on.
	 */
	ColumnListUtils.SyncManager syncManager;

	/**
	 * Shared progress dialog. The sync long press fills it before SyncStatusTask runs, and
	 * loadArchive reuses it while it is still showing, so a sync and its reload can share one
	 * dialog.
	 */
	ColumnListUtils.ProgressHolder progressDialog;

    /**
     * Set in onCreateView, used by the speak menu item, and shut down in onStop and onDestroy.
     */
    SpeechHelper speaker;

	/**
	 * Order matters here: the listeners are created before loadArchive, which hands them to the
	 * LoadArchiveTask, and requestParams is reset to the first page each time the view is built.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// Create the speech helper
        speaker = new SpeechHelper(getActivity());

    	// ---------------------------------------------------------------
    	// Select the correct xml layout
    	rootView = inflater.inflate(R.layout.user_archive_list_main, container, false);
    	
    	// Declare menu
    	setHasOptionsMenu(true);
    	
    	// Main activity fragment
    	MainActivityFragment m = (MainActivityFragment)getActivity();
    	
    	// Set the navigation level of this screen
    	m.onScreenShown(2, false); 

		LotteryConfigHelper.applyLayout(MainActivityFragment.appConfig, MainActivityFragment.screenDecorator, rootView, 2);

    	// Apply user choices in layout xml
       	ColumnListUtils.applyLayoutSettings(MainActivityFragment.appConfig, rootView, getResources().getString(R.string.successCat1), null, null);

		// Create Action Listeners
		itemClickListener = createItemClickListener();
		itemLongClickListener = createItemLongClickListener();
		scrollListener = createScrollListener();
    	
    	// Request parameters of the first page
    	requestParams = new ColumnListUtils.RequestParams();
    	// First page of ten rows; pages appended on scroll ask for at most five.
    	requestParams.offset = "0";
    	requestParams.limit = "10";
    	
    	// Create the sync manager
		syncManager = new ColumnListUtils.SyncManager();

		// Look up the devices available for synchronization
		syncManager.devicesTask = new ColumnListUtils.SyncManager.DevicesTask(getActivity(), "https://draws.example", MainActivityFragment.getSyncDeviceId());
		// The lookup runs in parallel; the sync button reaches the selection flow only once
		// getDevices returns a non-empty list.
		syncManager.devicesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );		
    	
    	// Load the first page without a list position to restore
    	loadArchive(requestParams, -1);
    	
    	return rootView;
    }	

	/**
	 * The use-for dialog sends the chosen item to the host through callback, so a host activity
	 * without ButtonPressCallback fails here with a ClassCastException naming it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Check if the host activity implement onButtonPressed()
			callback = (ButtonPressCallback) activity;
		} catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
		// The button is built from the current selectMode and syncManager; a click runs the
		// select-and-sync flow in SyncButtonListener, while a long press syncs pending columns
		// directly.
		final ImageButton b = ColumnListUtils.createSyncButton(getActivity(), menu, inflater, selectMode, syncManager);

		b.setOnClickListener(new SyncButtonListener(this, b));
		
		b.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				// A long press with pending columns sets up a progress dialog whose max is the
				// pending count and remembers the first visible row, so the reload after the sync
				// scrolls back to it.
				if ( syncManager.pendingCount() > 0){
		            progressDialog = new ColumnListUtils.ProgressHolder(getActivity(), getResources().getString(R.string.syncSelectedColumnsInProgress), syncManager.pendingCount());
					new SyncStatusTask(((ListView) rootView.findViewById(R.id.user_archive_list_main_layout)).getFirstVisiblePosition()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					Toaster.show(getActivity(), getResources().getString(R.string.syncNonthingSelected));	
				}
				
				return true;
			}
		});
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
			
		// Handle item selection
		switch (item.getItemId()) {

			case R.id.actionBar_addNewUserColumn:
				
				// Without a root view or list, -1 is passed, the same value used for a load with
				// no position to restore.
				ListView list = (rootView != null ? rootView.findViewById(R.id.user_archive_list_main_layout) : null);
				// All-null identifiers open the edit dialog for a new column.
				showEditColumnDialog(null, null, null, null,  (list != null ? list.getFirstVisiblePosition() : -1));

				return true;
					

		}
		
		return super.onOptionsItemSelected(item);
	}
	
 	@Override
	public void onStart(){
 		super.onStart();
 		// Change title to the name of the page
 		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenUserArchive));
 	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		if (speaker != null)
			speaker.shutdown();
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		speaker.shutdown();
	}
	
	// Interface to callback activity when event occur
    ButtonPressCallback callback;
    
	/**
	 * Syncs the pending columns with the progress dialog showing, then reloads the list at the
	 * remembered position. progressDialog must be set before execute, as onPreExecute shows it.
	 */
	private class SyncStatusTask extends AsyncTask<Void, Void, Void> {
		
		int firstVisiblePosition;
		
		SyncStatusTask(int posi){
			firstVisiblePosition = posi;
		}
		
		@Override
		protected void onPreExecute(){
			progressDialog.dialog.show();
		 }
		 
		@Override
		protected Void doInBackground(Void... v) {

			// Run the synchronization of the selected columns
			syncManager.syncTask = new ColumnListUtils.SyncManager.SyncTask(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", "https://draws.example", MainActivityFragment.getSyncDeviceId(), MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), MainActivityFragment.getServiceToken(), progressDialog);
			syncManager.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );

			// Polls every 100 ms until the SyncTask is neither PENDING nor RUNNING; the do-while
			// sleeps at least once, and the reload in onPostExecute starts only after the sync has
			// ended.
			do {
				// Wait until the synchronization is completed
				AppPrefs.sleep(100, null, null);			
			} while ( 
					syncManager.syncTask.getStatus() == AsyncTask.Status.RUNNING || 
					syncManager.syncTask.getStatus() == AsyncTask.Status.PENDING
				); 
			
			return null;
		}
	    
	    @Override
	    protected void onPostExecute(Void v) {
	    		
    			// Runs on the UI thread; loadArchive reuses progressDialog if it is still showing.
    			loadArchive(requestParams, firstVisiblePosition);
	    }
	}	

	/**
	 * In normal mode a tapped row flashes and then shows its details or a use-for list; in select
	 * mode the tap toggles the row's selection instead.
	 */
	private AdapterView.OnItemClickListener createItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, final View v,
					int position, long rowid) {
				
				final DrawRow dr = (DrawRow) adapter.getItemAtPosition(position);

				// Create the animation
				if ( !selectMode ){
				
		    		Animation animation = new AlphaAnimation(1.0f, 0.5f); // Change alpha from fully visible to half visible
		    		animation.setDuration(140); // duration in milliseconds
		    		animation.setRepeatMode(Animation.REVERSE);
		    		// With reverse and two repeats the flash runs three 140 ms passes, about 420
		    		// ms, before onAnimationEnd acts.
		    		animation.setRepeatCount(2); // Repeat animation twice

		    		// Define the animation listeners
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation arg0) {
							
				    		// The category is the trimmed text after the first ':' up to the first
				    		// ',' or the end: "7: 3, x" gives "3", and with no ':' indexOf gives
				    		// -1, so "42" gives "42".
				    		String cat = dr.getDrawId().substring(dr.getDrawId().indexOf(':') + 1, (dr.getDrawId().contains(",") ? dr.getDrawId().indexOf(',') : dr.getDrawId().length())).trim();

				    		
				    		// Rows with an empty source show the column's details; other rows
				    		// offer the use-for list, whose pick sends all columns of the category
				    		// and the chosen index to the host via callback.
				    		if ( dr.getSource().length() == 0 ){
				    			
				    			DrawActions.showColumnDetails(getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig, 
					    				cat, 
					    				dr.getMyNumbers(), 
					    				dr.getCode()
					    				);
								
							} else {
								// Display a check list with the available features
						        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								
						        builder.setTitle(getString(R.string.useCustomFromStatsTitle));

								builder.setItems(ArchiveMenus.getCustomUseItems(getActivity()), new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								    	
								    	callback.onButtonPressed(
								    	
								    			new ColumnListUtils(getActivity(), "jallevo.lotonumbers.db", MainActivityFragment.appConfig).getCategoryColumns(cat),
								    	
								    			which);
								    }
								});

								// The cancel button
								builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									    	dialog.dismiss();
									}
								});
								
								builder.create().show();

							}
						}

						public void onAnimationRepeat(Animation arg0) {
						}

						public void onAnimationStart(Animation arg0) {
						}
					});

					// Start the animation
					LinearLayout ll = v.findViewById(R.id.userArchiveColumnNumbers);
					// When the numbers layout is gone the whole row flashes instead.
					if (ll.getVisibility() == View.GONE)
						v.startAnimation(animation);
					else
						ll.startAnimation(animation);

				}
				else{
					// Toggle the selection of the column
					ColumnListUtils.toggleSelection(getActivity(), adapter, position);
				}
				
			}
		};
	}
	
	private AdapterView.OnItemLongClickListener createItemLongClickListener() {
		return new ColumnLongClickListener(this);
	}
	
	/**
	 * Appends pages when the list is scrolled to its end, keeping the number of draws spanned
	 * within maxArchiveColumns when that setting is above zero.
	 */
	private AbsListView.OnScrollListener createScrollListener() {
		return new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					int y = view.getLastVisiblePosition();

					// When the end of the list is reached
					if (totalItemCount > 0) {
						// Acts only when the last item is among the visible ones and, per the
						// check below, is not already fully inside the list height.
						if (firstVisibleItem + visibleItemCount == totalItemCount) {
	
							// Load more only while the last item is not fully shown
							if (!(y == view.getCount() - 1
									&& (view.getChildAt(y - firstVisibleItem) != null && (view.getChildAt(y - firstVisibleItem).getBottom() <= view
											.getHeight())))) {
							// Don't load more columns if the task is still active
							if ((columnTask == null || columnTask.getStatus() == AsyncTask.Status.FINISHED)) {
		
								// Both ids must parse as integers. The span is the id of item 1
								// minus the id of the last item: item 1 at 120 and the last at 111
								// give 9.
								int maxDrawID = Integer.valueOf(((DrawRow)view.getItemAtPosition(totalItemCount - 1)).getDrawId());
								
								int minDrawID = Integer.valueOf(((DrawRow)view.getItemAtPosition(1)).getDrawId());
								
								// Once the span reaches a positive maxArchiveColumns nothing more
								// is loaded and a warning with the limit is shown.
								if (MainActivityFragment.appConfig.settings.maxArchiveColumns > 0 && minDrawID - maxDrawID >= MainActivityFragment.appConfig.settings.maxArchiveColumns){
									
									if ( view.getLastVisiblePosition() < totalItemCount )
										Toaster.show(getActivity(), MessageFormat.format(getString(R.string.userArchiveColumntLimitShowWarning), String.valueOf(MainActivityFragment.appConfig.settings.maxArchiveColumns)));
									
								}
								else {
									
									ColumnListUtils.RequestParams requestParams = new ColumnListUtils.RequestParams();
									
									// With span 9 and maxArchiveColumns 10 the offset is "10"; 9 +
									// 5 = 14 exceeds 10, so limit is 10 − 9 = "1". With span 3 it
									// would be "5", and a setting of 0 always gives "5".
									requestParams.offset = String.valueOf(minDrawID - maxDrawID + 1);
									requestParams.limit = (MainActivityFragment.appConfig.settings.maxArchiveColumns == 0 || (minDrawID - maxDrawID + 5) <= MainActivityFragment.appConfig.settings.maxArchiveColumns ? "5" : String.valueOf(MainActivityFragment.appConfig.settings.maxArchiveColumns - (minDrawID - maxDrawID)));
									
									// Paging continues from the last loaded row's draw id.
									requestParams.fromDrawId = String.valueOf(maxDrawID);
			
									// Load more columns
									loadMoreColumns(rootView, requestParams);
								
								}
							}
							}
						}
					}
				}
			};
	}
	
	private void loadArchive(ColumnListUtils.RequestParams requestParams, int firstVisiblePosition){
		
		// A dialog still showing, e.g. after a sync, is reused with a read-data message and no
		// max; otherwise a new one is created.
		if ( progressDialog == null || !progressDialog.dialog.isShowing()){
            progressDialog = new ColumnListUtils.ProgressHolder(getActivity(), getResources().getString(R.string.readingDataPleaseWait), null);
		}
		else{
			progressDialog.setMessage(getResources().getString(R.string.genMsgReadData));
			progressDialog.setProgressMax(null);
		}
		
		// Call the function to load the Archive user columns
		new ColumnListUtils.LoadArchiveTask(
				// receive methods to call
				getActivity(), MainActivityFragment.appConfig, rootView, 
				// actions and data
				"jallevo.lotonumbers.db", itemClickListener, itemLongClickListener, scrollListener,  
				progressDialog.dialog, firstVisiblePosition
				).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
						// 3 parameters to receive by doInBackground
						requestParams, null, null);
	}
	
	/**
	 * Starts the LoadMoreTask, then raises the fragment's own limit to this page's offset plus
	 * limit: offset "10" and limit "5" give "15", so a later full reload from offset "0" covers
	 * the appended rows.
	 */
	private void loadMoreColumns(final View v, ColumnListUtils.RequestParams requestParams){

		columnTask = new ColumnListUtils.LoadMoreTask(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", itemClickListener, itemLongClickListener, v);
		columnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestParams, null, null);
		
		this.requestParams.limit = String.valueOf(Integer.valueOf(requestParams.offset) + Integer.valueOf(requestParams.limit));
		
	}

	/**
	 * Copies a column onto one or more consecutive later draws chosen with a seek bar, then
	 * reloads the list at the given position.
	 */
	final void showCopyMultipleDialog(final DrawRow dr, final int firstVisiblePosition) {
		
        final DrawActions.DialogViews holder = DrawActions.createSeekBarDialog(getActivity(), null, null, 1, MainActivityFragment.appConfig.settings.maxArchiveColumns, 0);

		final SeekBar genMultDraws = holder.layout.findViewById(R.id.sbUserArciveMultipleDraws);
		final CheckBox afterLastDrawDate = holder.layout.findViewById(R.id.cbUserArciveMultipleDrawsAfterLastDrawID);
		Button saveMltipleDrawsCount = holder.layout.findViewById(R.id.saveUserArciveMultipleDrawsCount);

		// For a row with my-numbers, the after-last-draw box is shown only when the row's draw id
		// differs from the highest draw_id in drawsnumbers; otherwise the box is just unchecked
		// and keeps its layout visibility.
		if (dr.getMyNumbers().length() > 0){
			
			// Offer copying after the last stored draw only when the column is not for that draw
			SQLiteDatabase db = getActivity().openOrCreateDatabase("jallevo.lotonumbers.db", MainActivityFragment.appConfig.settings.dbMode, null);
	    	Cursor cursor = db.rawQuery(
	    			"select max(draw_id) from drawsnumbers;",
	    			null);
	    	cursor.moveToFirst();
	    	
	    	if ( cursor.getInt(0) != Integer.valueOf(dr.getDrawId()) )
					afterLastDrawDate.setVisibility(View.VISIBLE);
	    	else afterLastDrawDate.setVisibility(View.GONE);
	    	
	    	cursor.close();
	    	db.close();

		}
		else
			afterLastDrawDate.setChecked(false);
			
		saveMltipleDrawsCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

		    	SQLiteDatabase db = getActivity().openOrCreateDatabase("jallevo.lotonumbers.db", MainActivityFragment.appConfig.settings.dbMode, null);

				int draw_id = 0;
				
				// The first target id is one past the highest stored draw when the box is checked,
				// else one past the row's own draw.
				if ( afterLastDrawDate.isChecked() ){
					// Check the last index of draw
			    	Cursor cursor = db.rawQuery(
			    			"select max(draw_id)+1 from drawsnumbers;",
			    			null);
			    	cursor.moveToFirst();
					
					draw_id = cursor.getInt(0);

					cursor.close();
				}
				else{
					draw_id = Integer.valueOf(dr.getDrawId()) + 1;
				}
				
				// Progress p yields p + 1 consecutive ids: start 50 and progress 2 give 50, 51,
				// 52.
				int[] drawIds = new int[genMultDraws.getProgress() + 1];
				for (int i = 0; i < drawIds.length; i++){
					drawIds[i] = draw_id + i;
				}
				
				ArrayList<String> numbers = new ArrayList<String>();
				ArrayList<String> bonus = new ArrayList<String>();
				
				// pick the main numbers
				for (int i = 0; i < MainActivityFragment.appConfig.settings.defaultNumbersCount; i++){
					// Null slots are skipped, so only filled numbers are copied.
					if ( dr.getNumber(i) != null )
						numbers.add(dr.getNumber(i));
				}

				// pick the bonus numbers
				for (int i = 0; i < MainActivityFragment.appConfig.settings.bonusCount; i++){
					if ( dr.getBonusNumber(i) != null )
						bonus.add(dr.getBonusNumber(i));
				}
				
				// Save the column for each of the selected draws
				DrawFetcher df = new DrawFetcher(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", "https://draws.example", MainActivityFragment.getServiceToken());
				// The same numbers and bonus are inserted for every id through the database opened
				// above, which is closed right after.
				df.insertColumns(MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), false, drawIds, numbers.toArray(new String[numbers.size()]), bonus.toArray(new String[bonus.size()]), db, false);
				
				db.close();
		    		
				// reload the archive
				loadArchive(requestParams, firstVisiblePosition);
				
				holder.dialog.dismiss();
				
			}});
		
	}
	
	/**
	 * myNumbers must be non-null; when it is empty it is left out of the message.
	 */
	final void confirmDeleteColumn(final String drawId, final String myNumbers, final String code, final int firstVisiblePosition){

		// The message gets the code and the draw id, with ", " and myNumbers appended when
		// myNumbers is not empty: "120" and "5" give "120, 5".
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getString(R.string.delUserListItemTitle));
		alert.setMessage(MessageFormat.format(getString(R.string.delUserListItemMsgConfirm),
				code,
				drawId + (!myNumbers.equals("") ? ", " + myNumbers : "")
				));  

		alert.setPositiveButton(getString(R.string.yes), 
				// The code to perform
				new DialogInterface.OnClickListener() {
					// On yes the column is deleted and the returned text is toasted, sessions are
					// synced, and then the list reloads, so the reload already reflects the
					// deletion and sync.
					public void onClick(DialogInterface dialog, int whichButton) {

						// Remove entry
						Toaster.show(getActivity(), 
						
								ColumnListUtils.deleteColumn(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", drawId, myNumbers, code)
								
								);

				    		// Perform synchronization among all users sessions
				    		DbSyncHelper.syncSessions(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), "", "");
						
					    	// Refresh archive list
					    	loadArchive(requestParams, firstVisiblePosition);

						// Close the dialog
						dialog.dismiss();
					}
				});
		alert.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
		    	dialog.dismiss();
			}
		});
				
		AlertDialog alertR = alert.create();
		alertR.show();
	}
	
	/**
	 * Opens the add or edit dialog built by DrawFetcher; null ids, as from the action bar, mean a
	 * new column. It is not cancelable, so only its buttons close it.
	 */
	final void showEditColumnDialog(final String drawId,  final String code, final String numbers, final String bonusNumbers, final int firstVisiblePosition)
	{
		final DrawFetcher df = new DrawFetcher(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", "https://draws.example", MainActivityFragment.getServiceToken() );

		AlertDialog.Builder a = df.createEditDialog(drawId, code, numbers, bonusNumbers);

		a.setCancelable(false);
		
		a.setPositiveButton(getString(R.string.addNewDrawButtonName), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog2, final int which) {

		    	ViewUtils.hideKeyboard(getActivity(), df.getInputView(0));

				// Touch is turned off while the input is saved and sessions are synced on this
				// thread, and turned back on before the list reloads.
				ViewUtils.setTouchEnabled(getActivity(), false);

				Toaster.show(getActivity(), df.saveInput(df.readInput()));
			
	    		// Perform synchronization among all users sessions
	    		DbSyncHelper.syncSessions(getActivity(), MainActivityFragment.appConfig, "jallevo.lotonumbers.db", MainActivityFragment.getAccountName(), MainActivityFragment.getAccountKey(), "", "");
			
				ViewUtils.setTouchEnabled(getActivity(), true);
	    	
		    	// Refresh archive list
		    	loadArchive(requestParams, firstVisiblePosition);
			}
		});

		a.setNegativeButton(getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
				
				    	ViewUtils.hideKeyboard(getActivity(), df.getInputView(0));
				    	
				    	ViewUtils.setTouchEnabled(getActivity(), true);

				    	dialog.cancel();
				}});

		// Finally create, and display, the dialog box
		df.showEditDialog(a, drawId, code, numbers, bonusNumbers);
	}
}
