/*
 * Login screen: it prefills saved credentials, checks the input and hands the login to ActionUtil.
 * The ActionUtil callback either saves the session and opens HomeActivity or shows the error
 * message. A flag stops a second tap from starting another login while one is running, and a
 * progress dialog covers the wait.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.UserModel;
import com.garretor.shopassistant.center.progressdialog.MainProgressDialog;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.userdefineview.SlideSwitchView;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

public class LoginActivity extends Activity {

	private EditText account, password;

	private TextView btn;

	protected MainProgressDialog dialog;

	private SlideSwitchView switch_keeppassword;
	
	private ActionUtil actionUtil;

	private UserStore store;

	/**
	 * Set when a request starts and cleared only on failure; on success the activity finishes
	 * instead.
	 */
	boolean isLogining = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		account = (EditText) findViewById(R.id.account);
		password = (EditText) findViewById(R.id.password);

		dialog = new MainProgressDialog(this);

		btn = (TextView) findViewById(R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkLogin();
			}
		});
		store = new UserStore(getApplicationContext());
		actionUtil = ActionUtil.getInstance();
		switch_keeppassword = (SlideSwitchView) findViewById(R.id.switch_keeppassword);
		// Values written by storeUserModel; the password is saved as empty when keep-password was
		// off.
		String savedAccount = store.getString("account", null);
		String savedPassword = store.getString("password", null);
		if (!StringUtil.isEmpty(savedAccount)) {
			account.setText(savedAccount);
			if (!StringUtil.isEmpty(savedAccount)) {
				password.setText(savedPassword);
			}
		}
	}

	private void checkLogin() {

		if (isLogining)
			return;

		// Both inputs are trimmed, so whitespace-only input counts as empty.
		String inputAccount = account.getText().toString().trim();
		String inputPassword = password.getText().toString().trim();

		if (StringUtil.isEmpty(inputAccount)) {
			Toast("账号不能为空！");
			return;
		}
		if (StringUtil.isEmpty(inputPassword)) {
			Toast("密码不能为空！");
			return;
		}
		if (!DYApp.isNetworkConnected()) {
			Toast("网络未连接");
			return;
		}

		// Cancelable, so the user can close the dialog, but isLogining still blocks a new attempt
		// until a failure arrives.
		showProgressDialog("正在登录...", true);
		isLogining = true;
		actionUtil.checkLogin(inputAccount, inputPassword, null);

		// The outcome is delivered to this listener, which is attached right after the login call.
		actionUtil.setUserModle(new InterFaces.interUserModle() {

			@Override
			public void sccess(UserModel userModel) {
				storeUserModel(userModel);

				hideProgressDialog();
				Intent intent = new Intent(LoginActivity.this,
						HomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}

			@Override
			public void faild(String result) {
				hideProgressDialog();
				isLogining = false;
				Toast(result);
			}
		});

	}

	@Override
	protected void onDestroy() {

		// Dismisses the progress dialog so it isn't left showing for a finishing activity.
		hideProgressDialog();
		super.onDestroy();
	}

	/**
	 * The password is kept only when the switch is on and is overwritten with an empty string
	 * otherwise; the account, ticket and user fields are always saved.
	 */
	private void storeUserModel(UserModel userModel) {
		if (switch_keeppassword.isChecked()) {
			store.putString("password", password.getText().toString().trim());
		}else{
			store.putString("password", "");
		}
		store.putString("deviceUuid", DYApp.deviceUuid);
		store.putString("account", account.getText().toString().trim());
		store.putString("ticket", userModel.ticket);
		DYApp.ticket = userModel.ticket;
		store.putString("id", userModel.id);
		store.putString("store_id", userModel.store_id);
		store.putString("token", userModel.token);
		store.putString("name", userModel.name);
		store.putString("username", userModel.username);
		store.putString("tel", userModel.tel);
		store.putString("time", userModel.time);
		store.putString("last_time", userModel.last_time);
		

		store.commit();
	}

	/**
	 * 简单的Toast 方法
	 * 
	 * @param message
	 */
	private void Toast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 展示 progressDialog
	 * 
	 * @param msg
	 *            显示的message
	 * @param cancelable
	 *            能否取消
	 */
	public void showProgressDialog(String msg, boolean cancelable) {
		if (dialog == null) { return; }
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * 修改dialog
	 * 
	 * @param msg
	 */
	public void updateProgressContent(String msg) {
		if (dialog != null) {
			dialog.setMessage(msg);
		}
	}

	/**
	 * Non-cancelable by default.
	 */
	public void showProgressDialog(String msg) {
		// 默认不能取消
		showProgressDialog(msg, false);
	}

	/**
	 * 隐藏progressDialog
	 */
	public void hideProgressDialog() {

		// Can be called whether or not the dialog is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		setProgressBarIndeterminateVisibility(false);
	}
}
