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

	public static SpannableString changeColorByWord(int color, String string, String tvWord) {

		if(TextUtils.isEmpty(string)){
			return new SpannableString("");
		}


		SpannableString string0 = new SpannableString(string);

		if(TextUtils.isEmpty(tvWord)){
			return string0;
		}

		tvWord = DYApp.getForeign(tvWord);
		int start = string.indexOf(tvWord);
		if(start >= 0 && color != 0) {
			string0.setSpan(new ForegroundColorSpan(color), start, start + tvWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string0;
	}

	public static SpannableString changeSizeByWord(float size, String string, String tvWord) {
		SpannableString string0 = new SpannableString(string);
		if(TextUtils.isEmpty(string)){
			return string0;
		}
		tvWord = DYApp.getForeign(tvWord);
		int start = string.indexOf(tvWord);
		if(start >= 0 && size != 0) {
			string0.setSpan(new RelativeSizeSpan(size), start, start + tvWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return string0;
	}

	public static SpannableString changeColorByWords(int color, String string, String tvWord1, String tvWord2, boolean clickable, Context context) {
		SpannableString string0 = new SpannableString(string);
		if(TextUtils.isEmpty(string)){
			return string0;
		}
		tvWord1 = DYApp.getForeign(tvWord1);
		tvWord2 = DYApp.getForeign(tvWord2);
		int start1 = string.indexOf(tvWord1);
		int start2 = string.indexOf(tvWord2);
		if (start1 >= 0 && start2 >= 0) {
			if (color != 0) {
				if(clickable){
					string0.setSpan(new MyClickText(context, 1), start1, start1 + tvWord1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					string0.setSpan(new MyClickText(context, 2), start2, start2 + tvWord2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				string0.setSpan(new ForegroundColorSpan(color), start1, start1 + tvWord1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				string0.setSpan(new ForegroundColorSpan(color), start2, start2 + tvWord2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else if(start2 >= 0){
			string0.setSpan(new ForegroundColorSpan(color), start2, start2 + tvWord2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if(clickable){
				string0.setSpan(new MyClickText(context, 2), start2, start2 + tvWord2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return string0;
	}

	/**
	 * 点击跳转到注册协议和隐私协议的方法
	 */
	static class MyClickText extends ClickableSpan {
		private Context context;
		private int type;

		public MyClickText(Context context, int type) {
			this.context = context;
			this.type = type;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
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
			if(TextUtils.isEmpty(url)){
				return;
			}

			if (url.contains("/packapp/storestaff/")) {
				url = UrlUtils.Companion.getCacheWebViewUrl(context, url);
			}
			Log.i("TextUtils", url);
			Intent intent = new Intent(context, SonWebViewActivityA.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}
}
