package com.jallevo.educatednumbers;

/**
 * One column of the user's archive.
 */
public class DrawRow {
	public String getSource() {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}

	public String getDrawId() {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}

	public String getMyNumbers() {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}

	public String getCode() {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}

	public String getNumber(int index) {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}

	public String getBonusNumber(int index) {
		throw new UnsupportedOperationException("DrawRow: issue 5");
	}
}
