/*
 * Hosts the whole app in one activity that swaps fragments in a single container. onCreate builds
 * the shared static config, device id and tab buttons, then shows InitFragment. onInitFinished
 * routes the init result to a screen, to an import of the shipped draws, or to the after-update
 * help. Fragments call back into it to download draws, copy or delete archive columns and report
 * which screen is shown, and they read shared values from its static fields and getters. Those
 * static fields stay null until onCreate fills them.
 */
package com.jallevo.lotonumbers;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.BackupManager;
import com.jallevo.educatednumbers.ButtonPressCallback;
import com.jallevo.educatednumbers.ColumnListUtils;
import com.jallevo.educatednumbers.DbMaintenance;
import com.jallevo.educatednumbers.DrawFetcher;
import com.jallevo.educatednumbers.DrawListCallbacks;
import com.jallevo.educatednumbers.DrawRow;
import com.jallevo.educatednumbers.FilterResult;
import com.jallevo.educatednumbers.ScreenDecorator;
import com.jallevo.educatednumbers.StatsDatabase;
import com.jallevo.educatednumbers.StatsFilter;
import com.jallevo.educatednumbers.Toaster;

import org.json.JSONArray;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

import stubs.Billing;
import stubs.SignIn;

/**
 * The app's activity. It builds the config, runs the init screen, then hosts the screen the user
 * picks from the tabs: draw list (3), statistics (4), allocations (5), combinations (6), user
 * archive (2), data info (9) and help (12).
 */
public class MainActivityFragment extends Activity implements ButtonPressCallback {
	/**
	 * Rebuilt on each onCreate and read by the fragments through this field.
	 */
	public static AppConfig appConfig;
	public static ScreenDecorator screenDecorator;
	// The signed-in account, null when no one is signed in.
	public static String accountName;
	// The product the upgrade button buys.
	public static String upgradeSku = "upgrade_version_2";
	public static Object remoteSource;
	public static Object listOptions;
	public static Object featureState;
	// This build ships draw data (assets/draws.json).
	public static boolean hasDrawData = true;
	public static String versionCode = "0";

	/**
	 * Set from getFilesDir and getExternalFilesDir in onCreate.
	 */
	private static File primaryStore;
	private static File secondaryStore;
	private static String deviceId;
	private static String updateInfo;
	private static final StatsDatabase statsDatabase = new StatsDatabase();
	private final Billing billing = new Billing();
	/**
	 * The screen index last reported through onScreenShown; -1 before any.
	 */
	private int currentScreen = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The config must exist before setContentView, which takes its layout from the settings.
		appConfig = new LotteryConfigHelper().buildState(R.layout.generate_main_container_ver_1, this, this);
		screenDecorator = appConfig.extras;
		setContentView(appConfig.settings.mainLayout);
		try {
			// versionCode stays 0 when the package lookup fails, and onInitFinished stores that
			// value for result 10.
			versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			AppPrefs.log("MainActivityFragment", e.toString());
		}
		primaryStore = getFilesDir();
		secondaryStore = getExternalFilesDir(null);
		// The id is made once and kept in the preferences, so it stays the same across launches.
		deviceId = AppPrefs.getPreferences(this).getString("deviceId", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			AppPrefs.getPreferences(this).edit().putString("deviceId", deviceId).apply();
		}
		updateInfo = AppPrefs.getPreferences(this).getString("updateInfo", null);
		accountName = SignIn.accountName();

		// screens[i] pairs with names[i], so the screenTabs array must list its labels in this
		// order; the tag carries the index to showScreen.
		int[] screens = {3, 4, 5, 6, 2, 9, 12};
		String[] names = getResources().getStringArray(R.array.screenTabs);
		LinearLayout tabs = findViewById(R.id.screenTabs);
		for (int i = 0; i < screens.length; i++) {
			Button tab = new Button(this);
			tab.setText(names[i]);
			tab.setTag(screens[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showScreen((Integer) v.getTag());
				}
			});
			tabs.addView(tab);
		}
		// Init runs first, and its result reaches onInitFinished.
		showFragment(new InitFragment());
	}

	private void showFragment(Fragment fragment) {
		// replace drops the screen shown before, so the container holds one screen at a time.
		getFragmentManager().beginTransaction().replace(R.id.screenContainer, fragment).commit();
	}

	/**
	 * Shows the screen with the given index; any other index shows the draw list.
	 */
	void showScreen(int index) {
		// Indexes 0 and 3 both fall to the default, the draw list.
		switch (index) {
			case 2: showFragment(new UserArchiveFragment()); break;
			case 4: showFragment(new StatisticsFragment()); break;
			case 5: showFragment(new AllocationsFragment()); break;
			case 6: showFragment(new CombinationsFragment()); break;
			case 9: showFragment(new DataInfoFragment()); break;
			case 12: showFragment(new HelpFragment()); break;
			default: showFragment(new DrawListFragment()); break;
		}
	}

	/**
	 * resultCode is the screen to show (0 for the first one); 99 asks for the shipped draw data
	 * to be imported before init runs again; 10 asks for the after-update procedure; null means
	 * the draw data could not be used, so the data screen opens.
	 */
	public void onInitFinished(Integer resultCode, String latestDrawId, StatsFilter filter, FilterResult filterResult) {
		// A null filterResult keeps the one stored before.
		if (filterResult != null)
			statsDatabase.filterResult = filterResult;
		if (resultCode == null) {
			showScreen(9);
		} else if (resultCode == 99) {
			// Stores -1 when the import worked and -2 when it failed, then starts init again so it
			// sees the new data.
			AppPrefs.getPreferences(this).edit().putInt("initialDataImportSuccess", importDrawData() ? -1 : -2).apply();
			showFragment(new InitFragment());
		} else if (resultCode == 10) {
			// Records the running version code before showing help.
			AppPrefs.getPreferences(this).edit().putInt("storedVersionNumber", Integer.valueOf(versionCode)).apply();
			showScreen(12);
		} else {
			showScreen(resultCode);
		}
	}

	/**
	 * Stores the draws shipped in assets/draws.json.
	 */
	private boolean importDrawData() {
		try (InputStream in = getAssets().open("draws.json"); Scanner scanner = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole file one token, read by a single next().
			JSONArray draws = new JSONArray(scanner.useDelimiter("\\A").next());
			SQLiteDatabase db = AppPrefs.openDatabase(this, appConfig, "jallevo.lotonumbers.db");
			// Runs on the database before any draw is stored.
			DbMaintenance.checkDatabase(appConfig, db, "Import");
			DrawStore store = new DrawStore(db);
			// Each insertDraw commits on its own, so a failure partway keeps the draws stored
			// before it and returns false.
			for (int i = 0; i < draws.length(); i++)
				store.insertDraw(draws.getJSONObject(i));
			db.close();
			return true;
		} catch (Exception e) {
			AppPrefs.log("Import", e.toString());
			return false;
		}
	}

	public void reinsertDrawData(Object unused, Object unused2, Object unused3, Object unused4) {
		boolean done = importDrawData();
		// Uses the same codes as the result-99 path: -1 for success, -2 for failure.
		AppPrefs.getPreferences(this).edit().putInt("initialDataImportSuccess", done ? -1 : -2).apply();
		Toaster.show(this, getString(done ? R.string.reinsertDone : R.string.reinsertFailed));
	}

	/**
	 * Fetches the new draws from the server in the background, then reports how many came and
	 * runs whenDone.
	 */
	private void downloadDraws(final Activity activity, final Runnable whenDone) {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// A negative count means the sync failed, and onPostExecute treats it as no
				// internet.
				return DbMaintenance.syncWithServer(activity, appConfig, "https://draws.example", true, isOnlineSyncEnabled(), getAppCode(), null);
			}

			@Override
			protected void onPostExecute(Integer count) {
				// Only a successful sync updates and persists updateInfo; for example, 3 new draws
				// records the current time and 3.
				if (count >= 0) {
					updateInfo = getString(R.string.updateInfo, DateFormat.getDateTimeInstance().format(new Date()), count);
					AppPrefs.getPreferences(activity).edit().putString("updateInfo", updateInfo).apply();
				}
				// The toast depends on the result: below 0 no internet, 0 no new draw, otherwise
				// the count. whenDone runs in every case.
				Toaster.show(activity, count < 0 ? getString(R.string.noInternetMsg) : count == 0 ? getString(R.string.noNewDraw) : getString(R.string.newDraws, count));
				whenDone.run();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void checkRemoteForNewDraw(Activity activity, View panel, View rootView, boolean statsEnabled) {
		downloadDraws(activity, new Runnable() {
			@Override
			public void run() {
				// Only a screen that implements DrawListCallbacks is refreshed; any other keeps
				// what it shows.
				Fragment shown = getFragmentManager().findFragmentById(R.id.screenContainer);
				if (shown instanceof DrawListCallbacks)
					((DrawListCallbacks) shown).refreshStatistics();
			}
		});
	}

	public void startInternetUpdate(Activity activity, final BackupManager backupManager, final Button backup, final Button restore, final Button delete) {
		downloadDraws(activity, new Runnable() {
			@Override
			public void run() {
				backupManager.initButtons(backup, restore, delete);
				// Shows the data screen again only when the user is still on it, so its info
				// reloads.
				if (currentScreen == 9)
					showScreen(9);
			}
		});
	}

	@Override
	public void onButtonPressed(List<DrawRow> columns, int which) {
		// The use items of columns from other devices: 0 copies them to the user's own columns,
		// 1 deletes them.
		DrawFetcher fetcher = new DrawFetcher(this, appConfig, "jallevo.lotonumbers.db", "https://draws.example", getServiceToken());
		// One connection serves every insert in the loop and is closed after it.
		SQLiteDatabase db = AppPrefs.openDatabase(this, appConfig, "jallevo.lotonumbers.db");
		for (DrawRow r : columns) {
			if (which == 0)
				fetcher.insertColumns(getAccountName(), getAccountKey(), false,
						new int[]{Integer.valueOf(r.getDrawId())}, r.getMyNumbers().split(","), new String[]{r.getBonusNumber(0)}, db, false);
			else
				ColumnListUtils.deleteColumn(this, appConfig, "jallevo.lotonumbers.db", r.getDrawId(), r.getMyNumbers(), r.getCode());
		}
		db.close();
		Toaster.show(this, getString(which == 0 ? R.string.archiveCopied : R.string.archiveDeleted, columns.size()));
		// Shows the archive screen so it lists the columns as changed.
		showScreen(2);
	}

	public static void trackScreen(Activity activity, String name) {
		activity.setTitle(name);
	}

	public void onScreenShown(int index, boolean unused) {
		currentScreen = index;
		LinearLayout tabs = findViewById(R.id.screenTabs);
		// Marks as selected only the tab whose tag equals index; an index with no tab leaves all
		// of them unselected.
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(Integer.valueOf(index).equals(tabs.getChildAt(i).getTag()));
	}

	public StatsDatabase getStatsDatabase() {
		return statsDatabase;
	}

	public Billing getPurchaseClient() {
		return billing;
	}

	public static File getPrimaryStore() {
		return primaryStore;
	}

	public static File getSecondaryStore() {
		return secondaryStore;
	}

	public static boolean isOnlineSyncEnabled() {
		// Always true, so canCheckRemote is true too.
		return true;
	}

	public static boolean canCheckRemote() {
		return isOnlineSyncEnabled();
	}

	public static String getUpdateInfo() {
		return updateInfo;
	}

	public static String getAppCode() {
		return "jallevo.lotonumbers";
	}

	// Context.getDeviceId() (API 34) takes the plain name, so the sync id has its own.
	public static String getSyncDeviceId() {
		return deviceId;
	}

	/**
	 * Asks SignIn on each call, unlike accountName, which is read once in onCreate.
	 */
	public static String getAccountName() {
		return SignIn.accountName();
	}

	public static String getAccountKey() {
		return SignIn.accountKey();
	}

	public static String getServiceToken() {
		return SignIn.serviceToken();
	}
}
