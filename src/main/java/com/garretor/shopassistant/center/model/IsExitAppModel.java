/*
 * Holds a name and a callBack string, as a plain bean with no logic beyond getters and setters.
 */
package com.garretor.shopassistant.center.model;

public class IsExitAppModel {
	private String name;
	private String callBack;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}
}
