/*
 * Bean whose private package name, load URL and ticket are reached only through getters and
 * setters, and it only stores the values it is given.
 */
package com.garretor.shopassistant.center.model;

public class OpenAppModel{
	private String packageName;
	private String loadUrl;
	private String ticket;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getLoadUrl() {
		return loadUrl;
	}
	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
}
