package com.tencent.tauth;

/** Stand-in for QQ's SDK, which no registry serves. */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
