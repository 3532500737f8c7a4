/*
 * Serializable bean of scan parameters; type has only a setter, so no code in this class reads it
 * back.
 */
package com.garretor.shopassistant.center.model;

import java.io.Serializable;

/**
 * 扫码参数（页面传入，扫码页原样带回）
 */
public class ScanModel implements Serializable {
	private String type;
	private String title;
	private String desc;
	/**
	 * callBack is a plain string, stored and returned unchanged.
	 */
	private String callBack;

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
}
