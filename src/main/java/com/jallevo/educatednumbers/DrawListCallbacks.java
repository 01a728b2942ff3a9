package com.jallevo.educatednumbers;

import java.util.Map;

/**
 * Implemented by the draw list screen; DrawListHelper calls back into it.
 */
public interface DrawListCallbacks {
	void showResults(Map<Integer, String> allResults, String sortKey, String connector, String hiddenColumns, String service, boolean ignoreCheckOne);

	DrawListHelper.StatsState getStatsState();

	void setStatsState(DrawListHelper.StatsState state);

	void refreshStatistics();
}
