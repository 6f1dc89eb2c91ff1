package com.tencent.tauth;

/** Stand-in for QQ's SDK, which no registry serves. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
