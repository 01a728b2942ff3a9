/*
 * Supplies this lottery's configuration: buildState creates an AppConfig from default settings,
 * picks the layout for a layout id and decides whether screen extras exist, while applyLayout lets
 * each screen apply the decorator. createDefaultSettings fills the numeric limits, the prize-rank
 * table from createRanks and a map of version strings to codes. enableFeature is a mutable static
 * flag handed to backup, restore and draw-list code.
 */
package com.jallevo.lotonumbers;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AppConfig;
import com.jallevo.educatednumbers.AppPrefs;
import com.jallevo.educatednumbers.ButtonPressCallback;
import com.jallevo.educatednumbers.LayoutSelector;
import com.jallevo.educatednumbers.PrizeRank;
import com.jallevo.educatednumbers.ScreenDecorator;

import java.util.HashMap;

public class LotteryConfigHelper {
	static protected final float[] rangeWeights = {
		0.70F,	// 1
		0.80F,  // 2
		0.80F,  // 3
		0.80F,  // 4
		0.80F,  // 5
		0.85F,  // 6
		0.75F,  // 7
		0.85F	// 8
	};

	public static boolean enableFeature = false;

	LotteryConfigHelper() {

	}

	/**
	 * Returns four colours: red first, then the numbers title colour three times.
	 */
	static int[] getColors(Context ctx) {
		int[] version1Colors = {
				ctx.getResources().getColor(R.color.red),
				ctx.getResources().getColor(R.color.numbersTitleColor),
				ctx.getResources().getColor(R.color.numbersTitleColor),
				ctx.getResources().getColor(R.color.numbersTitleColor)
		};

		return version1Colors;
	}

	private PrizeRank[] createRanks() {
		// Index rises with prize: for one to five matched numbers the slot is
		// 2*(matchedNumbers-1)+matchedBonus, e.g. three numbers plus bonus lands at 5, and slot 0
		// holds zero numbers with the bonus. Titles pair up except the top two, which stand alone.
		PrizeRank [] receivedPrizes = new PrizeRank[10];

		receivedPrizes[9] = new PrizeRank();
		receivedPrizes[9].title = "Rang 1";
		receivedPrizes[9].matchedNumbers = 5;
		receivedPrizes[9].matchedBonus = 1;

		receivedPrizes[8] = new PrizeRank();
		receivedPrizes[8].title = "Rang 2";
		receivedPrizes[8].matchedNumbers = 5;
		receivedPrizes[8].matchedBonus = 0;

		receivedPrizes[7] = new PrizeRank();
		receivedPrizes[7].title = "Rang 3";
		receivedPrizes[7].matchedNumbers = 4;
		receivedPrizes[7].matchedBonus = 1;

		receivedPrizes[6] = new PrizeRank();
		receivedPrizes[6].title = "Rang 3";
		receivedPrizes[6].matchedNumbers = 4;
		receivedPrizes[6].matchedBonus = 0;

		receivedPrizes[5] = new PrizeRank();
		receivedPrizes[5].title = "Rang 4";
		receivedPrizes[5].matchedNumbers = 3;
		receivedPrizes[5].matchedBonus = 1;

		receivedPrizes[4] = new PrizeRank();
		receivedPrizes[4].title = "Rang 4";
		receivedPrizes[4].matchedNumbers = 3;
		receivedPrizes[4].matchedBonus = 0;

		receivedPrizes[3] = new PrizeRank();
		receivedPrizes[3].title = "Rang 5";
		receivedPrizes[3].matchedNumbers = 2;
		receivedPrizes[3].matchedBonus = 1;

		receivedPrizes[2] = new PrizeRank();
		receivedPrizes[2].title = "Rang 5";
		receivedPrizes[2].matchedNumbers = 2;
		receivedPrizes[2].matchedBonus = 0;

		receivedPrizes[1] = new PrizeRank();
		receivedPrizes[1].title = "Rang 6";
		receivedPrizes[1].matchedNumbers = 1;
		receivedPrizes[1].matchedBonus = 1;

		receivedPrizes[0] = new PrizeRank();
		receivedPrizes[0].title = "Rang 6";
		receivedPrizes[0].matchedNumbers = 0;
		receivedPrizes[0].matchedBonus = 1;

		return receivedPrizes;
	}

	static void applyLayout(AppConfig config, ScreenDecorator decorator, View appTabsContainer, int position) {
		ScreenDecorator.apply(config.layout.extrasEnabled, decorator, appTabsContainer);
	}

	AppConfig buildState(int layoutID, Context ctx, ButtonPressCallback callback) {
		AppConfig config = new AppConfig();
		config.settings = createDefaultSettings();
		// Settings are built first because LayoutSelector.select reads them.
		config.layout = LayoutSelector.select(layoutID, config.settings);
		// Extras are null only when the layout disables them and the saved user level is 4 or
		// more; with no saved level the default 1 keeps extras, and level 3 with extras off still
		// gets a decorator.
		config.extras = (!config.layout.extrasEnabled && AppPrefs.getPreferences(ctx).getInt("savedUserLevel", 1) >= 4)?null:ScreenDecorator.create(callback);

		return config;
	}

	AppConfig.Settings createDefaultSettings(){
		AppConfig.Settings newSettings = new AppConfig.Settings();

		newSettings.startupConfig = null;
		newSettings.startupConfig = AppPrefs.loadStartupConfig(newSettings.startupConfig);

		newSettings.preRelease = false;

		newSettings.mainLayout = LayoutSelector.forLayout(R.layout.generate_main_container_ver_1);

		newSettings.buildDrawId = 1154;
		newSettings.stableId = 0;
		newSettings.pageSize = 30;
		newSettings.maxInputCount = 6;
		// Min and max allocations are both 5, so the count is fixed and matches
		// defaultNumbersCount and the five numbers of the top rank.
		newSettings.minAllocations =	5;
		newSettings.maxAllocations =	5;
		newSettings.defaultNumbersCount =	5;
		newSettings.minValue =	1;
		newSettings.maxValueSet =	1;
		newSettings.maxValue =	49;
		newSettings.maxRankView = 10;
		newSettings.bonusCount = 1;
		newSettings.dbMode = 0;
		newSettings.maxArchiveColumns = 50;
		newSettings.drawIdTolerance = 0;
		newSettings.hasBonus =	true;
		newSettings.autoUpdate = false;
		newSettings.showOnMobileData =	true;
		newSettings.isProduct =	false;

		// Ranks are built per call, so each settings object gets its own array.
		newSettings.ranks = createRanks();

		newSettings.extraSettings = null;

		HashMap<String, Integer> versionCodes = new HashMap<String, Integer>();
		// The map is attached before filling, so the puts below land in the settings' map.
		newSettings.versionCodes = versionCodes;
		versionCodes.put("0.9", 339);
		versionCodes.put("1.09", 371);
		versionCodes.put("1.093", 373);
		versionCodes.put("9.1", 9999);

		return newSettings;
	}
}
