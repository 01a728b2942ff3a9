package com.jallevo.educatednumbers;

/**
 * One column of the user's archive: a row of userarchivenumbers with its userarchivejokers row.
 */
public class DrawRow {
	final int drawId;
	final int column;
	final String numbers;
	final String bonus;
	final String source;
	boolean selected;

	DrawRow(int drawId, int column, String numbers, String bonus, String source) {
		this.drawId = drawId;
		this.column = column;
		this.numbers = numbers;
		this.bonus = bonus;
		this.source = source;
	}

	/**
	 * '' for the user's own column, else the device it came from.
	 */
	public String getSource() {
		return source;
	}

	public String getDrawId() {
		return String.valueOf(drawId);
	}

	public String getMyNumbers() {
		return numbers;
	}

	public String getCode() {
		return String.valueOf(column);
	}

	public String getNumber(int index) {
		return item(numbers, index);
	}

	public String getBonusNumber(int index) {
		return item(bonus, index);
	}

	private static String item(String list, int index) {
		String[] items = list.split(",");
		return index < items.length && items[index].length() > 0 ? items[index] : null;
	}
}
