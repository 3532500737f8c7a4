/*
 * Web base activity whose subclasses set their own content view, so the inherited layout steps do
 * nothing.
 */
package com.garretor.shopassistant.center.activity;

/**
 * 子网页（SonWebViewActivityA）的基类：同 WebBaseActivity，但子类在 onCreate 里自己
 * setContentView，所以这里不给布局（0 不加载），ininlayout 不做事。
 */
public abstract class WebBaseActivityForSwipeBack extends WebBaseActivity {

	@Override
	public int getConentLayout() {
		return 0;
	}

	@Override
	public void ininlayout() {
	}

	@Override
	public void setContentView(int layoutResID) {
		// A zero id, as returned by getConentLayout, is ignored.
		if (layoutResID == 0) {
			return;
		}
		super.setContentView(layoutResID);
	}
}
