/*
 * Phone number and message text for an SMS, as a plain mutable bean.
 */
package com.garretor.shopassistant.center.model;

public class SmsModel {
	private String phone;
	private String content;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
