/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: the listening dialog, which shows
 * nothing. show() answers its listener on the main looper with the words that a run or test
 * handed in first through handNextWords, as if spoken, in one last result
 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":word}]},...]}; with an error when none were handed. Each
 * handed set is heard once.
 */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog {
	private static String[] nextWords;
	private RecognizerDialogListener listener;

	/** Hands in the words that the next show() hears. */
	public static synchronized void handNextWords(String... words) {
		nextWords = words;
	}

	private static synchronized String[] takeNextWords() {
		String[] words = nextWords;
		nextWords = null;
		return words;
	}

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerDialogListener l = listener;
		final String[] words = takeNextWords();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l == null) {
					return;
				}
				if (words == null) {
					l.onError(new SpeechError("没有听到说话"));
					return;
				}
				try {
					JSONArray ws = new JSONArray();
					for (String word : words) {
						ws.put(new JSONObject().put("cw",
								new JSONArray().put(new JSONObject().put("w", word))));
					}
					String json = new JSONObject().put("sn", 1).put("ls", true).put("ws", ws)
							.toString();
					l.onResult(new RecognizerResult(json), true);
				} catch (JSONException e) {
					l.onError(new SpeechError(e.getMessage()));
				}
			}
		});
	}
}
