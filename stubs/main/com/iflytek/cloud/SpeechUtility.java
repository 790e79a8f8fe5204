/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: the SDK's set-up, which needs
 * nothing here.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
