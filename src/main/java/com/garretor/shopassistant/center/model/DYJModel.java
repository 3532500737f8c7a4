/*
 * Mutable pair of content text and a url for printing or a second screen, with plain getters and
 * setters.
 */
package com.garretor.shopassistant.center.model;

/**
 * 打印 / 副屏内容
 */
public class DYJModel {
	private String content;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
