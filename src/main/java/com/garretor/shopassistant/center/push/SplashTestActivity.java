/*
 * Uses the library's in-app splash screen. Before the base pretreatment runs, it turns on in-app
 * message debug mode and names LauncherActivity as the page opened after the splash.
 */
package com.garretor.shopassistant.center.push;

import com.umeng.message.inapp.InAppMessageManager;
import com.umeng.message.inapp.UmengSplashMessageActivity;

/**
 * 替换开屏Activity为带有插屏广告的开屏界面
 *
 */
public class SplashTestActivity extends UmengSplashMessageActivity {

	@Override
	public boolean onCustomPretreatment() {
		InAppMessageManager manager = InAppMessageManager.getInstance(this);
		//打开调试
		manager.setInAppMsgDebugMode(true);
		//设置首页的全路径
		manager.setMainActivityPath("com.garretor.shopassistant.center.activity.LauncherActivity");
		
		return super.onCustomPretreatment();
    } 

}
