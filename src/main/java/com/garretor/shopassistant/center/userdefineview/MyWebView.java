/*
 * WebView that fills its LinearLayout parent and, on construction, reloads device and app details
 * from stored preferences into the static DYApp fields, then appends them to the user agent as
 * comma-separated key=value pairs. It also enables JavaScript, DOM storage and geolocation and
 * turns off caching, zoom, scrollbars, overscroll and form or password saving. Every constructor
 * runs init, which sets the layout params before the settings.
 */
package com.garretor.shopassistant.center.userdefineview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.store.UserStore;

public class MyWebView extends WebView {
    Context mContext;
    private UserStore store;
    private boolean isSonWebView;

    public MyWebView(Context context, boolean isSonWebView) {
        super(context);
        this.mContext = context;
        this.isSonWebView = isSonWebView;
        init();

    }

    /**
     * This constructor leaves isSonWebView false, so the user agent carries childwebview=false.
     */
    public MyWebView(Context context, AttributeSet attrs, int defStyle,
                     boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        this.mContext = context;
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        initWebviewSettings();
    }

    /**
     * Copies stored values into the static DYApp fields that initWebviewSettings reads, so those
     * fields are shared with the rest of the app. UserStore entries that are missing fall back to
     * an empty string or 0, which then show up as blank or zero values in the user agent.
     */
    private void getParamFromSp() {
        store = new UserStore(mContext);
        DYApp.deviceUuid = store.getString("deviceIdString", "");
        DYApp.versionName = store.getString("versionName", "");
        DYApp.versionCode = store.getInt("versionCode", 0);
        DYApp.name = store.getString("brandName", "");
        DYApp.phoneModel = store.getString("phoneModel", "");
        DYApp.ticket = SPUtils.getInstance("users").getString("ticket");
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebviewSettings() {
        // Cleared so the values are always reloaded from storage below
        DYApp.versionName = null;
        // An empty value, a versionCode of zero or the literal text "null" counts as missing. The
        // || chain stops at the first true test, so each equals call runs only after the isEmpty
        // test on the same field has passed.
        if (TextUtils.isEmpty(DYApp.deviceUuid) || TextUtils.isEmpty(DYApp.versionName) || DYApp.versionCode == 0 ||
                TextUtils.isEmpty(DYApp.name) || TextUtils.isEmpty(DYApp.phoneModel) || DYApp.deviceUuid.equals("null") || DYApp.phoneModel.equals("null") || DYApp.versionName.equals("null") || DYApp.name.equals("null") || TextUtils.isEmpty(DYApp.ticket) || DYApp.ticket.equals("null")) {
            getParamFromSp();
        }

        final WebSettings ws = this.getSettings();

        String ua = ws.getUserAgentString();

        ws.setBuiltInZoomControls(false);
        // Example: with isSonWebView true and versionCode 12, the suffix holds
        // ",childwebview=true" and both ",pack_version=12" and ",versionCode=12", because
        // versionCode is written under two keys.
        ua += ",pigcms_pack_app,app_domain=shop.example,childwebview=" + isSonWebView;
        ua += ",device_id=" + DYApp.deviceUuid;
        ua += ",ticket=" + DYApp.ticket;
        ua += ",pack_version=" + DYApp.versionCode;
        ua += ",version_name=" + DYApp.versionName;
        ua += ",versionCode=" + DYApp.versionCode;
        ua += ",phoneModel=" + DYApp.phoneModel;
        ua += ",phone=" + DYApp.name;
        // The closing comma ends the last pair, so every value sits between two commas.
        ua += ",";
        ws.setUserAgentString(ua);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        ws.setSaveFormData(false);
        ws.setJavaScriptEnabled(true);
        ws.setSavePassword(false);
        ws.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load go to the network instead of the cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setSupportZoom(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        ws.setUseWideViewPort(false);
        ws.setLoadWithOverviewMode(false);
        //启用地理定位
        ws.setGeolocationEnabled(true);
    }

}
