/*
 * One print item: type selects text or image, and size, alignment and bold give the styling. Every
 * field is a string except bold.
 */
package com.garretor.shopassistant.center.model;

/**
 * print_data 中的一项：type 为 text 或 image
 */
public class PrinterModel{
	/**
	 * Size and align are free strings, so whatever reads them must interpret their values.
	 */
	private String size;
	private String align;
	private String type;
	private String text;
	private String image;
	/**
	 * Defaults to false when unset.
	 */
	private boolean bold;
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public boolean isBold() {
		return bold;
	}
	public void setBold(boolean bold) {
		this.bold = bold;
	}
	
}
