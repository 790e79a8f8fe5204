/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: why recognition failed. Its errors
 * carry no code, so the description is the same with or without one.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}

	public String getPlainDescription(boolean withCode) {
		return getMessage();
	}
}
