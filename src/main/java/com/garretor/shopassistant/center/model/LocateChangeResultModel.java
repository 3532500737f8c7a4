/*
 * Converted coordinates kept as strings, so callers must parse them into numbers.
 */
package com.garretor.shopassistant.center.model;

/**
 * 坐标转换结果
 */
public class LocateChangeResultModel {
	private String lat;
	private String lng;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}
}
