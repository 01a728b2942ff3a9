/*
 * Runs the app's startup work in a background task and hands the outcome to the hosting activity:
 * a result code, the latest consistent draw id and any filter results. While the task runs, the
 * init screen shows a status spinner or a determinate progress bar. The task checks the database.
 * For existing installations it then syncs, applies version-specific data updates and may download
 * draws again. queryMaxDrawId runs before and after those updates, and it yields a draw id only
 * when the draw tables agree. Touch input is disabled from onPreExecute until onPostExecute, and
 * the screen is kept on while this fragment is shown.
 */
package com.jallevo.lotonumbers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.AppSession;
import com.jallevo.educatednumbers.ConnectivityChecker;
import com.jallevo.educatednumbers.DbMaintenance;
import com.jallevo.educatednumbers.DbSyncHelper;
import com.jallevo.educatednumbers.FilterResult;
import com.jallevo.educatednumbers.ServerApi;
import com.jallevo.educatednumbers.StatsFilter;
import com.jallevo.educatednumbers.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitFragment extends Fragment {
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	
        // Keeps the display on while the startup task reports its progress on this screen.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.init_screen, container, false);

		AppSession.start(getActivity().getPackageName(), false, null);
		
		Integer selectedScreen;
		
		// Without arguments selectedScreen stays null, and the task later falls back to screen 0
		// wherever it would have used it.
		if(getArguments()!=null && !getArguments().isEmpty())
			selectedScreen = getArguments().getInt("selectedScreen");
		else
			selectedScreen = null;
		
		runInitProcedure(getActivity(), selectedScreen);
		
		return rootView;
	}

	/**
	 * Returns the highest draw id only when both tables agree. Their max ids must match, the
	 * number rows must be an exact multiple of defaultNumbersCount, and there must be one joker row per
	 * draw. With defaultNumbersCount 5, 50 number rows and 10 joker rows pass, but 52 number rows fail.
	 * In every other case it returns null, including when there is no draw data.
	 */
	private String queryMaxDrawId(SQLiteDatabase db){
		String lastDrawAdded = null;

		if(MainActivityFragment.hasDrawData){
			Cursor cursor = db.rawQuery("select "
					+ " (select max(draw_id) draw_id from drawsnumbers) maxDrawIdNumbers,"
					+ "(select max(draw_id) draw_id from drawsjokers) maxDrawIdJokers ,"
					+ "(select count(*) draw_id from drawsnumbers) numbersCount ,"
					+ "(select count(*) draw_id from drawsjokers) jokersCount;",
					null);
			cursor.moveToFirst();

			// Either max is null when its table has no rows, and then no draw id is returned.
			if(!cursor.isNull(cursor.getColumnIndex("maxDrawIdNumbers")) &&
					!cursor.isNull(cursor.getColumnIndex("maxDrawIdJokers"))){
				int maxDrawIdNumbers = cursor.getInt(cursor.getColumnIndex("maxDrawIdNumbers"));
				int maxDrawIdJokers = cursor.getInt(cursor.getColumnIndex("maxDrawIdJokers"));
				int numbersCount = cursor.getInt(cursor.getColumnIndex("numbersCount"));
				int jokersCount = cursor.getInt(cursor.getColumnIndex("jokersCount"));
				if(maxDrawIdNumbers==maxDrawIdJokers && numbersCount/MainActivityFragment.appConfig.settings.defaultNumbersCount==jokersCount
						&& (numbersCount%MainActivityFragment.appConfig.settings.defaultNumbersCount)==0)
					lastDrawAdded = String.valueOf(maxDrawIdNumbers);
			}
			cursor.close();
		}

		return lastDrawAdded;
	}

	/**
	 * One instance is filled in by doInBackground and published again and again. onProgressUpdate
	 * shows the spinner when isUpdating is false, or the bar measured against maxProgress when it
	 * is true.
	 */
	private class ProgressState{
		TextView statusText;
		ProgressBar loadingSpinner;
		ProgressBar progressBar;
		int progress;
		int maxProgress;
		boolean isUpdating;
		String message;
	}

	/**
	 * Collected on the UI thread before the task starts. storedVersion is 0 when no version has
	 * been saved yet.
	 */
	private class InitParams{
		TextView statusView;
		Context context;
		ProgressBar loadingSpinner;
		ProgressBar progressBar;
		Integer storedVersion;
	}

	/**
	 * Handed to onPostExecute and passed on to the activity's onInitFinished. resultCode and
	 * latestDrawId may be null.
	 */
	private class InitResult{
		FilterResult filterResult;
		String latestDrawId;
		Integer resultCode;
		StatsFilter filter;
	}

	private void runInitProcedure(Activity activity, Integer selectedScreen){
		InitParams initParams = new InitParams();
		initParams.storedVersion = AppPrefs.getPreferences(activity).getInt("storedVersionNumber", 0);
		initParams.context = activity;
		initParams.statusView = rootView.findViewById(R.id.tvInitMsg);
		initParams.loadingSpinner = rootView.findViewById(R.id.pbInit);
		initParams.progressBar = rootView.findViewById(R.id.pbInitUpdateProcedure);

		// Declared locally so its callbacks can use activity and selectedScreen from the enclosing
		// method.
		class InitTask extends AsyncTask<InitParams, ProgressState, InitResult> {
			@Override
			protected InitResult doInBackground(InitParams... iParams) {
				FilterResult filterResult = null;
				InitResult initResult = new InitResult();
				String latestDrawId = null;
				StatsFilter filter = null;
				Integer resultCode;
				boolean runAfterUpdateInit;
				ProgressState progressState = new ProgressState();
				progressState.statusText = iParams[0].statusView;
				progressState.loadingSpinner = iParams[0].loadingSpinner;
				progressState.progressBar = iParams[0].progressBar;
				progressState.isUpdating = false;
				// Every query below uses this connection, which is closed before the filter
				// calculation; that calculation opens the database by name.
				SQLiteDatabase db = AppPrefs.openDatabase(iParams[0].context,MainActivityFragment.appConfig, "jallevo.lotonumbers.db");

				progressState.message = iParams[0].context.getResources().getString(R.string.initProcedureMsgDBCheck);
				publishProgress(progressState);

				DbMaintenance.checkDatabase(MainActivityFragment.appConfig,db,"Init procedure");

				// No need to search for draw_ids if we are on a new installation
				if(iParams[0].storedVersion>0) {
					latestDrawId = queryMaxDrawId(db);
					// Sync and data updates run only when the draw tables passed the consistency
					// check.
					if (latestDrawId != null) {
						DbMaintenance.syncWithServer(activity,MainActivityFragment.appConfig,"https://draws.example",
								false,MainActivityFragment.isOnlineSyncEnabled(),MainActivityFragment.getAppCode(),iParams[0].storedVersion);

						// Check if we need to proceed with updating code if this is not a new installation
						if (iParams[0].storedVersion < MainActivityFragment.appConfig.settings.versionCodes.get("1.09")
								&& iParams[0].storedVersion > 0) {
							progressState.isUpdating = true;
							Cursor cursor = db.rawQuery(
									"select user_draw_id usrDrawID, user_draw_column userDrawColumn from userarchivenumbers order by user_draw_id asc, user_draw_column asc;",
									null);
							// The last row sits at position count minus one, so dividing by this
							// makes it reach 100. With 11 rows, position 5 gives round(5/10*100) =
							// 50.
							int totalNumOfRecords = cursor.getCount() - 1;
							int numOfRecord;
							String drawId;
							String drawColumn;
							progressState.maxProgress = 100;

							progressState.message = iParams[0].context.getResources().getString(R.string.initProcedureMsgUpdate);

							while (cursor.moveToNext()) {
								drawId = cursor.getString(cursor.getColumnIndex("usrDrawID"));
								drawColumn = cursor.getString(cursor.getColumnIndex("userDrawColumn"));
								// Copies is_shared from the joker row with the same draw id and
								// column onto the matching number rows.
								db.execSQL("update userarchivenumbers set is_shared=(select is_shared from userarchivejokers" +
										" where user_draw_id= " + drawId + " and user_draw_column=" + drawColumn + ") where user_draw_id= " + drawId +
										" and user_draw_column=" + drawColumn);
								numOfRecord = cursor.getPosition();
								progressState.progress = (Math.round(((float) numOfRecord / (float) totalNumOfRecords) * 100));
								publishProgress(progressState);
							}
							cursor.close();
						}

						// Update App to v1.093: remove draws after 2016-05-11 on older versions
						// or when the marker draw is present
						Cursor cursor2 = db.rawQuery("select count(*) items from drawsjokers where draw_date='2016-05-13' and draw_id_title='8388607'", null);
						cursor2.moveToFirst();
						int itemCount=cursor2.getInt(0);
						cursor2.close();

						if ((iParams[0].storedVersion < MainActivityFragment.appConfig.settings.versionCodes.get("1.093") && iParams[0].storedVersion > 0) ||
								itemCount > 0) {
							// Both tables are trimmed at the same date, so their max draw ids can
							// still match in queryMaxDrawId.
							db.execSQL("delete from drawsnumbers where draw_date>'2016-05-11'");
							db.execSQL("delete from drawsjokers where draw_date>'2016-05-11'");

							// Try to download draws from last draw - Ignore if not connected
							ConnectivityChecker connection = new ConnectivityChecker(iParams[0].context);

							// With no connection, or with online sync turned off, the trimmed
							// draws are not fetched again here.
							if(connection.isConnected() && MainActivityFragment.isOnlineSyncEnabled()) {
								String lastDrawDate;
								String lastDrawIdSaved;

								// SQLite takes the bare draw_id column from the row that holds the
								// max date, so this gives the date and id of the newest remaining
								// draw, which the fetch starts from.
								Cursor cursor = db.rawQuery("select max(draw_date), draw_id from drawsjokers",null);
								cursor.moveToFirst();
								lastDrawDate = cursor.getString(0);
								lastDrawIdSaved = cursor.getString(1);
								cursor.close();

								JSONObject lastResponseJSON = ServerApi.fetchDraws(iParams[0].context, "https://draws.example",
										MainActivityFragment.getAppCode(),
										lastDrawIdSaved, null, lastDrawDate, false);

								// If our call has succeed
								if (lastResponseJSON != null) {
									try {
										if (lastResponseJSON.getJSONArray("JsonRespDrawData").length() > 0) {
											JSONArray arr = lastResponseJSON.getJSONArray("JsonRespDrawData");
											if (arr.length() > 0) {
												// The bar switches to determinate mode with one step
												// per downloaded draw. With 4 draws it moves to 1/4,
												// 2/4, 3/4 and then 4/4.
												progressState.isUpdating = true;
												progressState.maxProgress = arr.length();
												int i;
												DrawStore drawStore = new DrawStore(db);
												// Add draws to database
												for (i = 0; i < arr.length(); i++) {
													drawStore.insertDraw(arr.getJSONObject(i));
													progressState.progress = i + 1;
													publishProgress(progressState);
												}
											}
										}
									} catch (JSONException e) {
										// A malformed response is only logged. Draws inserted
										// before the error stay stored, and startup continues.
										AppPrefs.log("Fragment Init JSONException", e.toString());
									}
								}
							}
   						}
						// The counts handed on include the draws stored above.
						latestDrawId = queryMaxDrawId(db);
					}
				}

				db.close();
				// Reset so the remaining status messages show the spinner instead of the bar.
				progressState.isUpdating = false;

				// Installations older than 0.9 skip the recalculation
				if (iParams[0].storedVersion < MainActivityFragment.appConfig.settings.versionCodes.get("0.9") &&
						iParams[0].storedVersion > 0 &&
						MainActivityFragment.hasDrawData) {
					// For these installations the activity receives a null result code and no draw
					// id, and no filters are calculated.
					resultCode = null;
					latestDrawId = null;
				} else {

					// Discard the latest draw_id if it is too far behind the build draw_id
					if (latestDrawId != null &&
							Integer.valueOf(latestDrawId) + MainActivityFragment.appConfig.settings.drawIdTolerance < MainActivityFragment.appConfig.settings.buildDrawId) {
						latestDrawId = null;
					}


					// Get user filter only if our stats has changed with the latest build
					if (latestDrawId != null) {
						progressState.message = iParams[0].context.getResources().getString(R.string.initProcedureMsgFiltersCalc);
						publishProgress(progressState);
						// Filters are computed up to the latest consistent draw over the
						// configured value range, with no filter object passed in.
						filterResult = DbSyncHelper.calculateFilters(activity,
								MainActivityFragment.appConfig,
								"jallevo.lotonumbers.db",
								Integer.valueOf(latestDrawId),
								MainActivityFragment.appConfig.settings.minValue,
								MainActivityFragment.appConfig.settings.maxValue,
								null, false);

						// Run -After update Init- procedure
						if (iParams[0].storedVersion < Integer.valueOf(MainActivityFragment.versionCode) &&
								Integer.valueOf(MainActivityFragment.versionCode)==337 &&
								 iParams[0].storedVersion != 337) {
							runAfterUpdateInit = true;
						} else {
							runAfterUpdateInit = false;
						}

						if (runAfterUpdateInit) {
							resultCode = 10;
						} else {
							// Save current version to sharedPreferences to run after update procedure next time
							AppPrefs.getPreferences(iParams[0].context).edit().putInt("storedVersionNumber", Integer.valueOf(MainActivityFragment.versionCode)).apply();
							resultCode = selectedScreen;
							if(resultCode==null)
								resultCode = 0;
						}
					} else if(MainActivityFragment.hasDrawData &&
							AppPrefs.getPreferences(iParams[0].context).getInt("initialDataImportSuccess",0)>-1){
						// Reached when draw data exists but no draw id was kept, and
						// initialDataImportSuccess is 0 or above; the preference reads as 0 when
						// unset.
						resultCode = 99;
					}else if((latestDrawId!=null || MainActivityFragment.hasDrawData) &&
							AppPrefs.getPreferences(iParams[0].context).getInt("initialDataImportSuccess",0)!=-1){
						// latestDrawId is already null here, so this branch applies when draw data
						// exists and initialDataImportSuccess is below -1. The activity then
						// receives a null result code.
						resultCode = null;
					}else{
						// Save current version to sharedPreferences
						AppPrefs.getPreferences(iParams[0].context).edit().putInt("storedVersionNumber", Integer.valueOf(MainActivityFragment.versionCode)).apply();
						resultCode = selectedScreen;
						if(resultCode==null)
							resultCode = 0;
					}
				}

				progressState.message = iParams[0].context.getResources().getString(R.string.initProcedureMsgLoading);
				publishProgress(progressState);

				initResult.filterResult = filterResult;
				initResult.latestDrawId = latestDrawId;
				initResult.resultCode = resultCode;
				initResult.filter = filter;
				return initResult;
			}
			@Override
			protected void onPostExecute(InitResult result) {
				super.onPostExecute(result);
				// Turns touch input back on after onPreExecute turned it off.
				ViewUtils.setTouchEnabled(activity, true);
				((MainActivityFragment)activity).onInitFinished(result.resultCode, result.latestDrawId, result.filter,result.filterResult);
			}
			@Override
			protected void onProgressUpdate(ProgressState... progress) {
				if(!progress[0].isUpdating){
					progress[0].loadingSpinner.setVisibility(View.VISIBLE);
					progress[0].progressBar.setVisibility(View.GONE);
					progress[0].statusText.setText(progress[0].message);
				}else{
					progress[0].loadingSpinner.setVisibility(View.GONE);
					progress[0].progressBar.setVisibility(View.VISIBLE);
					progress[0].progressBar.setMax(progress[0].maxProgress);
					progress[0].progressBar.setProgress(progress[0].progress);
					progress[0].statusText.setText(progress[0].message);
				}
				super.onProgressUpdate(progress);
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				//Disable user events
				ViewUtils.setTouchEnabled(activity, false);
			}
		}
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the serial default. doInBackground reads only the first
        // parameter.
        new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,initParams,null,null);

	}
	
}
