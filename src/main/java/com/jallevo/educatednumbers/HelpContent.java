/*
 * Fills the help screen's text view with the help string resource.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jallevo.lotonumbers.R;

public class HelpContent {
	public static void setup(Activity activity, View rootView) {
		((TextView) rootView.findViewById(R.id.helpText)).setText(R.string.helpText);
	}
}
