/*
 * Placeholder tab page that inflates the shared fragment_shouye layout and binds no views.
 */
package com.garretor.shopassistant.center.fragment;

import android.view.View;

import com.garretor.shopassistant.center.R;

/***
 本页签暂时不实现
 */
public class FirstPageFragment extends BaseFragmentActivity {


	@Override
	public void initlayout(View v) {
	
		
	}
	@Override
	public int getFragmentLayout() {
	
		return R.layout.fragment_shouye;
	}

}
