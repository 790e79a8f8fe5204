/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: the recognizer session. It takes
 * its parameters and reports ready; the words a run hands in are answered through
 * ui.RecognizerDialog, so listening here hears nothing.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		return 0;
	}

	public void stopListening() {
	}

	public void cancel() {
	}

	public boolean destroy() {
		return true;
	}
}
