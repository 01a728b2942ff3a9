package com.jallevo.educatednumbers;

/**
 * One prize rank: how many main numbers and bonus numbers a column must match.
 */
public class PrizeRank {
	public String title;
	public int matchedNumbers;
	public int matchedBonus;
}
