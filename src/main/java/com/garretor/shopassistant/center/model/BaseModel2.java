/*
 * Read-only holder for a numeric error code and its message.
 */
package com.garretor.shopassistant.center.model;

/**
 * errorCode 为数字的返回（Gson 解析）
 */
public class BaseModel2 {
	private int errorCode;
	private String errorMsg;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
