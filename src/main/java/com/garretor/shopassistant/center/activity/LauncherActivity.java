/*
 * Runs the app's startup sequence once the requested permissions are granted: it settles a device
 * id, records screen and version details, then asks the presenter for remote config. The config
 * callback shows a privacy-policy dialog when one is needed, and then the web-view cache check
 * runs: the local cache version is POSTed to the server, which either starts a download service or
 * lets startup continue. Download progress and unzip completion come back through a broadcast
 * receiver. The last step opens the main screen or the login screen, depending on whether a ticket
 * is stored. A single retry dialog re-runs whichever network step failed, and isLoadCacheDate
 * records which one that was.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;

import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.SPUtils;
import com.alleFen.mvp.contract.LauncherContract;
import com.alleFen.mvp.model.bean.Config;
import com.alleFen.mvp.presenter.LauncherPresenter;
import com.alleFen.ui.activity.MainActivity;
import com.alleFen.view.dialog.KownDialog;
import com.alleFen.view.dialog.PolicyDialog;
import com.umeng.analytics.MobclickAgent;
import com.zentetor.common.language.LanguageConfig;
import com.garretor.shopassistant.center.AppManager;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.InteractiveDialog;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;
import com.garretor.shopassistant.center.model.UserModel;
import com.garretor.shopassistant.center.service.DownLoadWebViewCacheIntentService;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.StringUtil;
import com.garretor.shopassistant.center.util.Strs;
import com.garretor.shopassistant.center.util.UrlUtil;
import com.garretor.shopassistant.center.util.VolleyRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入口Activity，处理一些应用初始化的操作
 */
public class LauncherActivity extends PermissionBaseActivity implements LauncherContract.View{

    /**
     * Returned by getPermissions; initData is reached only from getAllGrantedPermission, so the
     * startup steps below wait for the grant callback.
     */
    static final String[] PERMISSION = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写入权限
            Manifest.permission.READ_EXTERNAL_STORAGE,//读取权限
            Manifest.permission.ACCESS_COARSE_LOCATION,//网络定位
            Manifest.permission.ACCESS_FINE_LOCATION,//GPS定位
            Manifest.permission.CALL_PHONE,//拨号
    };
    /**
     * Sent as pack_type to the server and to the download service; its value matches the
     * storestaff folder name hard-coded in the cache paths below.
     */
    public static final String AppFileName = "storestaff";
    private View view;
    /**
     * Holds either the ticket passed in the launch intent or the one saved at the last login; only
     * the intent case also sets DYApp.ticket.
     */
    private String ticket;
    private LauncherPresenter mPresenter;
    // 广播
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two actions. For download progress, a data value of 100 starts the unzip on
            // a background thread after a one-second pause; missing extras default to 0. The
            // unzip-finished action leads to jumpMainActivity and so to the next screen.
            String action = intent.getAction();
            if (action.equals(Strs.broadCast_DownLoadWebView)) {
                int data = intent.getIntExtra("data", 0);
                int total = intent.getIntExtra("downloadCount", 0);
                int totalSize = intent.getIntExtra("totalSize", 0);

                if (data == 100) {
                    // The unzip runs on its own thread because onReceive for a receiver registered
                    // this way runs on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                FileUtil.Unzip();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if (action.equals(Strs.broadCast_UnFinish)) {
                //解压完成
                jumpMainActivity();
            }
        }
    };
    private InteractiveDialog interactiveDialog;
    private UserStore store;

    @Override
    public String[] getPermissions() {
        return PERMISSION;
    }

    @Override
    public void getAllGrantedPermission() {
        initData();
    }

    @Override
    protected void process(Bundle savedInstanceState) {
        super.process(savedInstanceState);
    }

    /**
     * Tries identifiers in order: the telephony device id, then the Wi-Fi MAC without colons, then
     * ANDROID_ID.
     */
    private String readDeviceId() {
        TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Without READ_PHONE_STATE the method returns an empty string and skips the MAC and
        // ANDROID_ID fallbacks.
        if (ActivityCompat.checkSelfPermission(DYApp.applicationContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            return "";
        }
        String device_id = "";
        try {
            // Any exception from getDeviceId is swallowed, which leaves the empty string so the
            // MAC fallback is tried.
            device_id = tm.getDeviceId();
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        }

        String mac = null;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        }
        // The MAC is used only when it is present and not that fixed value; colons are stripped,
        // so aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
        if (!TextUtils.isEmpty(mac) && !mac.equals("02:00:00:00:00:00")) {
            device_id = mac.replaceAll(":", "");
            return device_id;
        }
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Runs the startup steps in order: presenter attach, device id, screen and version details,
     * ticket, receiver registration, then doAction. The presenter must be attached before doAction
     * calls getConfig.
     */
    private void initData() {

        mPresenter = new LauncherPresenter();
        mPresenter.attachView(this);


        store = new UserStore(getApplicationContext());
        String deviceIdString = store.getString("deviceIdString", null);
        // A stored id is reused unless it is empty or equals the colon-stripped form of the MAC
        // value that readDeviceId rejects, so a stored placeholder gets derived again.
        if (!TextUtils.isEmpty(deviceIdString) && !deviceIdString.equals("020000000000")) {
            DYApp.deviceUuid = deviceIdString;
            DYApp.initJpush();
        } else {
            // In this branch initJpush is called before deviceUuid takes DYApp.registrationId; in
            // the other branch the id is read first and initJpush follows.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                DYApp.initJpush();
                DYApp.deviceUuid = DYApp.registrationId;

            } else {
                DYApp.deviceUuid = readDeviceId();
                DYApp.initJpush();
            }
            // The derived id is saved even when empty, so later launches skip this branch unless
            // the saved value is empty or the rejected one.
            store.putString("deviceIdString", DYApp.deviceUuid);
            store.commit();
        }
        AppManager.getAppManager().addActivity(this);


        // 获取整个屏幕的宽高
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DYApp.screenWidth = dm.widthPixels;
        DYApp.screenHeight = dm.heightPixels;

        DYApp.initData();

        // Version and device details go both into DYApp fields and into the store; if the package
        // can't be found, the exception is only printed.
        PackageInfo pi;
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            pi = pm.getPackageInfo(getPackageName(), 0);
            DYApp.versionCode = pi.versionCode;
            DYApp.versionName = pi.versionName;
            DYApp.name = Build.MANUFACTURER;
            DYApp.phoneModel = Build.MODEL;
            store.putInt("versionCode", DYApp.versionCode);
            store.putString("versionName", DYApp.versionName);
            store.putString("brandName", DYApp.name);
            store.putString("phoneModel", DYApp.phoneModel);
            store.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // A ticket in the launch intent marks the start as coming from another caller (isFromSJ);
        // otherwise the field falls back to the last saved login ticket.
        ticket = getIntent().getStringExtra("ticket");
        if (!StringUtil.isEmpty(ticket)) {
            DYApp.isFromSJ = true;
            DYApp.ticket = ticket;
        } else {
            ticket = store.getString("ticket", null);//上次登录ticket
        }

        actionUtil = ActionUtil.getInstance();


        // Registered before doAction so the download and unzip broadcasts produced later in the
        // chain are received.
        registerBoradcastReceiver();

        doAction();
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Strs.broadCast_DownLoadWebView);
        myIntentFilter.addAction(Strs.broadCast_UnFinish);

        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
        // Lets onDestroy unregister only when registration really happened, because initData runs
        // only after all permissions are granted.
        receiverRegistered = true;
    }

    private ActionUtil actionUtil;
    private boolean receiverRegistered;

    /**
     * Built once and reused. The Retry listener reads isLoadCacheDate at click time, so it re-runs
     * either the config fetch (doAction) or the cache check (getCacheData), whichever last failed;
     * Exit finishes the activity.
     */
    private void showNoNetDialog() {
        if (interactiveDialog == null) {
            interactiveDialog = new InteractiveDialog(this);
            interactiveDialog.setTitle("Check Network");
            interactiveDialog.setOkName("Retry");
            interactiveDialog.setCancelName("Exit");
            interactiveDialog.setGravity();
            interactiveDialog.setSummary("Please check your network connection.");
            interactiveDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {
                    if (isLoadCacheDate) {
                        getCacheData();
                    } else {
                        doAction();
                    }
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
        // Avoids calling show again while the dialog is already open, for example when several
        // failures arrive in a row.
        if (interactiveDialog != null && !interactiveDialog.isShowing()) {
            interactiveDialog.show();
        }
    }

    /**
     * Starts the network part of startup; the presenter answers through the View callbacks such as
     * doSuccess.
     */
    private void doAction() {
        if (DYApp.isNetworkConnected()) {

            mPresenter.getConfig();

        } else {
            // Marks the failure as belonging to the config step so that Retry calls doAction.
            isLoadCacheDate = false;
            showNoNetDialog();
        }
    }

    /**
     * False for a config-step failure and true for a cache-step failure; only the retry dialog
     * reads it.
     */
    private boolean isLoadCacheDate = false;

    /**
     * Parses a raw config response. When a result object exists it stores is_packapp and the
     * must-upgrade flag; it continues to the cache check whether or not the JSON parses.
     */
    private void callBack(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject result = jsonObject.optJSONObject("result");
            if (result != null) {
                boolean is_packapp = result.optBoolean("is_packapp");
                DYApp.isMustUpdateApp = result.optBoolean("storestaff_android_must_upgrade");

                store.putBoolean("is_packapp", is_packapp);
                store.commit();

                result.optInt("staff_android_vcode");
            }
            turnToMainActivity();
        } catch (JSONException e) {
            e.printStackTrace();
            turnToMainActivity();
        }
    }

    /**
     * Local cache version sent as pack_version: the contents of version.txt, or "0" when that file
     * is missing or the cache couldn't be rebuilt from the kept zip.
     */
    private String local;

    private AlphaAnimation start_anima;

    /**
     * Tag on the cache request so that a new attempt and onDestroy can cancel a pending one.
     */
    private static final String GETCACHEDATATAG = "getCacheData";

    private RequestQueue mQueue;

    private static final String TAG = "GETPARAMAR";

    /**
     * Checks the unpacked web-view cache against the server. It first repairs the local folder if
     * its contents changed, then POSTs the device id, pack type and local version. The response
     * either starts a download or moves on to the next screen. A missing connection or a request
     * error opens the retry dialog in cache mode.
     */
    private void getCacheData() {
        if (DYApp.isNetworkConnected()) {
            local = "0";
            String txtPath = getFilesDir() +
                    "/com.garretor.shopassistant.center/storestaff/version.txt";
            File f = new File(txtPath);
            if (f.exists()) {
                local = FileUtil.ReadTxtFile(txtPath);
            }

            // Compares the current folder fingerprint with the one saved after the last successful
            // pass. A mismatch means the unpacked files changed, so the folder is deleted and
            // rebuilt from the file.zip kept one level above it. An empty saved value, as on a
            // first run, skips the rebuild.
            String cacheFileName = getCacheFileName();
            String savedCacheFileName = store.getString("getCacheFileName", null);
            if (!TextUtils.isEmpty(savedCacheFileName) && !savedCacheFileName.equals(cacheFileName)) {
                String folderPath = getFilesDir() +
                        "/com.garretor.shopassistant.center/storestaff";
                File file = new File(folderPath);
                DeleteFile(file);

                String zipCachePath = getFilesDir() +
                        "/com.garretor.shopassistant.center/file.zip";
                File zipFile = new File(zipCachePath);
                // DeleteFile has just removed the folder, so it is recreated before the zip is
                // copied into it and unpacked there.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = getFilesDir() +
                        "/com.garretor.shopassistant.center/storestaff/file.zip";
                if (zipFile.exists()) {
                    FileUtil.copyFile(zipCachePath, path);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        FileUtil.unZipFile(path, folderPath);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no kept zip the folder stays empty, and version "0" makes the request
                    // behave as if no cache existed.
                    local = "0";
                }
            }

            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(getApplicationContext());
            }
            // Cancels any earlier cache request still queued, so a retry doesn't produce two
            // responses.
            mQueue.cancelAll(GETCACHEDATATAG);
            VolleyRequest request = new VolleyRequest(Request.Method.POST,
                    UrlUtil.ROOT_URL + "/appapi.php?c=Packapp&a=index",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject result = jsonObject.optJSONObject("result");
                                if (result != null) {
                                    // A download starts only with write-storage permission and
                                    // status "download"; every other parsed outcome goes straight
                                    // to jumpMainActivity. The service reports progress back
                                    // through mBroadcastReceiver.
                                    if (ActivityCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        String url = result.optString("url");
                                        String status = result.optString("status");
                                        if (!TextUtils.isEmpty(status) && status.equals("download")) {
                                            Intent intent = new Intent(LauncherActivity.this, DownLoadWebViewCacheIntentService.class);
                                            intent.putExtra("name", "WebViewCache");
                                            intent.putExtra("loadUrl", url);
                                            intent.putExtra("pack_type", AppFileName);
                                            startService(intent);
                                        } else {
                                            jumpMainActivity();
                                        }
                                    } else {
                                        jumpMainActivity();
                                    }
                                } else {
                                    jumpMainActivity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("dev", "bbb");
                    // Marks the failure as belonging to the cache step so that Retry calls
                    // getCacheData again.
                    isLoadCacheDate = true;
                    showNoNetDialog();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Device-Id", DYApp.deviceUuid);
                    map.put("pack_type", AppFileName);
                    map.put("pack_version", local);
                    return map;
                }
            };
            request.setTag(GETCACHEDATATAG);
            mQueue.add(request);
        } else {
            isLoadCacheDate = true;
            showNoNetDialog();
        }
    }

    /**
     * Only starts the cache check; the screen change happens later, in jumpMainActivity.
     */
    private void turnToMainActivity() {

        getCacheData();
    }

    /**
     * Saves the current folder fingerprint so the next getCacheData sees no change unless the
     * files are altered, then picks the next screen.
     */
    private void jumpMainActivity() {
        String cacheFileName = getCacheFileName();
        store.putString("getCacheFileName", cacheFileName);
        store.commit();
        jumpToOtherActivity();
    }

    /**
     * Deletes depth-first: children are removed before their directory, because a non-empty
     * directory can't be deleted. A missing path returns at once, and an empty directory is
     * deleted directly.
     */
    public static void DeleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (File childFile : childFiles) {
                DeleteFile(childFile);
            }
            file.delete();
        }
    }

    /**
     * Builds a fingerprint of the cache folder by joining entry names up to four levels deep.
     * Files add their own names, and a directory adds its name only when it is empty. For example,
     * storestaff holding a.js and css/b.css gives "a.jsb.css". A missing folder gives "". The
     * order follows listFiles.
     */
    private String getCacheFileName() {
        StringBuffer stringBuffer = new StringBuffer();
        String folderPath = getFilesDir() +
                "/com.garretor.shopassistant.center/storestaff";
        File file = new File(folderPath);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                stringBuffer.append(file.getName());
            }
            if (children != null) {
                for (File file1 : children) {
                    if (file1.isDirectory()) {
                        File[] file2Arr = file1.listFiles();
                        if (file2Arr == null || file2Arr.length == 0) {
                            stringBuffer.append(file1.getName());
                        }
                        for (File file2 : file2Arr) {
                            if (file2.isDirectory()) {
                                File[] file3Arr = file2.listFiles();
                                if (file3Arr == null || file3Arr.length == 0) {
                                    stringBuffer.append(file2.getName());
                                }
                                for (File file3 : file3Arr) {
                                    if (file3.isDirectory()) {
                                        File[] file4Arr = file3.listFiles();
                                        if (file4Arr == null || file4Arr.length == 0) {
                                            stringBuffer.append(file3.getName());
                                        }
                                        for (File file4 : file4Arr) {
                                            stringBuffer.append(file4.getName());
                                        }
                                    } else {
                                        stringBuffer.append(file3.getName());
                                    }
                                }
                            } else {
                                stringBuffer.append(file2.getName());
                            }
                        }
                    } else {
                        stringBuffer.append(file1.getName());
                    }
                }
            }

        }
        return stringBuffer.toString();
    }

    /**
     * Saves the login session fields to the store and sets DYApp.ticket, with one commit at the
     * end.
     */
    private void storeUserModel(UserModel userModel) {
        store.putString("ticket", userModel.ticket);
        DYApp.ticket = userModel.ticket;
        store.putString("id", userModel.id);
        store.putString("deviceUuid", DYApp.deviceUuid);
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
     * Reports the screen's resume and pause to the analytics agent.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private PolicyDialog mPolicyDialog;
    private KownDialog mKownDialog;

    /**
     * Shows the privacy-policy dialog only when the "config" store has a policy url and hash, and
     * the hash differs from the one accepted locally. In every other case the cache check starts
     * right away.
     */
    public void openPolicyDialog() {
        SPUtils spUtils = SPUtils.getInstance("config");

        final String privacy_policy_md5 = spUtils.getString("privacy_policy_md5", null);
        String privacy_policy_md5Local = spUtils.getString("privacy_policy_md5Local", null);
        final String privacy_policy_url = spUtils.getString("privacy_policy_url", null);

        if (TextUtils.isEmpty(privacy_policy_url) || TextUtils.isEmpty(privacy_policy_md5)) {
            turnToMainActivity();
            return;
        }
        // The stored local hash equals the server's hash, so the policy was already accepted and
        // the dialog is skipped.
        if (!TextUtils.isEmpty(privacy_policy_md5Local) && privacy_policy_md5.equals(privacy_policy_md5Local)) {
            turnToMainActivity();
            return;
        }

        // The dialog and its listener are created once, so later calls reuse the url and hash
        // captured on the first call.
        if (mPolicyDialog == null) {
            mPolicyDialog = new PolicyDialog(this, privacy_policy_url);
            mPolicyDialog.setGravity();
            mPolicyDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {
                    mPolicyDialog.dismiss();
                    // Recording the accepted hash keeps the dialog hidden on later launches until
                    // the server's hash changes.
                    spUtils.put("privacy_policy_md5Local", privacy_policy_md5);
                    turnToMainActivity();
                }

                @Override
                public void onCancel() {
                    // Declining only shows the notice dialog; nothing on this path continues
                    // startup.
                    showKownDialog();
                }
            });
        }
        if (!mPolicyDialog.isShowing()) {
            mPolicyDialog.show();
        }
    }

    /**
     * Reads the ticket from the "users" SPUtils store, not from UserStore. A non-empty ticket
     * opens MainActivity, otherwise the login screen in the com.alleFen package opens; the
     * launcher finishes in both cases.
     */
    private void jumpToOtherActivity() {

        SPUtils spUtils = SPUtils.getInstance("users");
        String ticket = spUtils.getString("ticket");
        if (!TextUtils.isEmpty(ticket)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, com.alleFen.ui.activity.LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Created once; its message passes through DYApp.getForeign so that it appears in the current
     * language.
     */
    private void showKownDialog() {
        if (mKownDialog == null) {
            mKownDialog = new KownDialog(this);
            mKownDialog.setSummary(DYApp.getForeign("若不同意协议则无法使用本软件！"));
            mKownDialog.setGravity();
            mKownDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
        if (!mKownDialog.isShowing()) {
            mKownDialog.show();
        }
    }

    /**
     * Cancels pending cache requests so their callbacks don't reach a destroyed activity,
     * unregisters the receiver only if it was registered, then removes the launcher from
     * AppManager.
     */
    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.cancelAll(GETCACHEDATATAG);
        }
        if (receiverRegistered) {
            unregisterReceiver(mBroadcastReceiver);
        }
        AppManager.getAppManager().finishActivity(LauncherActivity.class);
        super.onDestroy();
    }

    /**
     * Config success callback from the presenter. openPolicyDialog runs first and may start the
     * cache check at once; the flags and language settings are stored after it. When multilingual
     * selection is switched on, the current language package is fetched.
     */
    @Override
    public void doSuccess(@NotNull Config.DataBean dataBean) {

        openPolicyDialog();

        boolean is_packapp = dataBean.isIs_packapp();
        DYApp.isMustUpdateApp = dataBean.isStorestaff_android_must_upgrade();
        store.putBoolean("is_packapp", is_packapp);
        store.commit();

        Log.e("xcy", "配置信息" + dataBean.toString());

        DYApp.util.setLanguageConfigList(dataBean.getLang_config().getLang_list());
        DYApp.util.setFristLanguageTag(dataBean.getLang_config().getNow_lang());
        DYApp.util.setOpenSelectLanguage(dataBean.getOpen_multilingual());
        if (DYApp.util.getIsOpenSelectLanguage()) {
            LanguageConfig languageConfig = DYApp.util.getLanguageConfig();
            DYApp.util.getLanguagePackage(languageConfig);
        }


    }

    @Override
    public void showError(@NotNull String msg, int errorCode) {

    }

    /**
     * Layout id that the base class uses for this screen.
     */
    @Override
    public int initContentID() {
        return R.layout.activity_launcher;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dismissLoading() {

    }
}
