package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.Menu;

public class ArchiveMenus {
	public static CharSequence[] getCustomUseItems(Activity activity) {
		throw new UnsupportedOperationException("ArchiveMenus.getCustomUseItems: issue 5");
	}

	public static void prepareMenu(Activity activity, Menu menu) {
		throw new UnsupportedOperationException("ArchiveMenus.prepareMenu: issue 5");
	}
}
