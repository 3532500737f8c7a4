/*
 * Read-only name and mac pair, filled from outside, with no setters.
 */
package com.garretor.shopassistant.center.model;

public class ScanResultModel {
	private String name;
	private String mac;

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}
}
