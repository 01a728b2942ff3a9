package com.jallevo.educatednumbers;

import java.util.HashMap;

/**
 * The app's configuration: the lottery's settings, the layout picked from them and the screen
 * extras (null when disabled).
 */
public class AppConfig {
	public Settings settings;
	public Layout layout;
	public ScreenDecorator extras;

	public static class Settings {
		public Object startupConfig;
		public boolean preRelease;
		public int mainLayout;
		// The id of the latest draw in the draw data shipped with this build.
		public int buildDrawId;
		public int stableId;
		public int pageSize;
		public int maxInputCount;
		public int minAllocations;
		public int maxAllocations;
		public int defaultNumbersCount;
		public int minValue;
		public int maxValueSet;
		public int maxValue;
		public int maxRankView;
		// The game has a bonus number.
		public boolean hasBonus;
		public boolean autoUpdate;
		public boolean showOnMobileData;
		public boolean isProduct;
		public PrizeRank[] ranks;
		public Object extraSettings;
		public HashMap<String, Integer> versionCodes;
		public int bonusCount;
		public int dbMode;
		public int maxArchiveColumns;
		public int drawIdTolerance;
	}

	public static class Layout {
		public int layoutId;
		public boolean extrasEnabled;
		// The version offered as an upgrade, 0 when none is on offer.
		public int upgradeVersion;
		// Ids of the views to hide.
		public int[] hiddenSections = new int[0];
	}
}
