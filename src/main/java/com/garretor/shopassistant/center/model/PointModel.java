/*
 * Destination point with double coordinates plus type and title strings; it is Serializable, so it
 * can be placed whole in a Bundle or Intent.
 */
package com.garretor.shopassistant.center.model;

import java.io.Serializable;

/**
 * 地图导航的目标点
 */
public class PointModel implements Serializable {
	/**
	 * Numeric here, unlike the string coordinates of LocateChangeResultModel; an unset value
	 * defaults to 0.0.
	 */
	private double lat;
	private double lng;
	private String type;
	private String title;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
