package com.jallevo.educatednumbers;

/**
 * How often each number was drawn up to a draw: counts[n] for the number n.
 */
public class FilterResult {
	public int latestDrawId;
	public int[] counts;
}
