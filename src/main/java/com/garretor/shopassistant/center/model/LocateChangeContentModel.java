/*
 * Wraps a LocateChangeResultModel result behind a getter and setter and inherits the rest of its
 * fields from BaseModel2.
 */
package com.garretor.shopassistant.center.model;

public class LocateChangeContentModel extends BaseModel2 {

	private LocateChangeResultModel result;

	public LocateChangeResultModel getResult() {
		return result;
	}

	public void setResult(LocateChangeResultModel result) {
		this.result = result;
	}

}
