package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

public class HelpContent {
	public static void setup(Activity activity, View rootView) {
		throw new UnsupportedOperationException("HelpContent.setup: issue 6");
	}
}
