/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: one recognition result, as JSON
 * text.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
