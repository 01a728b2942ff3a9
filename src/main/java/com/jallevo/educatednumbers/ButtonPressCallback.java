package com.jallevo.educatednumbers;

import java.util.List;

/**
 * Implemented by the host activity: a use item was chosen for a category's columns.
 */
public interface ButtonPressCallback {
	void onButtonPressed(List<DrawRow> columns, int which);
}
