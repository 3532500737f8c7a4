/*
 * Handles a tapped push notification by sending the user to LauncherActivity and closing itself.
 * Incoming messages go straight to the library base class.
 */
package com.garretor.shopassistant.center.push;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.message.UmengNotifyClickActivity;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;

public class MipushTestActivity extends UmengNotifyClickActivity {
	private static String TAG = MipushTestActivity.class.getName();

	private TextView mipushTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MipushTestActivity.this,LauncherActivity.class);
		// CLEAR_TOP brings an existing LauncherActivity to the front and removes the activities
		// above it, and NEW_TASK lets it start in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		setContentView(R.layout.activity_mipush);
		
		
	}

	@Override
	public void onMessage(Intent intent) {
		super.onMessage(intent);
	}

}
