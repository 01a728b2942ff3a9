package com.jallevo.educatednumbers;

/**
 * The range of numbers the statistics look at, from the settings.
 */
public class StatsFilter {
	public int from;
	public int to;
	// How often each number was drawn (counts[n]), null when not calculated.
	public int[] counts;

	public StatsFilter(AppConfig config) {
		from = config.settings.minValue;
		to = config.settings.maxValue;
	}
}
