/*
 * Listener with two callbacks for an ok choice and a cancel choice in a dialog.
 */
package com.garretor.shopassistant.center.dialog;

public interface OnDialogClickListener {
	void onOk();

	void onCancel();
}
