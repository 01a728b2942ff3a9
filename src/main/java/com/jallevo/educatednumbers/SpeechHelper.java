package com.jallevo.educatednumbers;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

/**
 * Speaks text through Android's TextToSpeech. Text asked for before the engine is ready is
 * spoken once it is; after a shutdown (the screen stopped) a new engine is made when asked.
 */
public class SpeechHelper implements TextToSpeech.OnInitListener {
	private final Activity activity;
	private TextToSpeech tts;
	private boolean ready;
	private String pending;

	public SpeechHelper(Activity activity) {
		this.activity = activity;
		tts = new TextToSpeech(activity, this);
	}

	@Override
	public void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (pending != null)
			speak(pending);
	}

	public void speak(String text) {
		if (tts == null) {
			ready = false;
			tts = new TextToSpeech(activity, this);
		}
		pending = ready ? null : text;
		if (ready)
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
	}

	public void shutdown() {
		if (tts != null)
			tts.shutdown();
		tts = null;
	}
}
