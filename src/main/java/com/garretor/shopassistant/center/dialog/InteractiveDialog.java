/*
 * Fixes the library dialog's type to line and renames its title setters to setOkName and
 * setCancelName, which only forward.
 */
package com.garretor.shopassistant.center.dialog;

import android.content.Context;

/**
 * 两个按钮的确认框，即 alleFen 的 InteractiveDialog 的 line 样式。
 */
public class InteractiveDialog extends com.alleFen.view.InteractiveDialog {

	public InteractiveDialog(Context context) {
		super(context, TYPE.line);
	}

	public void setOkName(String name) {
		setOkTitle(name);
	}

	public void setCancelName(String name) {
		setCancelTitle(name);
	}
}
