package com.jallevo.educatednumbers;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad banner of the free app: a plain labelled view added at the end of a screen.
 * No ad service is contacted.
 */
public class ScreenDecorator {
	final ButtonPressCallback callback;

	ScreenDecorator(ButtonPressCallback callback) {
		this.callback = callback;
	}

	public static ScreenDecorator create(ButtonPressCallback callback) {
		return new ScreenDecorator(callback);
	}

	public static void apply(boolean enabled, ScreenDecorator decorator, View container) {
		if (!(container instanceof ViewGroup))
			return;
		ViewGroup group = (ViewGroup) container;
		View banner = group.findViewWithTag("adBanner");
		if (banner != null)
			group.removeView(banner);
		if (enabled && decorator != null) {
			TextView ad = new TextView(container.getContext());
			ad.setTag("adBanner");
			ad.setText("Ad");
			ad.setGravity(Gravity.CENTER);
			ad.setBackgroundColor(Color.LTGRAY);
			ad.setTextColor(Color.BLACK);
			group.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
}
