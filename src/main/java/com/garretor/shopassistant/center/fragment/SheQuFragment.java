/*
 * Tab fragment that also inflates fragment_shouye and binds nothing, so it shows only that layout.
 */
package com.garretor.shopassistant.center.fragment;

import android.view.View;

import com.garretor.shopassistant.center.R;

public class SheQuFragment extends BaseFragmentActivity {
	
	
	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_shouye;
	}

	@Override
	public void initlayout(View v) {
		
		
	}

	
	
}
