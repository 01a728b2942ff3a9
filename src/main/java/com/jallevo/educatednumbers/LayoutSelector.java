package com.jallevo.educatednumbers;

/**
 * Picks the layout options from a layout resource and the settings.
 */
public class LayoutSelector {
	public static AppConfig.Layout select(int layoutId, AppConfig.Settings settings) {
		AppConfig.Layout layout = new AppConfig.Layout();
		layout.layoutId = layoutId;
		// The free app shows the extras and offers the upgrade to version 2.
		layout.extrasEnabled = !settings.isProduct;
		layout.upgradeVersion = settings.isProduct ? 0 : 2;
		return layout;
	}

	public static int forLayout(int layoutId) {
		return layoutId;
	}
}
