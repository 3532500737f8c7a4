/*
 * Subclasses supply the layout id, the permissions to ask for and the callback. onCreate sets the
 * layout before process runs, so the callback can already reach views. Only permissions not yet
 * granted are requested, under a private request code. The callback also runs when the user denies
 * some of them.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限基类：进入页面先申请 getPermissions() 中的权限，用户答复后回调 getAllGrantedPermission()
 */
public abstract class PermissionBaseActivity extends Activity {

	private static final int REQUEST_PERMISSION = 1001;

	public abstract String[] getPermissions();

	public abstract void getAllGrantedPermission();

	public abstract int initContentID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initContentID());
		process(savedInstanceState);
	}

	protected void process(Bundle savedInstanceState) {
		List<String> needs = new ArrayList<String>();
		for (String permission : getPermissions()) {
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				needs.add(permission);
			}
		}
		// With nothing missing, including an empty getPermissions() array, the callback runs at
		// once and no system prompt appears.
		if (needs.isEmpty()) {
			getAllGrantedPermission();
		} else {
			ActivityCompat.requestPermissions(this, needs.toArray(new String[needs.size()]), REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results for any other request code are ignored, so the callback runs once for each
		// request made by process.
		if (requestCode != REQUEST_PERMISSION) {
			return;
		}
		// 拒绝的权限由用到它的地方各自检查（如存储、相机）
		getAllGrantedPermission();
	}
}
