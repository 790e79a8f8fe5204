/*
 * Stand-in for the Tencent QQ open SDK, which no registry serves: how sign-in, profile and share
 * calls answer.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
