/*
 * Stand-in for the iFlytek speech SDK, which no registry serves: the listener type that
 * SpeechRecognizer.startListening takes. Here results come through ui.RecognizerDialog.
 */
package com.iflytek.cloud;

public interface RecognizerListener {
}
