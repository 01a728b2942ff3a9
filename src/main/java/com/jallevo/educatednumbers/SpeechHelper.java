package com.jallevo.educatednumbers;

import android.app.Activity;

public class SpeechHelper {
	public SpeechHelper(Activity activity) {
	}

	public void speak(String text) {
		throw new UnsupportedOperationException("SpeechHelper.speak: issue 5");
	}

	public void shutdown() {
	}
}
