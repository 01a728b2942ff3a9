/*
 * Small view helpers: an image crossfade, dialog button casing, the stats preference, hiding the
 * keyboard and turning touch input on or off for the window.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

public class ViewUtils {
	/**
	 * Fades the image out, swaps in the new one and fades it back in.
	 */
	public static void fadeImage(final ImageView view, final Drawable image, final int duration, final boolean fadeIn) {
		// Each half takes duration/2, so 400 ms is 200 out and 200 in; with fadeIn false the new
		// image stays at alpha 0.
		view.animate().alpha(0f).setDuration(duration / 2).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setImageDrawable(image);
				if (fadeIn)
					view.animate().alpha(1f).setDuration(duration / 2);
			}
		});
	}

	public static void styleDialogButtons(Button[] buttons) {
		for (Button button : buttons) {
			if (button != null)
				button.setAllCaps(false);
		}
	}

	public static boolean isStatsEnabled(Activity activity) {
		// True when the preference was never set.
		return AppPrefs.getPreferences(activity).getBoolean("usrChooseStats", true);
	}

	public static void hideKeyboard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null && view != null)
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setTouchEnabled(Activity activity, boolean enabled) {
		// FLAG_NOT_TOUCHABLE makes the window ignore touches until it is cleared.
		if (enabled)
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		else
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}
}
