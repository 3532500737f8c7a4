/*
 * Builds SpannableStrings that color, resize or make clickable the first match of given words
 * inside a text. Each word is first passed through DYApp.getForeign, and the search uses that
 * result rather than the raw argument. Clickable spans are MyClickText, which reads a URL from the
 * "config" preferences on tap and opens it in SonWebViewActivityA.
 */
package com.alleFen.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.activity.SonWebViewActivityA;

public class TextUtil {

	public static SpannableString changeColorByWord(int color, String string, String word) {

		if(TextUtils.isEmpty(string)){
			return new SpannableString("");
		}


		SpannableString spannableString = new SpannableString(string);

		if(TextUtils.isEmpty(word)){
			return spannableString;
		}

		word = DYApp.getForeign(word);
		// indexOf finds only the first occurrence; a result of -1 (not found) or a color of 0
		// leaves the text unstyled.
		int start = string.indexOf(word);
		if(start >= 0 && color != 0) {
			spannableString.setSpan(new ForegroundColorSpan(color), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public static SpannableString changeSizeByWord(float size, String string, String word) {
		SpannableString spannableString = new SpannableString(string);
		if(TextUtils.isEmpty(string)){
			return spannableString;
		}
		word = DYApp.getForeign(word);
		int start = string.indexOf(word);
		// RelativeSizeSpan multiplies the text size, so 1.5f makes the match 50% larger; a size of
		// 0 applies no span.
		if(start >= 0 && size != 0) {
			spannableString.setSpan(new RelativeSizeSpan(size), start, start + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

	public static SpannableString changeColorByWords(int color, String string, String word1, String word2, boolean clickable, Context context) {
		SpannableString spannableString = new SpannableString(string);
		if(TextUtils.isEmpty(string)){
			return spannableString;
		}
		word1 = DYApp.getForeign(word1);
		word2 = DYApp.getForeign(word2);
		int start1 = string.indexOf(word1);
		int start2 = string.indexOf(word2);
		// When both words are found and the color is nonzero, each gets its own color span. If
		// clickable, the first gets MyClickText type 1 and the second type 2.
		if (start1 >= 0 && start2 >= 0) {
			if (color != 0) {
				if(clickable){
					spannableString.setSpan(new MyClickText(context, 1), start1, start1 + word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new MyClickText(context, 2), start2, start2 + word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				spannableString.setSpan(new ForegroundColorSpan(color), start1, start1 + word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(color), start2, start2 + word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else if(start2 >= 0){
			spannableString.setSpan(new ForegroundColorSpan(color), start2, start2 + word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(clickable){
				spannableString.setSpan(new MyClickText(context, 2), start2, start2 + word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	/**
	 * 点击跳转到注册协议和隐私协议的方法
	 */
	static class MyClickText extends ClickableSpan {
		private Context context;
		/**
		 * Type 2 opens the privacy_policy_url setting; any other value opens
		 * register_agreement_url.
		 */
		private int type;

		public MyClickText(Context context, int type) {
			this.context = context;
			this.type = type;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Removes the default link underline and keeps the rest of the link styling from
			// super.
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			SPUtils spUtils = SPUtils.getInstance("config");
			String url;
			if (type == 2) {
				url = spUtils.getString("privacy_policy_url");
			} else {
				url = spUtils.getString("register_agreement_url");
			}
			// If no URL is stored, the tap does nothing.
			if(TextUtils.isEmpty(url)){
				return;
			}

			// Store-staff pages are passed through UrlUtils.Companion.getCacheWebViewUrl before
			// being opened.
			if (url.contains("/packapp/storestaff/")) {
				url = UrlUtils.Companion.getCacheWebViewUrl(context, url);
			}
			Log.i("TextUtils", url);
			Intent intent = new Intent(context, SonWebViewActivityA.class);
			intent.putExtra("url", url);
			// No FLAG_ACTIVITY_NEW_TASK is set here, so context must be one that can start an
			// activity directly.
			context.startActivity(intent);
		}
	}
}
