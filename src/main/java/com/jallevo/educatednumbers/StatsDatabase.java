package com.jallevo.educatednumbers;

/**
 * The statistics the app keeps for the user: the number counts that init calculated.
 */
public class StatsDatabase {
	public FilterResult filterResult;
}
