package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.Menu;

import com.jallevo.lotonumbers.MainActivityFragment;
import com.jallevo.lotonumbers.R;

public class ArchiveMenus {
	/**
	 * What can be done with the columns that came from a device: copy them to the user's own
	 * columns (0) or delete them (1).
	 */
	public static CharSequence[] getCustomUseItems(Activity activity) {
		return activity.getResources().getStringArray(R.array.archiveUseItems);
	}

	/**
	 * Sending a column to the user's devices needs a signed-in account.
	 */
	public static void prepareMenu(Activity activity, Menu menu) {
		menu.findItem(R.id.action_UserArchiveSendColumn).setVisible(MainActivityFragment.getAccountName() != null);
	}
}
