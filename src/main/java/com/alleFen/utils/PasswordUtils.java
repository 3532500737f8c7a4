/*
 * Switches an EditText between masked and plain display of its text and swaps the eye icon to
 * match. Afterwards, if the text supports spans, the caret is placed after the last character.
 */
package com.alleFen.utils;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.garretor.shopassistant.center.R;

public class PasswordUtils {

	public static void changePwd(boolean hidePassword, EditText editText, ImageView imageView) {
		if (hidePassword) {
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			imageView.setImageResource(R.mipmap.ic_login_close_eye);
		} else {
			editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			imageView.setImageResource(R.mipmap.ic_login_open_eye);
		}
		// postInvalidate requests the redraw and can be called from any thread.
		editText.postInvalidate();
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
