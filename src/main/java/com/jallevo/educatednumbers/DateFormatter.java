package com.jallevo.educatednumbers;

/**
 * Turns a draw date "yyyy-MM-dd" into "dd/MM/yyyy"; any other text is returned as it is.
 */
public class DateFormatter {
	public static String formatDrawDate(String date) {
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}"))
			return date;
		return date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
	}
}
