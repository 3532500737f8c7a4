/*
 * Shows the app's web front end in a WebView and gives its pages a JavaScript bridge to the
 * device. The page calls bridge methods, and most of them pack their arguments into a Message for
 * the main-thread handler. The handler then drives printers, a customer display, location, map
 * apps, the camera and gallery, audio, downloads and other apps. Results go back by loading
 * "javascript:name(args)" URLs, where name is a callback the page passed in earlier. Several calls
 * share the same callback fields, so a later call can replace a callback before an earlier one is
 * answered. Print jobs wait in a message queue that is drained one at a time, 800 ms apart.
 * ininlayout builds the view and starts location, receivers, service bindings and the update
 * check, and onDestroy undoes the bindings and registrations.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.service.GpPrintService;
import com.nld.cloudpos.aidl.AidlDeviceService;
import com.posin.device.CustomerDisplay;
import com.posin.device.Printer;
import com.garretor.shopassistant.center.AppManager;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.daemonprocess.FileUtils;
import com.garretor.shopassistant.center.dialog.InteractiveDialog;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;
import com.garretor.shopassistant.center.dialog.UpDateDialog;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.DYJModel;
import com.garretor.shopassistant.center.model.IsExitAppModel;
import com.garretor.shopassistant.center.model.LocateChangeContentModel;
import com.garretor.shopassistant.center.model.LocateChangeResultModel;
import com.garretor.shopassistant.center.model.OpenAppModel;
import com.garretor.shopassistant.center.model.PointModel;
import com.garretor.shopassistant.center.model.PrinterModel;
import com.garretor.shopassistant.center.model.ScanModel;
import com.garretor.shopassistant.center.model.SmsModel;
import com.garretor.shopassistant.center.model.VolumeEvent;
import com.garretor.shopassistant.center.service.DownLoadIntentService;
import com.garretor.shopassistant.center.service.DownLoadWebViewCacheIntentService;
import com.garretor.shopassistant.center.service.UpdateIntentService;
import com.garretor.shopassistant.center.store.UpdateStore;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.userdefineview.MyWebView;
import com.garretor.shopassistant.center.util.AidlUtil;
import com.garretor.shopassistant.center.util.AidlUtils;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.EscposPrinter;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.JumpNewPageEvent;
import com.garretor.shopassistant.center.util.Strs;
import com.garretor.shopassistant.center.util.UploadCompleteEvent;
import com.garretor.shopassistant.center.util.UploadUtil;
import com.garretor.shopassistant.center.util.UrlUtil;
import com.garretor.shopassistant.center.util.Utils;

import de.greenrobot.event.EventBus;

import io.dcloud.common.DHInterface.ICallBack;
import io.dcloud.common.DHInterface.SplashView;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUploadProcessListener so that UploadUtil reports the result of an image upload back
 * to onUploadDone, which passes it on to the page.
 */
@SuppressLint("NewApi")
public class WebMainActivity extends WebBaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    /**
     * Used as the log tag and also as the Volley tag for coordinate-conversion requests, so
     * getGpsLocation and onDestroy can cancel those requests as a group.
     */
    private static final String TAG = "LOCTIONCHANGE222";
    /**
     * Volley tag of the version-check request: doAction cancels any pending request with this tag
     * before queuing a new one, and onDestroy cancels it.
     */
    private static final String UPDATE_TAG = "UPDATE";
    private static final String DEBUG_TAG = "WebMainActivity";
    /**
     * System broadcast action for volume changes, matched by mBroadcastReceiver to report the new
     * volume to the page.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private UserStore store;
    private MyWebView mWebView;
    private LinearLayout li_choosemap;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private ImageView top_backs;
    private InteractiveDialog askForCloseWebviewDialog;
    private InteractiveDialog interactiveDialog;
    /**
     * Fetched lazily from the audio service by whichever volume path runs first, then reused.
     */
    AudioManager mAudioManager; // 音频的管理者
    int mProgress;
    private RelativeLayout li_no_data;
    private static long firstTime = 0;
    private RelativeLayout re_bg;
    private String homeUrl;
    /**
     * Destination latitude and longitude saved by navigation() on the bridge thread, and read
     * later on the main thread by NAVIGATION_HANDLER and by the map chooser views.
     */
    private double cLat;
    private double cLng;
    public static final String AppFileName = "storestaff";
    private String myUrl;
    private int err_code;
    private String navigationType;
    /**
     * Callback-name holders. callBackWithOneParameter is shared by get_home_url, get_printer,
     * get_custom_display, getnetwork, savePicToMobile and uploadpic, so whichever of them ran last
     * decides where the next answer goes.
     */
    private String callBackForLocation;
    private String callBackWithOneParameter;
    private String callBackWithOutParameter;
    /**
     * playTimes counts how many times the current sound has played. setUpTimes is the number of
     * plays wanted, and 0 means the sound loops until it is stopped.
     */
    private int playTimes;
    private int setUpTimes;
    private String callBackVolume;
    /**
     * Static, so it is shared by every instance of this activity. playMp3 refuses to start while
     * it is playing, and VOICETIPSTOP stops and releases it.
     */
    private static MediaPlayer mediaPlayer;
    private TextView te_titie;
    UpDateDialog chooseAlertDialog;

    /**
     * Message "what" codes for the handler, which also uses literal codes such as 200, 300 and
     * 400. They are separate from startActivityForResult request codes, even where a number such
     * as 100 or 111 appears in both.
     */
    private static final int SACN_HANDLER = 4;
    private static final int NAVIGATIONSHOW_HANDLER = 5;
    private static final int CLEARWEBVIEWCACHE_HANDLER = 6;
    private static final int NAVIGATION_HANDLER = 7;
    private static final int GET_HOME_URL = 8;
    private static final int SENDSMS_HANDLER = 9;
    private static final int VOICETIP_HANDLER = 11;
    private static final int GETLOCATIONHANDLER = 10;
    private static final int PRINTER_WORK = 22;
    private static final int JUDGEAPPEXIST = 12;
    private static final int GETNETWORK = 13;
    private static final int ASYWEBVIEW = 14;
    private static final int CLOSEWEBVIEW = 15;
    private static final int OPENEWEBVIEW = 16;
    private static final int VOICETIPSTOP = 17;
    private static final int CHANGEMAINCOLOR = 18;
    private static final int CUSTOMERSHOWIMG = 19;
    private static final int GETPRINTER = 20;
    private static final int CUT_PAGE = 23;
    private static final int FEED_PAGE = 24;
    private static final int GETCUSTOMDISPLAY = 21;
    /**
     * Request code of the Bluetooth device list activity. Its result carries the chosen device's
     * address and name.
     */
    private static final int INTENT_PORT_SETTINGS = 111;
    private static final int REQUEST_PRINT_LABEL = 0xfd;
    private static final int REQUEST_PRINT_RECEIPT = 0xfc;
    private static final int BLUE_CONNECT = 25;
    /**
     * Extra key holding the connection state in the print service's "action.connect.status"
     * broadcast.
     */
    public static final String CONNECT_STATUS = "connect.status";

    private static final int DEVICE_CONNECT = 26;
    private static final int DISCOUNNT_DEVICE = 27;
    private static final int CHECK_DEVICE = 28;
    private static final int INITLCDCOMMAND = 29;
    /**
     * Storage permissions requested by open_miniapp before a mini app is unpacked from app
     * storage.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Path of the photo just taken. openCarcme sets it before starting the camera, and
     * onActivityResult reads it after the camera returns.
     */
    public String imagePaths;//原图
    /**
     * Path of the latest compressed copy. Each use gets a fresh millisecond-timestamp name under
     * PATH.
     */
    public String imageNewPaths;//压缩后路径
    /**
     * File URI handed to the camera as its output. It is returned to the file chooser when no
     * compressed copy exists.
     */
    public Uri cameraUri;//原图uri
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";//temp file
    private File tempFile;
    /**
     * Subdirectory of the app's files directory that clearWebViewCache deletes recursively.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private static final int REQ_CAMERA = 2;
    private static final int REQ_CHOOSE = 3;
    /**
     * Scratch directory for photos on external storage. It is set and created in ininlayout, so
     * photo paths built before that would start with "null".
     */
    private String PATH;
    /**
     * Pending file-chooser callback from the page. When set, a camera or gallery result goes back
     * through it, and it is cleared after delivery. When null, the photo is cropped or compressed
     * and uploaded to loadImgUrl instead.
     */
    protected ValueCallback<Uri> mUploadMessage;
    private boolean isfirstAdd = true;
    /**
     * Upload endpoint given by uploadpic and used by beginUpload.
     */
    private String loadImgUrl;
    private int index = 0;
    private UploadUtil uploadUtil;
    private String mUniAppId;
    private String mUnipath;
    private String mUniArguments;

    private String jumpUrl;
    public static final int FILECHOOSER_RESULTCODE = 1;// 表单的结果回调
    protected static final int REQUEST_CODE_ASK_OPENCAMERA = 979;
    /**
     * Decide whether a photo taken for uploadpic is cropped first, and whether the uploaded file
     * is a compressed copy or the original.
     */
    private boolean isCrop = true;
    private boolean isCompress = true;
    private static final int PHOTO_REQUEST_CUT = 30; //剪切框结果回调标签
    /**
     * Fixed output file for the crop activity. crop deletes it first, so the file always holds
     * only the latest crop.
     */
    private String cropImgPath = Environment.getExternalStorageDirectory().getPath() + "/crop.png";
    /**
     * Crop box size in pixels, computed by uploadpic and used both as the aspect ratio and as the
     * output size of the crop intent.
     */
    private int cropWidth;//剪切框的宽
    private int cropHeight;//剪切框的高
    private static final int PRINT_PAPER_WIDTH_58 = 58;

    /**
     * Location client built by initLocation. MyLocationListener stops it after the first result
     * that has a place description.
     */
    private LocationClient locationClient;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * Callback names from html_download: getPackCodeProgress receives download percentages, and
     * getPackCodeAfter receives the bundle's base path once it is unpacked.
     */
    private String getPackCodeAfter;
    private String getPackCodeProgress;
    /**
     * Last URL that failed to load while offline. The refresh button reloads it.
     */
    private String reloadUrl;
    /**
     * Name of the page-bundle subdirectory under the app's files directory. Messages 102 and 103
     * set it, and the unpack-finished broadcast reads it.
     */
    private String pack_type;
    private static final int REQUEST_PERMISSION_CODE = 996;

    /**
     * Starts continuous location updates every 5000 ms at high accuracy, asking for address, place
     * description and nearby points in "bd09ll" coordinates. The listener stops the client once a
     * usable fix arrives, so in practice only one result is kept per start.
     */
    private void initLocation() {
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
        option.setOpenGps(true);//可选，设置是否使用gps，默认false
        option.setAddrType("all");
        option.disableCache(true); //禁止启用缓存定位
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setIsNeedAddress(true);
        option.setScanSpan(5000);//可选，设置发起定位请求的间隔，int类型，单位ms如果设置为0，则代表单次定位，即仅定位一次，默认为0如果设置非0，需设置1000ms以上才有效使用定位服务的频率过高，缺点是会增加电量消耗。
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Each time the activity comes to the front, the page's pageShow() is called. DYApp's device
     * fields are then refilled from UserStore if deviceUuid was lost, meaning it is empty or holds
     * the text "null".
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.loadUrl("javascript:pageShow()");
        }
        DYApp.activtyIndex = 1;
        // Both branches reload the same five values. One covers an empty id and the other covers
        // the literal string "null".
        if (TextUtils.isEmpty(DYApp.deviceUuid)) {
            if (store == null) {
                store = new UserStore(WebMainActivity.this);
            }
            DYApp.deviceUuid = store.getString("deviceIdString", "");
            DYApp.versionName = store.getString("versionName", "");
            DYApp.versionCode = store.getInt("versionCode", 0);
            DYApp.name = store.getString("brandName", "");
            DYApp.phoneModel = store.getString("phoneModel", "");
        } else {
            if (DYApp.deviceUuid.equals("null")) {
                if (store == null) {
                    store = new UserStore(WebMainActivity.this);
                }
                DYApp.deviceUuid = store.getString("deviceIdString", "");
                DYApp.versionName = store.getString("versionName", "");
                DYApp.versionCode = store.getInt("versionCode", 0);
                DYApp.name = store.getString("brandName", "");
                DYApp.phoneModel = store.getString("phoneModel", "");
            }
        }
    }

    // 客户获取jpush推送过来的registrationid的方法，
    @android.webkit.JavascriptInterface
    public String getJpushToken() {
        // The page always receives a string, never null: "" stands for "no registration id yet".
        if (TextUtils.isEmpty(DYApp.registrationId)) {
            return "";
        } else {
            return DYApp.registrationId;
        }
    }

    public static final int REQUEST_ENABLE_BT = 222;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bluetooth was just switched on at the user's request, so the device list opens next. Its
        // result comes back under INTENT_PORT_SETTINGS.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // 获取蓝牙适配器成功，打开蓝牙扫描界面
                Intent openIntent = new Intent(WebMainActivity.this, BluetoothDeviceList.class);
                startActivityForResult(openIntent, INTENT_PORT_SETTINGS);
            } else {
                Toast.makeText(WebMainActivity.this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == INTENT_PORT_SETTINGS) {
            // The device name is quoted by JSONObject.quote, and "%" is written as "%25" so that
            // loadUrl's URL decoding of a "javascript:" URL gives back the literal character. The
            // address is put inside single quotes as it is.
            if (resultCode == Activity.RESULT_OK) {
                // 返回地址
                String address = data.getExtras().getString(EXTRA_DEVICE_ADDRESS);
                String name = data.getExtras().getString("name");
                mWebView.loadUrl("javascript:getChooseDeviceInfos(" + JSONObject.quote(name).replace("%", "%25") + ",'" + address + "')");
            }
        } else if (requestCode == REQ_CAMERA) {
            if (null != mUploadMessage) {
                if (null == mUploadMessage || resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null); return;
                }
                afterOpenCamera();
                File file = new File(imageNewPaths);
                Uri result = file.exists() ? Uri.fromFile(file) : cameraUri;
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                if (isCrop) {
                    crop(Uri.fromFile(new File(imagePaths)));
                } else {
                    if (isCompress) {
                        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                        FileUtils.compressFile(imagePaths, imageNewPaths);
                        beginUpload(imageNewPaths);
                    } else {
                        beginUpload(imagePaths);
                    }
                }
            }
        } else if (requestCode == REQ_CHOOSE) {
            if (null != mUploadMessage) {
                Uri result = data == null ? null : afterChosePic(data);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else if (data != null) {
                if (isCrop) {
                    crop(afterChosePic2(data));
                } else {
                    if (isCompress) {
                        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                        FileUtils.compressFile(getPicPath(data), imageNewPaths);
                        beginUpload(imageNewPaths);
                    } else {
                        beginUpload(getPicPath(data));
                    }
                }
            }
        } else if (requestCode == 100) {
            if (data != null) {
                String resultStr = data.getStringExtra("str");
                ScanModel model = (ScanModel) data.getSerializableExtra("model");
                mWebView.loadUrl("javascript:" + model.getCallBack() + "(" + JSONObject.quote(resultStr).replace("%", "%25") + ")");
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            if (isCompress) {
                imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
                FileUtils.compressFile(cropImgPath, imageNewPaths);
                beginUpload(imageNewPaths);
            } else {
                beginUpload(cropImgPath);
            }
        }

        else if (requestCode == 88) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(WebMainActivity.this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(WebMainActivity.this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //真正上传的方法
    private void beginUpload(final String uploadFile) {
        // Shows a progress dialog and posts the file as form field "file" to loadImgUrl with no
        // other parameters. onUploadDone hides the dialog and reports the result.
        showProgressDialog("正在上传...", true);
        if (uploadUtil == null) {
            uploadUtil = UploadUtil.getInstance();
        }
        uploadUtil.setOnUploadProcessListener(this);
        HashMap<String, String> params = new HashMap<>();
        uploadUtil.uploadFile(uploadFile, "file", loadImgUrl, params);
    }

    /**
     * Bottom sheet used for the page's file chooser. It cannot be dismissed by tapping outside, so
     * the user must pick camera, album or cancel, and cancel sends null so the page's pending
     * chooser is released.
     */
    public void selectImage() {
        final AlertDialog alerDialog = new AlertDialog.Builder(WebMainActivity.this).create();
        alerDialog.setCancelable(false);// dialog点击空白时不可dismiss
        alerDialog.show();
        final Window window = alerDialog.getWindow();
        window.setContentView(R.layout.selectimg);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mystyle);// 添加动画效果
        window.setGravity(Gravity.BOTTOM);
        final LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
        final LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
        LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
        paizhao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
                openCarcme();
            }
        });

        xiangce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alerDialog.dismiss();
                chosePic();
            }
        });

        quxiao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
                mUploadMessage.onReceiveValue(null);
            }
        });
    }

    /**
     * Builds a new timestamped target under PATH, makes sure its folder exists, and starts the
     * camera with that file as output. The result comes back under REQ_CAMERA and is read from
     * imagePaths.
     */
    private void openCarcme() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imagePaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(imagePaths);
        // A new path is a millisecond timestamp, so a file is rarely there already. If one is, it
        // is deleted so the camera writes a fresh file.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
        cameraUri = Uri.fromFile(file);
        imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(imageCaptureIntent, REQ_CAMERA);
    }

    //判断有无SD卡
    public final boolean checkSDcard() {
        // Returns true only when external storage state is MEDIA_MOUNTED, and shows a toast
        // otherwise.
        boolean flag = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast.makeText(WebMainActivity.this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    //压缩拍摄的照片
    private void afterOpenCamera() {
        // Compresses the captured photo into a new timestamped file and records its path in
        // imageNewPaths. The REQ_CAMERA branch checks that file exists before returning it.
        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
        File f = new File(imagePaths);
        String absolutePath = f.getPath();
        FileUtils.compressFile(absolutePath, imageNewPaths);
    }

    /**
     * 选择照片
     */
    private void chosePic() {
        // ACTION_PICK replaces the ACTION_GET_CONTENT the intent was built with, so the gallery
        // picker opens, filtered to images. The result returns under REQ_CHOOSE.
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        albumIntent.setAction(Intent.ACTION_PICK);
        albumIntent.setType("image/*");//相片类型
        startActivityForResult(albumIntent, REQ_CHOOSE);
    }

    /**
     * 压缩所选图片并返回其uri
     */
    private Uri afterChosePic(Intent data) {
        // Resolves the picked URI to a file path through the media store DATA column, or uses the
        // URI's own path when the query returns no cursor. An empty path gives a toast and null.
        // Otherwise the image is compressed into a new timestamped file and that file's URI is
        // returned.
        imageNewPaths = PATH + File.separator + System.currentTimeMillis() + ".jpg";
        Uri originalUri = data.getData();
        String[] imgs = {MediaStore.Images.Media.DATA};// 将图片URI转换成存储路径
        Cursor cursor = this.getContentResolver().query(originalUri, imgs, null, null, null);
        String path = null;
        if (cursor == null) {
            path = originalUri.getPath();
        } else {
            cursor.moveToFirst();
            int colum_index = cursor.getColumnIndex(imgs[0]);
            path = cursor.getString(colum_index);
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(WebMainActivity.this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }

        return Uri.fromFile(FileUtils.compressFile(path, imageNewPaths));
    }

    /**
     * 返回所选原图的uri
     */
    private Uri afterChosePic2(Intent data) {
        // Resolves the picked URI to a file path the same way as afterChosePic, but returns a file
        // URI to the original picture, which the crop step then uses.
        Uri originalUri = data.getData();
        String[] imgs = {MediaStore.Images.Media.DATA};// 将图片URI转换成存储路径
        Cursor cursor = this.getContentResolver().query(originalUri, imgs, null, null, null);
        String path = null;
        if (cursor == null) {
            path = originalUri.getPath();
        } else {
            cursor.moveToFirst();
            int colum_index = cursor.getColumnIndex(imgs[0]);
            path = cursor.getString(colum_index);
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(WebMainActivity.this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Same path resolution as afterChosePic2, but returns the plain path. It is used when the
     * picked image is uploaded without cropping.
     */
    private String getPicPath(Intent data) {
        Uri originalUri = data.getData();
        String[] imgs = {MediaStore.Images.Media.DATA};// 将图片URI转换成存储路径
        Cursor cursor = this.getContentResolver().query(originalUri, imgs, null, null, null);
        String path = null;
        if (cursor == null) {
            path = originalUri.getPath();
        } else {
            cursor.moveToFirst();
            int colum_index = cursor.getColumnIndex(imgs[0]);
            path = cursor.getString(colum_index);
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(WebMainActivity.this, "您选择的图片不存在！", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Reads the "url" key of url.properties from the root of the classpath and returns it trimmed.
     */
    private String getUrl() {
        InputStream inputStream;
        Properties prop = new Properties();
        String url = null;
        inputStream = WebMainActivity.class.getResourceAsStream("/url.properties");
        try {
            prop.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        url = prop.getProperty("url").trim();
        return url;
    }

    //获取配置导航
    private String getNav() {
        // Reads "isNavVisible" from url.properties. Any failure, including a missing resource or
        // key, is caught and the default "0" is returned, which keeps the navigation bar hidden.
        Properties prop = new Properties();
        String nav = "0";
        InputStream inputStream = WebMainActivity.class.getResourceAsStream("/url.properties");
        try {
            prop.load(inputStream);
            nav = prop.getProperty("isNavVisible").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nav;
    }

    /**
     * Set by showSource after every page load. While true, the back key is handed to the page's
     * appbackmonitor() instead of WebView history.
     */
    private boolean isHasMonitorFunction = false;
    @Override
    @SuppressLint({"JavascriptInterface", "InvalidWakeLockTag"})
    public void ininlayout() {
        AppManager.getAppManager().addActivity(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowCustomEnabled(false);
        }
        re_bg = (RelativeLayout) findViewById(R.id.re_bg);
        // Scratch folder for camera and compressed images. It is created up front so later photo
        // paths have a parent directory.
        PATH = Environment.getExternalStorageDirectory().getPath() + "/cloudpackage/temp";
        new File(PATH).mkdirs();
        te_titie = (TextView) findViewById(R.id.title);
        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setOnClickListener(this);
        store = new UserStore(WebMainActivity.this);
        mWebView = new MyWebView(WebMainActivity.this, false);
        // Turns on universal access from file URLs through reflection, looked up by name, on API
        // 16 and above. That lets locally stored bundle pages reach other origins. A failure only
        // prints a stack trace.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = mWebView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(mWebView.getSettings(), true);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        container.addView(mWebView);

        // The same object is registered under two JavaScript names, so pages written against
        // either name reach the same @JavascriptInterface methods.
        mWebView.addJavascriptInterface(this, "pigcmspackapp");
        mWebView.addJavascriptInterface(this, "lifepasslogin");

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedIcon(WebView view, final Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            // 判断加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                index++;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin that asks, without remembering the decision
                // (third argument false).
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These openFileChooser overloads are the WebView's hidden file-input hooks, so they
            // carry no @Override. All three end up storing the callback in mUploadMessage and
            // showing selectImage.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (DYApp.isNetworkConnected()) {
                    if (li_no_data.getVisibility() != View.GONE) {
                        li_no_data.setVisibility(View.GONE);
                    }
                } else {
                    reloadUrl = failingUrl;
                    if (li_no_data.getVisibility() != View.VISIBLE) {
                        li_no_data.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (DYApp.isNetworkConnected()) {
                    if (li_no_data.getVisibility() != View.GONE) {
                        li_no_data.setVisibility(View.GONE);
                    }
                    if (url != null && !url.equals("") && url.contains("tel:")) {
                        // Takes what follows the first colon and removes dashes:
                        // "tel:010-1234-5678" dials "01012345678". A failed dialer start is
                        // ignored.
                        String substring = url.substring(url.indexOf(":") + 1, url.length());
                        if (substring != null && !substring.equals("")) {
                            String phoneNumber = substring;
                            if (substring.contains("-")) {
                                phoneNumber = substring.replaceAll("-", "");
                            }
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);

                            } catch (Exception e) {
                            }
                        }
                        return true;
                    } else {
                        if (!leaveIfForeign(WebMainActivity.this, url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                } else {
                    reloadUrl = url;
                    if (li_no_data.getVisibility() != View.VISIBLE) {
                        li_no_data.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (title != null && !title.equals("")) {
                    te_titie.setText(title);
                }
                re_bg.setVisibility(View.GONE);
                view.loadUrl("javascript:window.pigcmspackapp.showSource('<head>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (li_no_data.getVisibility() != View.GONE) {
                    li_no_data.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load, so such pages are never shown.
                handler.cancel();
            }
        });
        // The navigation bar is shown if either the properties flag is "1" or the launching intent
        // sets isShowNav.
        String nav = getNav();
        if (nav != null && !nav.equals("")) {
            if (nav.equals("1")) {
                findViewById(R.id.nav).setVisibility(View.VISIBLE);
            }
        }
        if (getIntent().getBooleanExtra("isShowNav", false)) {
            findViewById(R.id.nav).setVisibility(View.VISIBLE);
        }
        // Assigned before the first loadUrl below, so the client callbacks that use this overlay
        // find it set.
        li_no_data = (RelativeLayout) findViewById(R.id.li_no_data);

        // With isFromSJ set, the start URL also carries "from=merchant" and the app's ticket.
        if (!DYApp.isFromSJ) {
            homeUrl = getUrlRoot();
        } else {
            homeUrl = getUrlRoot() + "?from=merchant&ticket=" + DYApp.ticket;
        }
        findViewById(R.id.btn_refresh).setOnClickListener(this);

        if (!TextUtils.isEmpty(homeUrl)) {
            mWebView.loadUrl(homeUrl);
        }

        // A URL passed in the launching intent is loaded after the home page. When offline, the
        // no-network dialog is shown instead.
        jumpUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (!DYApp.isNetworkConnected()) {
                showNoNetDialog();
            } else {
                mWebView.loadUrl(jumpUrl);
            }
        }

        // Order of startup side effects: location updates, then broadcast receivers, then the
        // print-service binding together with its status receiver, then the version check.
        initLocation();
        registerBoradcastReceiver();
        connection();
        doAction();
        // Creates a full wake lock here without acquiring it. acquireWakeLock later replaces this
        // field with a partial lock.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "My Lock");

        // Starts the background service named in Strs, by component name, unless DYApp reports it
        // already running.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(Strs.packageName, Strs.mainServiceNameNewLocal));
        if (!DYApp.isServiceRunning(getApplicationContext(), Strs.mainServiceNameNewLocal)) {
            startService(intent);
        }
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /**
     * 外站页面交给浏览器等应用打开，不在带本应用接口的网页中加载；只有本地包、服务器根和首页站点的页面留下
     */
    static boolean leaveIfForeign(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        if ("file".equals(uri.getScheme()) || uri.getHost() != null
                && (uri.getHost().equals(Uri.parse(UrlUtil.ROOT_URL).getHost()) || uri.getHost().equals("app.example"))) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
        }
        return true;
    }

    private String getUrlRoot() {
        // Uses the local bundle's index.html when that file exists and WRITE_EXTERNAL_STORAGE is
        // granted, and the remote index page otherwise.
        String mPath = getFilesDir() + "/com.garretor.shopassistant.center/storestaff" + "/index.html";
        File path = new File(mPath);
        if (path.exists() && ActivityCompat.checkSelfPermission(WebMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (path.exists()) {
                return "file:///" + getFilesDir() + "/com.garretor.shopassistant.center/storestaff" + "/index.html";
            } else {
                return "https://app.example/packapp/storestaff/index.html";
            }
        } else {
            return "https://app.example/packapp/storestaff/index.html";
        }
    }

    /**
     * Opens the scanner screen with the pending scan settings. Its result comes back under request
     * code 100.
     */
    private void openCamera() {
        Intent intent = new Intent(WebMainActivity.this, OpenErWeiMaActivity.class);
        intent.putExtra("model", scanModel);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_OPENCAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    Toast.makeText(this, "CAMERA Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_CODE:
                if (ActivityCompat.checkSelfPermission(WebMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openUniApp(mUniAppId, mUnipath, mUniArguments);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog is built once and reused, and is only shown if it is not already showing. Retry
     * reruns doAction, and exit finishes the activity and ends the process.
     */
    private void showNoNetDialog() {
        if (interactiveDialog == null) {
            interactiveDialog = new InteractiveDialog(WebMainActivity.this);
            interactiveDialog.setTitle("网络异常");
            interactiveDialog.setOkName("重试");
            interactiveDialog.setCancelName("退出");
            interactiveDialog.setSummary("请检查网络链接是否正常");
            interactiveDialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {
                    doAction();
                }

                @Override
                public void onCancel() {
                    finish();
                    System.exit(0);
                }
            });
        }
        if (interactiveDialog != null && !interactiveDialog.isShowing()) {
            interactiveDialog.show();
        }
    }

    @android.webkit.JavascriptInterface
    public String getUPushToken() {
        if (TextUtils.isEmpty(DYApp.device_token)) {
            return "";
        } else {
            return DYApp.device_token;
        }
    }

    /**
     * mBroadcastReceiver handles app download and unpack events plus volume changes. mReceiver
     * handles Bluetooth adapter and link changes. Both are unregistered in onDestroy.
     */
    public void registerBoradcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Strs.broadCast_UpdateApp);
        filter.addAction(Strs.broadCast_DownLoadWebView);
        filter.addAction(Strs.broadCast_UnFinish);
        filter.addAction(VOLUME_CHANGED_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
        IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter filter3 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter1);
        registerReceiver(mReceiver, filter2);
        registerReceiver(mReceiver, filter3);
    }

    /**
     * Receives volume changes and download-progress broadcasts. Volume changes go to EventBus and,
     * once the page has asked through getCurrentVolume, to callBackVolume. App-update progress
     * ends in starting the APK installer, and page-bundle progress ends in unzipping the bundle.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(VOLUME_CHANGED_ACTION)) {
                EventBus.getDefault().post(new VolumeEvent());
                if (!TextUtils.isEmpty(callBackVolume)) {
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    int current = 0;
                    int max = 0;
                    // The page gets the value Utils.divide returns for the music stream's current
                    // and maximum volume.
                    max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统音量的最大值
                    current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取系统音量的最当前值
                    if (callBackVolume != null) {
                        mWebView.loadUrl("javascript:" + callBackVolume + "('" + Utils.divide(current, max) + "')");
                    }
                }
            } else if (action.equals(Strs.broadCast_UpdateApp)) {
                // Progress is a percentage, and sizes are shown in whole KB by integer division:
                // 1,536,000 bytes shows as 1500.
                final int mProgress = intent.getIntExtra("data", 0);
                int downloadCount = intent.getIntExtra("downloadCount", 0);
                int totalSize = intent.getIntExtra("totalSize", 0);
                if (chooseAlertDialog != null) {
                    chooseAlertDialog.setProgressBar(mProgress, downloadCount / 1024, totalSize / 1024);
                }
                // At 100% the downloaded APK is opened for install. The file's mode is changed
                // first, and nothing happens if the file is missing.
                if (mProgress == 100) {
                    String path = FileUtil.appFileName;
                    setPermission(path);
                    File path2 = new File(path);
                    if (!path2.exists()) {
                        return;
                    }
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    Log.e("##############", "SDK_INT==" + Build.VERSION.SDK_INT);
                    // From API 24, a file: URI passed to another app throws, so the APK goes
                    // through this app's FileProvider with a read grant. Older versions use the
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File apkFile = new File(path);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri apkUri = FileProvider.getUriForFile(context, "com.garretor.shopassistant.center.provider", apkFile);
                        Log.e("##############", "apkUri==" + apkUri);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent1.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                    }
                    startActivity(intent1);
                }
            } else if (action.equals(Strs.broadCast_DownLoadWebView)) {
                final int mProgress = intent.getIntExtra("data", 0);
                int downloadCount = intent.getIntExtra("downloadCount", 0);
                int totalSize = intent.getIntExtra("totalSize", 0);
                if (chooseAlertDialog != null) {
                    chooseAlertDialog.setProgressBar(mProgress, downloadCount / 1024, totalSize / 1024);
                }
                // Progress of a page-bundle download goes to the progress callback that
                // html_download saved.
                mWebView.loadUrl("javascript:" + getPackCodeProgress + "('" + mProgress + "')");
                if (mProgress == 100) {
                    // Unzipping runs off the main thread after a one-second pause.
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
                String basePath = "file:///" + getFilesDir() + "/com.garretor.shopassistant.center/" + pack_type + "/";
                mWebView.loadUrl("javascript:" + getPackCodeAfter + "('" + basePath + "')");
            }
        }
    };

    public static void setPermission(String path) {
        // Runs chmod through Runtime.exec without waiting for the process. Only an IOException
        // from starting it is caught.
        String command = "chmod 777 " + path;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update dialog from the values callBack stored in UpdateStore. Accepting starts
     * UpdateIntentService with the download URL, and declining sets DYApp.isStopUpdateThread.
     * Download progress reaches the dialog through the broadCast_UpdateApp branch of
     * mBroadcastReceiver.
     */
    public void UpdateVersion() {
        UpdateStore store = new UpdateStore(getApplicationContext());
        String androidVersionDesc = store.getString("android_version_desc", "");
        String androidVersion = store.getString("android_version", "");
        final String android_download_url = store.getString("android_download_url", "");
        chooseAlertDialog = new UpDateDialog(WebMainActivity.this, androidVersionDesc, getResources().getString(R.string.nav_update_note), androidVersion, R.style.FullDialog);
        chooseAlertDialog.setAlterListener(new InterFaces.OnAlterListener() {
            @Override
            public void positive() {
                DYApp.isStopUpdateThread = false;
                Toast.makeText(getApplicationContext(), "正在下载新版本，请稍后!", Toast.LENGTH_LONG).show();
                Intent updateIntent = new Intent(WebMainActivity.this, UpdateIntentService.class);
                updateIntent.putExtra("name", getResources().getString(R.string.app_name));
                updateIntent.putExtra("loadUrl", android_download_url);
                startService(updateIntent);
            }

            @Override
            public void nagative() {
                DYApp.isStopUpdateThread = true;
            }
        });
        chooseAlertDialog.show();
    }

    @Override
    public int getConentLayout() {
        // requestWindowFeature has to run before the content view is set, which this layout hook
        // comes ahead of. EventBus registration also happens here and is undone in onDestroy.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EventBus.getDefault().register(this);
        return R.layout.activity_webmain;
    }

    private void doAction() {
        // Cancels any earlier version check. Then it posts the device id and app_type "2" to the
        // update URL. Errors are ignored and a response goes to callBack.
        DYApp.getHttpQueue().cancelAll(UPDATE_TAG);
        StringRequest request = new StringRequest(Request.Method.POST, UrlUtil.getUpdate(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callBack(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Device-Id", DYApp.deviceUuid);
                paramMap.put("app_type", "2");
                return paramMap;
            }
        };
        request.setTag(UPDATE_TAG);
        DYApp.getHttpQueue().add(request);
    }

    private void callBack(String json) {
        // Only a newer build shows the dialog. If the server sends staff_android_vcode 12 and the
        // installed versionCode is 11, the details are stored and UpdateVersion runs. With 11 or a
        // missing field (optInt gives 0), nothing happens.
        try {
            JSONObject object = new JSONObject(json);
            JSONObject result = object.optJSONObject("result");
            if (result != null) {
                int android_version_code = result.optInt("staff_android_vcode");
                if (android_version_code > DYApp.versionCode) {
                    UpdateStore store = new UpdateStore(getApplicationContext());
                    store.putString("android_version_desc", result.optString("staff_android_vdesc"));
                    store.putString("android_version", result.optString("staff_android_v"));
                    store.putInt("android_version_code", android_version_code);
                    store.putString("android_download_url", result.optString("staff_android_url"));
                    store.commit();
                    UpdateVersion();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String jumpUrl = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(jumpUrl)) {
            if (mWebView != null) {
                mWebView.loadUrl(jumpUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_backs:
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
                break;
            case R.id.btn_refresh:
                if (DYApp.isNetworkConnected()) {
                    if (TextUtils.isEmpty(reloadUrl)) {
                        Toast("刷新失败");
                    } else {
                        if (mWebView != null && !leaveIfForeign(this, reloadUrl)) {
                            mWebView.loadUrl(reloadUrl);
                        }
                    }
                } else {
                    Toast("网络未连接");
                }
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isHasMonitorFunction) {
            mWebView.loadUrl("javascript:appbackmonitor()");
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBackOrForward(-1);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void initUpload(int fileSize) {

    }

    @Override
    public void onUploadProcess(int uploadSize) {

    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        hideProgressDialog();
        try {
            JSONObject result = new JSONObject(message).getJSONObject("result");
            mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('" + result.getJSONObject("url").getString("image")
                    + "','" + result.optString("title") + "')");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void html_version(String json) {
        Message message = new Message();
        message.what = 102;
        message.obj = json;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void closeStartupPage(String prepare) {
        handler.sendEmptyMessage(106);
    }

    @JavascriptInterface
    public void returnToHomePage() {
        handler.sendEmptyMessage(107);
    }

    @JavascriptInterface
    public void redirectwebview(String json) {
        Toast.makeText(this, "1111111", Toast.LENGTH_LONG);
        try {
            JSONObject object = new JSONObject(json);
            String url = object.optString("url");
            Message message = new Message();
            message.what = 104;
            message.obj = url;
            handler.sendMessage(message);

        } catch (Exception e) {
        }
    }

    @android.webkit.JavascriptInterface
    public void html_download(String json) {
        Toast.makeText(this, "2222222222222", Toast.LENGTH_LONG);
        Message message = new Message();
        message.what = 103;
        message.obj = json;
        handler.sendMessage(message);
    }

    /**
     * Same sheet as selectImage, but it can be dismissed and cancel only closes it. It serves
     * uploadpic, where the result travels by upload rather than through mUploadMessage.
     */
    public void selectImage2() {// 弹出选择对话框

        final AlertDialog alerDialog = new AlertDialog.Builder(this).create();
        alerDialog.setCancelable(true);// dialog点击空白时可dismiss
        alerDialog.show();
        final Window window = alerDialog.getWindow();
        window.setContentView(R.layout.selectimg);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.mystyle);// 添加动画效果
        window.setGravity(Gravity.BOTTOM);
        final LinearLayout paizhao = (LinearLayout) window.findViewById(R.id.paizhao);
        final LinearLayout xiangce = (LinearLayout) window.findViewById(R.id.xiangce);
        LinearLayout quxiao = (LinearLayout) window.findViewById(R.id.quxiao);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
                openCarcme();
            }
        });

        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
                chosePic();
            }
        });

        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerDialog.dismiss();
            }
        });
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // The old crop output is removed first, so the file holds only this crop.
        File cropImgFile = new File(cropImgPath);
        if (cropImgFile.exists()) {
            cropImgFile.delete();
        }
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 the file URI is changed to a FileProvider content URI, using the URI's path
        // as a file path, and the crop app gets read access.
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.garretor.shopassistant.center.provider", new File(uri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //设置剪切框的比例
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        //设置返回图片的大小
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cropImgPath)));
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    //扫码
    private ScanModel scanModel;

    @android.webkit.JavascriptInterface
    public void scan(String scanType, String title, String desc, String callBackFuction) {
        Message message = new Message();
        ScanModel scanModel = new ScanModel();
        scanModel.setCallBack(callBackFuction);
        scanModel.setDesc(desc);
        scanModel.setTitle(title);
        scanModel.setType(scanType);
        message.obj = scanModel;
        message.what = SACN_HANDLER;
        handler.sendMessage(message);
    }

    //小程序链接
    @android.webkit.JavascriptInterface
    public void open_miniapp(String json) {
        // Missing JSON keys become "". Without storage permission, the arguments are saved in
        // mUniAppId, mUnipath and mUniArguments and the permission is requested.
        // onRequestPermissionsResult then opens the app. Malformed JSON is only logged.
        Log.i(TAG, "JsonStr = " + json);

        try {
            JSONObject object = new JSONObject(json);
            String appid = object.optString("appid");
            String path = object.optString("path");
            String arguments = object.optString("arguments");
            Log.i(TAG, "appid = " + appid + "   path =" + path + " arguments = " + arguments);

            if (ActivityCompat.checkSelfPermission(WebMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(WebMainActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
                mUniAppId = appid;
                mUnipath = path;
                mUniArguments = arguments;
            } else {
                openUniApp(appid, path, arguments);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks "<files>/<package>/storestaff/wgt/<appid>.wgt" with the mini-app SDK and starts it
     * once the release callback reports code 1. A non-empty path starts at that page with
     * SplashView. The menu handler registered at the end closes the current mini app when
     * "homePage" is tapped.
     */
    private void openUniApp(String appid, String path, String arguments) {
        try {
            String packageName = getPackageName();
            Log.i(TAG, "packageName = " + packageName);
            String mPath = getFilesDir().getPath() + "/" + packageName + "/storestaff/wgt/" + appid + ".wgt";
            DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath(appid, mPath, new ICallBack() {
                @Override
                public Object onCallBack(int code, Object o) {
                    if (code == 1) {
                        try {
                            JSONObject obj = new JSONObject();
                            // Arguments are passed as a JSON object with a single "arguments"
                            // field.
                            obj.put("arguments", arguments);
                            if (TextUtils.isEmpty(path)) {
                                DCUniMPSDK.getInstance().startApp(getApplication(), appid, obj);
                            } else {
                                DCUniMPSDK.getInstance().startApp(getApplication(), appid, SplashView.class, path, obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 释放资源失败
                        Log.i("openUniApp", "资源释放失败");
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack(new DCUniMPSDK.IMenuButtonClickCallBack() {
            @Override
            public void onClick(String id, String type) {
                switch (type) {
                    case "homePage":    // 胶囊按钮中返回首页按钮被点击时关闭当前小程序
                        DCUniMPSDK.getInstance().closeCurrentApp();
                        break;
                }
            }
        });
    }

    //查看地图
    @android.webkit.JavascriptInterface
    public void navigation_show(double lng, double lat, String iconType, String title) {
        // Message NAVIGATIONSHOW_HANDLER opens WebOpenMapActivity with this point and icon type.
        Message message = new Message();
        PointModel pointModel = new PointModel();
        pointModel.setLat(lat);
        pointModel.setLng(lng);
        pointModel.setType(iconType);
        pointModel.setTitle(title);
        message.obj = pointModel;
        message.what = NAVIGATIONSHOW_HANDLER;
        handler.sendMessage(message);
    }

    /**
     * 清除WebView缓存
     */
    @android.webkit.JavascriptInterface
    public void clearcache(String callback) {
        // The handler clears cookies, caches and cache folders, then calls this no-argument
        // callback and forgets its name.
        this.callBackWithOutParameter = callback;
        handler.sendEmptyMessage(CLEARWEBVIEWCACHE_HANDLER);
    }

    /**
     * 响应式切换App样式
     */
    @android.webkit.JavascriptInterface
    public void changecolor(String mainColor) {
        // Color.parseColor throws for an unrecognized string on the bridge thread, before any
        // message is sent. A valid color is stored globally, and the handler repaints the header.
        DYApp.mainColor = Color.parseColor(mainColor);
        handler.sendEmptyMessage(CHANGEMAINCOLOR);
    }

    @android.webkit.JavascriptInterface
    public void navigation(double lng, double lat, String navigationType) {
        Toast.makeText(this, "aaaaaaaabbbbbbb", Toast.LENGTH_LONG);
        this.cLat = lat;
        this.cLng = lng;
        this.navigationType = navigationType;
        handler.sendEmptyMessage(NAVIGATION_HANDLER);
    }

    @android.webkit.JavascriptInterface
    public void get_home_url(String callBackFunction) {
        this.callBackWithOneParameter = callBackFunction;
        handler.sendEmptyMessage(GET_HOME_URL);
    }

    @android.webkit.JavascriptInterface
    public void sendsms(String phone, String content) {
        Message message = new Message();
        SmsModel smsModel = new SmsModel();
        smsModel.setContent(content);
        smsModel.setPhone(phone);
        message.obj = smsModel;
        message.what = SENDSMS_HANDLER;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void initLCDCommand(String text) {
        Message message = new Message();
        message.obj = text;
        message.what = INITLCDCOMMAND;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void getlocation(String callBackFunction) {
        this.callBackForLocation = callBackFunction;
        handler.sendEmptyMessage(GETLOCATIONHANDLER);
    }

    /**
     * Shows the no-data overlay when DYApp reports no network connection, and leaves it alone
     * otherwise.
     */
    private void checkNetWork() {
        if (!DYApp.isNetworkConnected()) {
            li_no_data.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 原生音频实现
     */
    @android.webkit.JavascriptInterface
    public void voicetip(String path, int setUpTimes) {
        // Stores the repeat count and resets playTimes to 1, counting the first play, before the
        // handler starts the sound.
        this.setUpTimes = setUpTimes;
        playTimes = 1;
        Message message = new Message();
        message.obj = path;
        message.what = VOICETIP_HANDLER;
        handler.sendMessage(message);
    }

    /**
     * 停止音频
     */
    @android.webkit.JavascriptInterface
    public void voicetip_stop() {
        handler.sendEmptyMessage(VOICETIPSTOP);
    }

    @android.webkit.JavascriptInterface
    public void apppush_close() {
        // Sends the same stop message as voicetip_stop.
        handler.sendEmptyMessage(VOICETIPSTOP);
    }

    /**
     * 在顾客显示屏上展示内容
     */
    @android.webkit.JavascriptInterface
    public void custom_display_work(String content, String url) {
        // Message CUSTOMERSHOWIMG shows the image URL when present and the text otherwise.
        DYJModel model = new DYJModel();
        model.setContent(content);
        model.setUrl(url);
        Message message = new Message();
        message.obj = model;
        message.what = CUSTOMERSHOWIMG;
        handler.sendMessage(message);
    }

    /**
     * 打印
     */
    private boolean isPrinting;

    @android.webkit.JavascriptInterface
    public void printer_work(String contentJson, String image) {
        DYJModel model = new DYJModel();
        model.setContent(contentJson);
        model.setUrl(image);
        Message message = new Message();
        message.obj = model;
        message.what = PRINTER_WORK;
        queue.offer(message);
        if (isPrinting) {
            return;
        }
        isPrinting = true;
        handler.sendEmptyMessage(200);
    }

    @android.webkit.JavascriptInterface
    public void get_printer(String callback) {
        this.callBackWithOneParameter = callback;
        handler.sendEmptyMessage(GETPRINTER);
    }

    @android.webkit.JavascriptInterface
    public void cut_page() {
        handler.sendEmptyMessage(CUT_PAGE);
    }

    @android.webkit.JavascriptInterface
    public void feed_page() {
        handler.sendEmptyMessage(FEED_PAGE);
    }

    /**
     * 获取顾客显示屏
     */
    @android.webkit.JavascriptInterface
    public void get_custom_display(String callbackWithOneParam) {
        // The handler answers only for the models it lists, and other models get no callback.
        this.callBackWithOneParameter = callbackWithOneParam;
        handler.sendEmptyMessage(GETCUSTOMDISPLAY);
    }

    /**
     * 是否存在某程序
     */
    @android.webkit.JavascriptInterface
    public void judgeappexist(String name, String callback) {
        // The handler answers '1' when the package is installed and '0' when it is not.
        IsExitAppModel model = new IsExitAppModel();
        model.setCallBack(callback);
        model.setName(name);
        Message message = new Message();
        message.obj = model;
        message.what = JUDGEAPPEXIST;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void openBlueScanDialog() {
        handler.sendEmptyMessage(BLUE_CONNECT);
    }

    @android.webkit.JavascriptInterface
    public void connectDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Message message = new Message();
        message.obj = address;
        message.what = DEVICE_CONNECT;
        handler.sendMessage(message);
        isBlueDevicePrinter = true;
    }

    @android.webkit.JavascriptInterface
    public void disConnectDevice() {
        handler.sendEmptyMessage(DISCOUNNT_DEVICE);
    }

    @android.webkit.JavascriptInterface
    public void checkConnectionStatus(String address) {
        Message message = new Message();
        message.obj = address;
        message.what = CHECK_DEVICE;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void createwebview(String url) {
        Message message = new Message();
        message.obj = url;
        message.what = OPENEWEBVIEW;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void getnetwork(String callback) {
        this.callBackWithOneParameter = callback;
        handler.sendEmptyMessage(GETNETWORK);
    }

    @android.webkit.JavascriptInterface
    public void closewebview(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (result.equals("1")) {
                handler.sendEmptyMessage(ASYWEBVIEW);
            } else {
                handler.sendEmptyMessage(CLOSEWEBVIEW);
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void uploadpic(String isCrop, int width, int height, String path, String callbackWithOneParam) {
        // The longer side sets the scale, using integer division by 200 with a minimum of 1. For
        // 800×600 the scale is 4 and the crop box 200×150. For 150×100 the scale is 1 and the box
        // stays 150×100.
        this.loadImgUrl = path;
        int scale;
        if (height > width) {
            scale = Math.max(height / 200, 1);
        } else {
            scale = Math.max(width / 200, 1);
        }
        cropHeight = height / scale;
        cropWidth = width / scale;//设置剪切图片的固定宽
        selectImage2();
        // Saved after the sheet opens. The answer only comes after the user picks, crops and
        // uploads a photo, in onUploadDone.
        this.callBackWithOneParameter = callbackWithOneParam;
    }


    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (conn != null) {
            unbindService(conn);
        }

        if (isRegist) {
            this.unregisterReceiver(PrinterStatusBroadcastReceiver);
        }

        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mReceiver);
        handler.removeCallbacksAndMessages(null);
        AppManager.getAppManager().finishActivity(WebMainActivity.class);
        EventBus.getDefault().unregister(this);
        DYApp.getHttpQueue().cancelAll(UPDATE_TAG);
        DYApp.getHttpQueue().cancelAll(TAG);
        if (aidlUtils != null) {
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread. This one plays a
     * downloaded sound with the repeat count carried by the event.
     */
    public void onEventMainThread(UploadCompleteEvent event) {
        playMp3(event.getPath(), event.getTimes());
    }

    public void onEventMainThread(JumpNewPageEvent event) {
        // Hands a push notification's title, message, URL and voice duration to the page's
        // apppush_open().
        mWebView.loadUrl("javascript:apppush_open('" + event.getTitle() + "','" + event.getMsg() + "','" + event.getUrl() + "','" + event.getVoice_second() + "')");
    }

    /**
     * Runs on a new thread. A request that arrives while a sound is playing is ignored. Otherwise
     * the old player is released, and a new one is prepared and started with a vibration. With
     * setUpTimes 3 and playTimes 1, completions replay the sound twice and then release it: three
     * plays in all.
     */
    private void playMp3(final String path, int setUpTimes) {
        this.setUpTimes = setUpTimes;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    return;
                }
                if (mediaPlayer == null) {
                    mediaPlayer = createLocalMp3(path);
                } else {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    mediaPlayer = createLocalMp3(path);
                }
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (WebMainActivity.this.setUpTimes == 0) {
                            return;
                        }
                        try {
                            if (playTimes < WebMainActivity.this.setUpTimes) {
                                mediaPlayer.start();
                                playTimes++;
                            } else {
                                mp.release();
                                mediaPlayer = null;
                            }
                        } catch (Exception e) {
                            mp.release();
                            mediaPlayer = null;
                            e.printStackTrace();
                        }
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                try {
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    Vibrator vibrator = (Vibrator) WebMainActivity.this.getSystemService(VIBRATOR_SERVICE);
                    long[] pattern = { 100, 400, 100, 400 };
                    vibrator.vibrate(pattern, -1);
                    // A count of 0 turns looping on after the start. A looping player does not
                    // report completion, so it plays until VOICETIPSTOP stops it.
                    if (WebMainActivity.this.setUpTimes == 0) {
                        mediaPlayer.setLooping(true);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns null if the data source cannot be set, and playMp3 then gives up.
     */
    public MediaPlayer createLocalMp3(String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            return mediaPlayer;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void startDownMp3File(String loadurl) {
        // Starts the audio download service with the file URL and the current repeat count.
        Intent intent = new Intent(WebMainActivity.this, DownLoadIntentService.class);
        intent.putExtra("loadUrl", loadurl);
        intent.putExtra("voice_second", setUpTimes);
        startService(intent);
    }

    /**
     * Lists only the map apps found installed, one row for each of the three packages checked.
     * With none installed, a toast appears and no popup opens. A touch that ends outside the panel
     * closes the popup.
     */
    private void chooseNavMap() {
        if (inflater == null) {
            inflater = LayoutInflater.from(WebMainActivity.this);
        }
        @SuppressLint("InflateParams") final View contentView = inflater.inflate(R.layout.baidu_popupwindow2, null);
        li_choosemap = (LinearLayout) contentView.findViewById(R.id.li_choosemap);
        boolean hasNav = false;
        if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
            li_choosemap.addView(getMapChoiceView(R.drawable.bddt, "百度地图", 1));
            hasNav = true;
        }

        if (DYApp.isInstallByread("com.autonavi.minimap")) {
            li_choosemap.addView(getMapChoiceView(R.drawable.gddt, "高德地图", 2));
            hasNav = true;
        }

        if (DYApp.isInstallByread("com.tencent.map")) {
            li_choosemap.addView(getMapChoiceView(R.drawable.txdt, "腾讯地图", 3));
            hasNav = true;
        }

        if (!hasNav) {
            Toast.makeText(WebMainActivity.this, "你还未安装地图组件！", Toast.LENGTH_SHORT).show();
            return;
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(top_backs, Gravity.CENTER, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = contentView.findViewById(R.id.li).getTop();
                int y = (int) event.getY();
                int bottom = contentView.findViewById(R.id.li).getBottom();
                int left = contentView.findViewById(R.id.li).getLeft();
                int right = contentView.findViewById(R.id.li).getRight();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        dismissPopup();
                    }
                }
                return true;
            }
        });

    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    @SuppressLint("NewApi")
    private View getMapChoiceView(int image, String title, final int type) {
        View mapChoiceView = inflater.inflate(R.layout.choosemap, null);
        ((TextView) mapChoiceView.findViewById(R.id.name)).setText(title);
        mapChoiceView.findViewById(R.id.mapIcon).setBackground(getResources().getDrawable(image));
        mapChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (type == 1) {
                    try {
                        if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
                            Intent intent2 = Intent.getIntent("intent://map/direction?destination=latlng:" + cLat + "," + cLng + "|name:目的地&mode=driving&" + "src=DemoCMS|o2o管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                            startActivity(intent2);
                        }

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {
                    if (DYApp.isInstallByread("com.autonavi.minimap")) {
                        showProgressDialog("正在打开地图...", true);
                        getGpsLocation(cLat, cLng, 1);
                    }
                } else {
                    if (DYApp.isInstallByread("com.tencent.map")) {
                        showProgressDialog("正在打开地图...", true);
                        getGpsLocation(cLat, cLng, 2);
                    }

                }
            }
        });
        return mapChoiceView;
    }

    @Override
    public void onPause() {
        // Hides any progress dialog, such as the "opening map" one, when the activity leaves the
        // foreground.
        hideProgressDialog();
        super.onPause();
    }

    public void getGpsLocation(final double baiduLat, final double baiduLng, final int mapType) {
        // Cancels an earlier conversion request, then posts the coordinates. Success goes to
        // callBack(json, type). A network error falls back to error(type), which routes with the
        // unconverted coordinates.
        DYApp.getHttpQueue().cancelAll(TAG);
        StringRequest request = new StringRequest(Request.Method.POST, UrlUtil.locationChange(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                callBack(response, mapType);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error(mapType);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("Device-Id", DYApp.deviceUuid);
                paramMap.put("app_type", "2");
                paramMap.put("baidu_lng", baiduLng + "");
                paramMap.put("baidu_lat", baiduLat + "");
                return paramMap;
            }
        };
        request.setTag(TAG);
        DYApp.getHttpQueue().add(request);
    }

    private void callBack(String json, int type) {
        // A missing body, a non-zero error code or any message other than "success" falls back to
        // error(type). Otherwise type 1 opens that app's route to the converted point. Any other
        // type opens a drive route starting from the last fix in DYApp.gLat and DYApp.gLng.
        LocateChangeContentModel contentModel = DYApp.gson.fromJson(json, LocateChangeContentModel.class);
        if (contentModel == null || contentModel.getErrorCode() != 0 || !contentModel.getErrorMsg().equals("success")) {
            error(type);
        } else {
            LocateChangeResultModel result = contentModel.getResult();
            String lat = result.getLat();
            String lng = result.getLng();
            if (type == 1) {
                try {
                    Intent intent = Intent.getIntent("androidamap://route?" + "sourceApplication=softname&" + "dlat=" + lat + "&dlon=" + lng + "&dname=目的地&dev=0&" + "m=0&t=2");
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="
                            + DYApp.gLat + "," + DYApp.gLng + "&to=目的地&tocoord=" + lat + "," + lng);
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same route intents as callBack, but with the unconverted cLat and cLng as the destination.
     */
    private void error(int type) {
        if (type == 1) {
            try {
                Intent intent = Intent.getIntent("androidamap://route?" + "sourceApplication=softname&" + "dlat=" + cLat + "&dlon=" + cLng + "&dname=目的地&dev=0&"
                        + "m=0&t=2");
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + DYApp.gLat + "," + DYApp.gLng + "&to=目的地&tocoord=" + cLat + "," + cLng);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only results with a place description. It then stops the client, stores city,
     * latitude and longitude, and stores the description with "在" and "附近" removed.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            String locationDescribe = location.getLocationDescribe();
            if (!TextUtils.isEmpty(locationDescribe)) {
                locationClient.stop();
                DYApp.cityName = location.getCity();
                DYApp.gLat = location.getLatitude();
                DYApp.gLng = location.getLongitude();
                DYApp.locateName = locationDescribe.replaceAll("在", "").replaceAll("附近", "");
            }
        }
    }

    /**
     * Does the bridge's work on the main thread. The fields above handleMessage are scratch
     * variables that several cases reuse.
     */
    private Handler handler = new Handler() {
        Intent intent;
        String json;
        int max;
        UserStore userStore;
        Printer printer;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // One step of the print drain: the next queued message is sent to this handler.
                // When the queue is empty, isPrinting goes back to false so the next printer_work
                // starts a new drain.
                case 200:
                    if (queue.size() != 0) {
                        Message poll = queue.poll();
                        handler.sendMessage(poll);
                    } else {
                        // 消息处理完后打印机工作状态设置为false
                        isPrinting = false;
                    }
                    break;
                case 111:
                    String url = (String) msg.obj;
                    savePic(url);
                    break;
                case 112:
                    // Looks for "<package>.activity.LauncherActivity" in the target package and
                    // starts it with the ticket only if the system can resolve it.
                    OpenAppModel model = (OpenAppModel) msg.obj;
                    intent = new Intent();
                    intent.setClassName(model.getPackageName(), model.getPackageName() + ".activity.LauncherActivity");
                    boolean isShow = getPackageManager().queryIntentActivities(intent, 0).size() > 0;
                    if (isShow) {
                        intent.putExtra("ticket", model.getTicket());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到商家中心程序！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Second attempt at a Bluetooth connection, sent 5000 ms after the adapter was
                // switched on.
                case 88:
                    connect();
                    break;
                // Report the results of the Bluetooth socket connection to the page's
                // getDeviceStatus.
                case 100:// 链接失败
                    mWebView.loadUrl("javascript:getDeviceStatus('2')");
                    break;
                case 101:// 链接成功
                    mWebView.loadUrl("javascript:getDeviceStatus('3')");
                    break;
                case BLUE_CONNECT:
                    openBlueConnectActivity();
                    break;
                case DEVICE_CONNECT:
                    // An address the adapter rejects ends the case. With the adapter off, it is
                    // switched on and the connection is retried after 5 s. Otherwise the page is
                    // told '1' and the socket connection starts.
                    String address = (String) msg.obj;
                    try {
                        device = bluetoothAdapter.getRemoteDevice(address);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return;
                    }
                    if (bluetoothAdapter != null) {
                        boolean isEnabel = bluetoothAdapter.isEnabled();
                        if (!isEnabel) {
                            bluetoothAdapter.enable();
                            handler.sendEmptyMessageDelayed(88, 5000);
                            return;
                        }
                    }
                    mWebView.loadUrl("javascript:getDeviceStatus('1')");
                    connect();
                    break;
                case DISCOUNNT_DEVICE:
                    if (mGpService != null) {
                        try {
                            mGpService.closePort(0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CUT_PAGE:
                    // Each command opens the built-in printer, writes, and closes it in finally,
                    // even when the write fails.
                    printer = null;
                    try {
                        byte[] cmd = new byte[] { 29, 86, 1 };
                        printer = Printer.newInstance();
                        printer.getOutputStream().write(cmd);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if (printer != null) {
                            printer.close();
                        }
                    }
                    break;
                case FEED_PAGE:
                    printer = null;
                    try {
                        printer = Printer.newInstance();
                        printer.getOutputStream().write("\n".getBytes());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        if (printer != null) {
                            printer.close();
                        }
                    }
                    break;
                case GETCUSTOMDISPLAY:
                    // Without a saved callback name there is nothing to answer. Each listed model
                    // gets a fixed pair of values.
                    if (TextUtils.isEmpty(callBackWithOneParameter)) {
                        return;
                    }
                    if (DYApp.phoneModel.equals("M11")) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('1','1')");
                    } else if (DYApp.phoneModel.contains("V1")) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
                    } else if (DYApp.phoneModel.equals("N910")) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
                    } else if (DYApp.phoneModel.equals("T1mini")) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(' ','1')");
                    }
                    break;
                case GETPRINTER:
                    // Falls back to the model string saved in UserStore when the global one is
                    // empty, and gives no answer if neither has one.
                    if (TextUtils.isEmpty(DYApp.phoneModel)) {
                        if (store == null) {
                            store = new UserStore(WebMainActivity.this);
                        }
                        DYApp.phoneModel = store.getString("phoneModel", "");
                    }
                    if (TextUtils.isEmpty(DYApp.phoneModel)) {
                        return;
                    }
                    if (TextUtils.isEmpty(callBackWithOneParameter)) {
                        return;
                    }
                    // Each listed model gets three values, the second being 80 or 58. For one
                    // model the device service is also bound, which sets aidlUtils for its later
                    // print jobs.
                    if (DYApp.phoneModel.equals("M11")) {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('600001','80','1')");
                    } else if (DYApp.name.equals("SUNMI")
                            && (DYApp.phoneModel.contains("V1") || DYApp.phoneModel.contains("V2") || DYApp.phoneModel.contains("P1"))) {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('600002','58','1')");
                    } else if (DYApp.phoneModel.contains("T1mini")) {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('600008','58','1')");
                    } else if (DYApp.phoneModel.contains("6580")) {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('600009','58','1')");
                    } else if (DYApp.phoneModel.equals("N910")) {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('600003','58','1')");
                        bindService(new Intent("nld_cloudpos_device_service"), serviceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        mWebView.loadUrl(
                                "javascript:" + callBackWithOneParameter + "('','','')");
                    }
                    break;
                case CUSTOMERSHOWIMG:
                    // One model family draws on its LCD through AidlUtil. Others use
                    // CustomerDisplay. An image URL takes priority over text.
                    DYJModel displayModel = (DYJModel) msg.obj;
                    if (DYApp.phoneModel.contains("T1mini")) {
                        if (!TextUtils.isEmpty(displayModel.getUrl())) {
                            showKShowImg(displayModel.getUrl());
                        } else {
                            showKShowText(displayModel.getContent());
                        }
                    } else {
                        if (!TextUtils.isEmpty(displayModel.getUrl())) {
                            displayImage(displayModel.getUrl());
                        } else {
                            showCustomerContent(displayModel.getContent());
                        }
                    }
                    break;
                case CHANGEMAINCOLOR:
                    if (re_top != null) {
                        re_top.setBackgroundColor(DYApp.mainColor);
                    }
                    break;
                case VOICETIPSTOP:
                    // Broadcasts broadCast_CloseMp3 to stop sounds played elsewhere, then stops
                    // and releases this activity's player if it is playing.
                    intent = new Intent();
                    intent.setAction(Constant.broadCast_CloseMp3);
                    sendBroadcast(intent);
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    break;
                case OPENEWEBVIEW:
                    // Outside URLs are handed off here. The app's own URLs open in a child web
                    // screen.
                    if (leaveIfForeign(WebMainActivity.this, msg.obj.toString())) {
                        break;
                    }
                    intent = new Intent(WebMainActivity.this, SonWebViewActivityA.class);
                    intent.putExtra("url", msg.obj.toString());
                    startActivity(intent);
                    break;
                case CLOSEWEBVIEW:
                    finish();
                    AppManager.getAppManager().finishAllActivity();
                    System.exit(0);
                    break;
                case ASYWEBVIEW:
                    // The confirm dialog is built once. Confirming closes every activity and ends
                    // the process.
                    if (askForCloseWebviewDialog == null) {
                        askForCloseWebviewDialog = new InteractiveDialog(WebMainActivity.this);
                        askForCloseWebviewDialog.setTitle("安全退出");
                        askForCloseWebviewDialog.setSummary("确定退出吗？");
                        askForCloseWebviewDialog.setOnDialogClickListener(new OnDialogClickListener() {
                            @Override
                            public void onOk() {
                                finish();
                                AppManager.getAppManager().finishAllActivity();
                                System.exit(0);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    askForCloseWebviewDialog.show();
                    break;
                case GETNETWORK:
                    // getCurrentNetType does not change wifiType for mobile subtypes it does not
                    // list. The page then gets the previous answer, or no callback if nothing has
                    // been recorded yet.
                    getCurrentNetType(getApplicationContext());
                    String type = null;
                    if (wifiType.equals("null")) {
                        type = "break";
                    } else if (wifiType.equals("wifi")) {
                        type = "wifi";
                    } else if (wifiType.equals("2g")) {
                        type = "2g";
                    } else if (wifiType.equals("3g")) {
                        type = "3g";
                    } else if (wifiType.equals("4g")) {
                        type = "4g";
                    }
                    if (type != null) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('" + type + "')");
                    }
                    break;
                case JUDGEAPPEXIST:
                    // The page gets '1' when the named package's data directory exists and '0'
                    // otherwise.
                    IsExitAppModel appModel = (IsExitAppModel) msg.obj;
                    if (appModel != null) {
                        boolean isInstall = DYApp.isInstallByread(appModel.getName());
                        int result = 0;
                        if (isInstall) {
                            result = 1;
                        }
                        mWebView.loadUrl("javascript:" + appModel.getCallBack() + "('" + result + "')");
                    }
                    break;
                case PRINTER_WORK:
                    // Text is sent to the printer for the device model or brand. A model not
                    // listed prints only over Bluetooth, after connectDevice. An image URL marks
                    // the text job as having an image, and the image is then printed by the same
                    // model routing.
                    DYJModel printModel = (DYJModel) msg.obj;
                    if (!TextUtils.isEmpty(printModel.getContent())) {
                        boolean isPrintLine = !TextUtils.isEmpty(printModel.getUrl());
                        if (DYApp.phoneModel.equals("M11")) {
                            printer(printModel.getContent(), isPrintLine);
                        } else if (DYApp.name.equals("SUNMI")
                                && (DYApp.phoneModel.contains("V1") ||
                                DYApp.phoneModel.contains("T1mini") ||
                                DYApp.phoneModel.contains("V2") ||
                                DYApp.phoneModel.contains("P1") ||
                                DYApp.phoneModel.contains("D2"))) {
                            printerVN(printModel.getContent().trim(), isPrintLine);
                        } else if (DYApp.phoneModel.equals("N910")) {
                            printerN910(printModel.getContent(), isPrintLine);
                        } else if (DYApp.phoneModel.equals("6580")) {
                            printer6580(printModel.getContent(), isPrintLine);
                        } else {
                            if (isBlueDevicePrinter) {
                                printerBlue(printModel.getContent(), isPrintLine);
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(printModel.getUrl())) {
                        if (DYApp.phoneModel.equals("M11")) {
                            printerImage(printModel.getUrl());
                        } else if (DYApp.phoneModel.contains("V1") || DYApp.phoneModel.contains("T1mini") || DYApp.phoneModel.contains("V2")) {
                            printerImageVN(printModel.getUrl());
                        } else if (DYApp.phoneModel.equals("N910")) {
                            printerImageN910(printModel.getUrl());
                        } else {
                            if (isBlueDevicePrinter) {
                                printerBlueQR(printModel.getUrl());
                            }
                        }
                    }
                    // Schedules the next drain step 800 ms later, which spaces out the jobs.
                    handler.sendEmptyMessageDelayed(200, 800);
                    break;
                case VOICETIP_HANDLER:
                    String path = (String) msg.obj;
                    if (!TextUtils.isEmpty(UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3")) {
                        // The first time, the sound is downloaded and its URL remembered in
                        // UserStore. Later calls play the local copy four times if it exists, and
                        // download again if it does not.
                        String loadUrl = store.getString("loadUrl", null);
                        if (!TextUtils.isEmpty(loadUrl) && loadUrl.equals(UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3")) {
                            String mp3Path = Environment.getExternalStorageDirectory()+ "/update/four.mp3";
                            if (!new File(mp3Path).exists()) {
                                startDownMp3File(UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3");
                            } else {
                                playMp3(mp3Path, 4);
                            }
                        } else {
                            startDownMp3File(UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3");
                            store.putString("loadUrl", UrlUtil.ROOT_URL + "/DYApp/storestaff/source/new_order.mp3");
                            store.commit();
                        }
                    }
                    break;
                case GETLOCATIONHANDLER:
                    // Only answered when both coordinates are non-zero. The page gets description,
                    // longitude and latitude, in that order.
                    if (DYApp.gLat != 0 && DYApp.gLng != 0 && callBackForLocation != null) {
                        mWebView.loadUrl("javascript:" + callBackForLocation + "(" + "'" + DYApp.locateName + "','" + DYApp.gLng + "','" + DYApp.gLat + "')");
                    }
                    callBackForLocation = null;
                    break;
                case SENDSMS_HANDLER:
                    SmsModel smsModel = (SmsModel) msg.obj;
                    Uri smsUri = Uri.parse("smsto:" + smsModel.getPhone());
                    intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    intent.putExtra("sms_body", smsModel.getContent());
                    startActivity(intent);
                    break;
                case INITLCDCOMMAND:
                    AidlUtil.getInstance().initLCDCommand(msg.obj.toString());
                    break;
                case GET_HOME_URL:
                    if (!TextUtils.isEmpty(homeUrl) && !TextUtils.isEmpty(callBackWithOneParameter)) {
                        mWebView.loadUrl("javascript:" + callBackWithOneParameter + "(" + "'" + homeUrl + "')");
                    }
                    break;
                case NAVIGATION_HANDLER:
                    // One of three recognized type strings opens that installed app, directly or
                    // after coordinate conversion. An empty type opens the chooser. The type is
                    // cleared afterwards, so each call needs its own type.
                    if (!TextUtils.isEmpty(navigationType)) {
                        if (navigationType.equals("baidu")) {
                            if (DYApp.isInstallByread("com.baidu.BaiduMap")) {
                                try {
                                    Intent intent2 = Intent.getIntent("intent://map/direction?destination=latlng:" + cLat + "," + cLng + "|name:目的地&mode=driving&" + "src=DemoCMS|锁群管理系统#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                    startActivity(intent2);

                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (navigationType.equals("gaode")) {
                            if (DYApp.isInstallByread("com.autonavi.minimap")) {
                                getGpsLocation(cLat, cLng, 1);
                            }
                        } else if (navigationType.equals("qqmap")) {
                            if (DYApp.isInstallByread("com.tencent.map")) {
                                getGpsLocation(cLat, cLng, 2);
                            }
                        }
                    } else {
                        chooseNavMap();
                    }
                    navigationType = null;
                    break;
                case NAVIGATIONSHOW_HANDLER:
                    PointModel pointModel = (PointModel) msg.obj;
                    intent = new Intent(WebMainActivity.this, WebOpenMapActivity.class);
                    intent.putExtra("model", pointModel);
                    startActivity(intent);
                    break;
                case CLEARWEBVIEWCACHE_HANDLER:
                    // After clearing, the no-argument callback runs once and its name is dropped.
                    clearWebViewCache();
                    if (!TextUtils.isEmpty(callBackWithOutParameter)) {
                        mWebView.loadUrl("javascript:" + callBackWithOutParameter + "()");
                    }
                    callBackWithOutParameter = null;
                    break;
                case 301:
                    // Stores the agreement hash sent by saveAgreement. Message 300 returns it, or
                    // '' if none has been stored.
                    String content = (String) msg.obj;
                    userStore = new UserStore(WebMainActivity.this);
                    userStore.putString("md5", content);
                    userStore.commit();
                    break;
                case 300:
                    String mCallBack = (String) msg.obj;
                    userStore = new UserStore(WebMainActivity.this);
                    String md5 = userStore.getString("md5", null);
                    if (md5 != null) {
                        mWebView.loadUrl("javascript:" + mCallBack + "('" + md5 + "')");
                    } else {
                        mWebView.loadUrl("javascript:" + mCallBack + "('')");
                    }
                    break;
                case 115:
                    // Opens the URL with whatever app handles ACTION_VIEW for it.
                    String url1 = msg.obj.toString();
                    Uri uri = Uri.parse(url1);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent1);
                    break;
                case 114:
                    String downUrl = msg.obj.toString();
                    // Downloads through UpdateIntentService with a notification, under the fixed
                    // name "pg_app".
                    intent1 = new Intent(WebMainActivity.this, UpdateIntentService.class);
                    intent1.putExtra("name", "pg_app");
                    intent1.putExtra("isShowNotication", true);
                    intent1.putExtra("loadUrl", downUrl);
                    startService(intent1);
                    break;
                case 107:
                    // Starts the home-screen activity as a new task, which puts this app in the
                    // background.
                    intent1 = new Intent(Intent.ACTION_MAIN);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent1);
                    break;
                case 108:
                    if (mWebView != null) {
                        if (!TextUtils.isEmpty(DYApp.device_token)) {
                            mWebView.loadUrl("javascript:umengPushDeviceToken('" + DYApp.deviceUuid + "','" + DYApp.device_token + "')");
                        }
                    }
                    break;
                case 102:
                    // Reads version.txt of the pack_type bundle. The page's "complete" callback
                    // gets the trimmed version and the bundle's base file URL, or "0" and "" when
                    // the bundle is not there.
                    json = msg.obj.toString();
                    try {
                        JSONObject obj = new JSONObject(json);
                        String html_version = obj.optString("complete");
                        pack_type = obj.optString("pack_type");
                        String filePath = getFilesDir() + "/com.garretor.shopassistant.center/" + pack_type + "/version.txt";
                        String version;
                        String basePath;
                        if (new File(filePath).exists()) {
                            version = FileUtil.ReadTxtFile(filePath);
                            basePath = "file:///" + getFilesDir() + "/com.garretor.shopassistant.center/" + pack_type + "/";
                        } else {
                            version = "0";
                            basePath = "";
                        }
                        if (!TextUtils.isEmpty(html_version)) {
                            mWebView.loadUrl("javascript:" + html_version + "('" + version.trim() + "','" + basePath + "')");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 106:
                    // Hides the splash layer if it is still visible.
                    if (re_bg.getVisibility() != View.GONE) {
                        re_bg.setVisibility(View.GONE);
                    }
                    break;
                case 104:
                    // Loads the URL in this WebView unless it is an outside URL, which goes to
                    // another app.
                    String url3 = msg.obj.toString();
                    if (!leaveIfForeign(WebMainActivity.this, url3)) {
                        mWebView.loadUrl(url3);
                    }
                    break;
                case 103:
                    // Saves pack_type and the progress and completion callbacks that
                    // mBroadcastReceiver uses. It then starts the bundle download when a URL is
                    // given.
                    json = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(json);
                        String html_download = object.optString("url");
                        pack_type = object.optString("pack_type");
                        getPackCodeAfter = object.optString("complete");
                        getPackCodeProgress = object.optString("progress");
                        if (!TextUtils.isEmpty(html_download)) {
                            intent1 = new Intent(WebMainActivity.this, DownLoadWebViewCacheIntentService.class);
                            intent1.putExtra("name", "WebViewCache");
                            intent1.putExtra("loadUrl", html_download);
                            intent1.putExtra("pack_type", pack_type);
                            startService(intent1);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 400:
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Saving callBackVolume here also makes every later system volume change be
                    // reported to the same callback.
                    callBackVolume = (String) msg.obj;
                    if (callBackVolume != null) {
                        mWebView.loadUrl("javascript:" + callBackVolume + "('" + Utils.divide(streamVolume, max) + "')");
                    }
                    break;
                case 401:
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    // Raise and lower the music stream by one step and show the system volume UI.
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    break;
                case 402:
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;
                case 403:
                    // The fraction is applied to the stream maximum and truncated. With a maximum
                    // of 15, "0.5" sets 7. Text that does not parse counts as 0 and mutes the
                    // stream.
                    double percent = stringToDouble((String) msg.obj);
                    if (mAudioManager == null) {
                        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    }
                    max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * percent), AudioManager.FLAG_PLAY_SOUND);
                    break;
                case 404:
                    acquireWakeLock(true);
                    break;
                case 1:
                    hideProgressDialog();
                    break;
                case 2:
                    String content2 = "正在加载..." + "(" + mProgress + "%" + ")";
                    updateProgressContent(content2);
                    break;
                case 3:
                    // Loads myUrl, and saves it as "url" in UserStore when err_code is 2.
                    mWebView.loadUrl(myUrl);
                    if (myUrl != null && !myUrl.equals("")) {
                        if (err_code == 2) {
                            store.putString("url", myUrl);
                            store.commit();
                        }
                    }
                    break;
                case SACN_HANDLER:
                    // The model is kept before any permission prompt, so openCamera can read it
                    // after the permission result comes in.
                    scanModel = (ScanModel) msg.obj;
                    if (ActivityCompat.checkSelfPermission(WebMainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebMainActivity.this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_ASK_OPENCAMERA);
                    } else {
                        openCamera();
                    }
                    break;
            }
        }
    };

    @android.webkit.JavascriptInterface
    public void showSource(String html) {
        isHasMonitorFunction = html.contains("appbackmonitor");
    }

    private void clearWebViewCache() {
        // Clears all cookies, the WebView cache and two WebView databases. Failures are only
        // logged. It then deletes the two cache folders recursively.
        try {
            CookieSyncManager.createInstance(WebMainActivity.this);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            mWebView.clearCache(true);
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME);
        File file2 = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        if (file2.exists()) {
            deleteFile(file2);
        }

        if (file.exists()) {
            deleteFile(file);
        }
    }

    /**
     * Depth first: files are deleted, each directory's children are deleted before the directory,
     * and a path that does not exist is skipped.
     */
    public void deleteFile(File file) {
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                    deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                }
            }
            file.delete(); // 删除文件夹
        }
    }

    /**
     * Last network type seen by getCurrentNetType. It starts as "", and "null" means no active
     * network.
     */
    private String wifiType = "";

    /**
     * Wi-Fi is "wifi" and no network is "null". Mobile maps CDMA, GPRS and EDGE to "2g", UMTS,
     * HSDPA and the EVDO types to "3g", and LTE to "4g".
     */
    public String getCurrentNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            wifiType = "null";
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            wifiType = "wifi";
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                wifiType = "2g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                wifiType = "3g";
            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                wifiType = "4g";
            }
        }
        return wifiType;
    }

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    @android.webkit.JavascriptInterface
    public void downLoadApp(String url, String name) {
        Message message = new Message();
        message.obj = url;
        message.what = 114;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void openBrowser(String url) {
        Message message = new Message();
        message.obj = url;
        message.what = 115;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void openapp(String packageName, String loadUrl, String ticket) {
        Message message = new Message();
        OpenAppModel model = new OpenAppModel();
        model.setLoadUrl(loadUrl);
        model.setPackageName(packageName);
        model.setTicket(ticket);
        message.obj = model;
        message.what = 112;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void savePicToMobile(String url, String callback) {
        Message message = new Message();
        message.what = 111;
        message.obj = url;
        this.callBackWithOneParameter = callback;
        handler.sendMessage(message);
    }

    /**
     * 保存图片到相册
     */
    private void savePic(String url) {
        // Loads the image as a bitmap with Glide, inserts it into the media store through
        // FileUtils.insertImage, and broadcasts a media scan. It reports '1' to the saved callback
        // on success and '0' on any exception.
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    FileUtils.insertImage(getContentResolver(), resource, "qraved" + System.currentTimeMillis(), "a photo from app", "filename");
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File("/sdcard/image.jpg")));
                    sendBroadcast(intent);
                    mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('1')");
                } catch (Exception e) {
                    e.printStackTrace();
                    mWebView.loadUrl("javascript:" + callBackWithOneParameter + "('0')");
                }
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void getAgreement(String callBack) {
        Message message = new Message();
        message.obj = callBack;
        message.what = 300;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void saveAgreement(String md5) {
        Message message = new Message();
        message.obj = md5;
        message.what = 301;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void getCurrentVolume(String callback) {
        Message message = new Message();
        message.obj = callback;
        message.what = 400;
        handler.sendMessage(message);
    }

    @android.webkit.JavascriptInterface
    public void passCaptchaToken(String json) {
        try {
            String token = new JSONObject(json).getString("token");
            if (!TextUtils.isEmpty(token)) {
                SPUtils.getInstance("config").put("captcha_token", token);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void addOneStepVolume() {
        handler.sendEmptyMessage(401);
    }

    @android.webkit.JavascriptInterface
    public void decreaseOneStepVolume() {
        handler.sendEmptyMessage(402);
    }

    @android.webkit.JavascriptInterface
    public void setVolume(String step) {
        Message message = new Message();
        message.obj = step;
        message.what = 403;
        handler.sendMessage(message);
    }

    public double stringToDouble(String text) {
        // Returns 0.0 for null or malformed text instead of throwing.
        double value = 0.0;
        try {
            value = Double.parseDouble(text);
        } catch (Exception e) {
            value = 0.0;
            e.printStackTrace();
        }
        return value;
    }

    @android.webkit.JavascriptInterface
    public void setKeepScreenOn(String cat) {
        handler.sendEmptyMessage(404);
    }

    private void acquireWakeLock(boolean isAcquire) {
        // Each call creates a new partial wake lock named after the class. Acquiring holds it and
        // also sets FLAG_KEEP_SCREEN_ON on the window.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
        if (isAcquire) {
            if (wakeLock != null) {
                wakeLock.acquire();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * True once a socket connection succeeds. It is cleared when the adapter turns off, when the
     * link drops, or when connecting fails. send refuses to write while it is false.
     */
    private boolean isConnection = false;

    /**
     * 连接
     */
    public void connect() {
        // Connects on a new thread, because connect() blocks. It does nothing when already
        // connected. Failure closes the socket and sends 100, and success sends 101. The handler
        // turns either into a getDeviceStatus call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnection) {
                    try {
                        bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                        bluetoothSocket.connect();
                        outputStream = bluetoothSocket.getOutputStream();
                        isConnection = true;
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.isDiscovering();
                        }
                    } catch (Exception e) {
                        // 链接失败
                        try {
                            if (bluetoothSocket != null) {
                                bluetoothSocket.close();
                                isConnection = false;
                            }
                            handler.sendEmptyMessage(100);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        return;
                    }
                    // 链接成功
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Service UUID used to open the RFCOMM socket. The socket and its stream are static, so every
     * instance writes to the same connection.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static OutputStream outputStream = null;
    private static BluetoothSocket bluetoothSocket = null;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice device = null;

    /**
     * Set by connectDevice. Print jobs for models PRINTER_WORK does not list go over the Bluetooth
     * socket only when this is true.
     */
    boolean isBlueDevicePrinter = false;
    /**
     * Clears isConnection when the adapter is turning or turned off, or when a link disconnects.
     * Connect events reach the default branch and change nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int state = 0;
                    state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                        isConnection = false;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:  // 设备断开连接
                    isConnection = false;
                    break;
                default:
                    break;
            }
        }

    };

    private void messageBox(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();

    }

    /**
     * Needs the bound print service. With the adapter off, it asks the user to enable it and
     * continues in onActivityResult under REQUEST_ENABLE_BT. With it on, the device list opens
     * directly.
     */
    private void openBlueConnectActivity() {
        if (mGpService == null) {
            Toast.makeText(WebMainActivity.this, "Print Service is not start, please check it", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            messageBox("Bluetooth is not supported by the device"); //蓝牙不可用
        } else if (!mBluetoothAdapter.isEnabled()) {
            // 请求开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // 打开蓝牙扫描界面
            Intent openIntent = new Intent(WebMainActivity.this, BluetoothDeviceList.class);
            startActivityForResult(openIntent, INTENT_PORT_SETTINGS);
        }
    }

    /**
     * Printer index that sendReceipt sends to.
     */
    private int mPrinterIndex = 0;
    private int mTotalCopies = 0;

    /**
     * Asks the print service about printer ids 0 to 19. An id whose query throws RemoteException
     * is reported as not connected.
     */
    public boolean[] getConnectState() {
        boolean[] p_bConnect = new boolean[20]; // 是否已连接标志位
        for (int i = 0; i < 20; i++) {
            p_bConnect[i] = false;
        }
        for (int i = 0; i < 20; i++) {
            try {
                // 状态3表示已连接
                if (mGpService.getPrinterConnectStatus(i) == 3) {
                    p_bConnect[i] = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return p_bConnect;
    }

    /**
     * Non-null once connection() has bound the print service. onDestroy unbinds it only then.
     */
    private PrinterServiceConnection conn = null;

    /**
     * Keeps mGpService while the print service is bound, and sets it to null when the service
     * disconnects.
     */
    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
        }
    }

    private GpService mGpService = null;

    /**
     * Binds the print service, creating it if needed, and registers the receiver for its
     * connection-status broadcasts.
     */
    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent(this, GpPrintService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE); // bindService
        registerBroadcast();
    }
    /**
     * Set once the status receiver is registered, so onDestroy unregisters it only then.
     */
    boolean isRegist = false;
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect.status");
        registerReceiver(PrinterStatusBroadcastReceiver, filter);
        isRegist = true;
    }

    /**
     * Maps the print service's status to the page's codes: 2 becomes '1', 0 becomes '2' and 5
     * becomes '3'. Other values are ignored.
     */
    private BroadcastReceiver PrinterStatusBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.connect.status".equals(intent.getAction())) {
                int type = intent.getIntExtra(CONNECT_STATUS, 0);
                int id = intent.getIntExtra("printer.id", 0);
                Log.d(DEBUG_TAG, "connect status " + type);
                if (type == 2) {
                    mWebView.loadUrl("javascript:getDeviceStatus('1')");
                } else if (type == 0) {
                    mWebView.loadUrl("javascript:getDeviceStatus('2')");
                } else if (type == 5) {
                    mWebView.loadUrl("javascript:getDeviceStatus('3')");
                }

            }
        }

    };

    /**
     * 打印图片
     *
     * @param url
     */
    private void printerImageVN(String url) {
        // Images wider than 305 px are scaled to about 300 px wide, keeping the aspect ratio.
        // Printing happens only when app.isAidl() is true, followed by four blank lines.
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 300;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                // Repeats until the width is no more than 5 px over 300. A 1000×500 image gets
                // scale 0.3 and becomes 300×150 in one pass. The 5 px slack stops the loop when
                // rounding leaves a width such as 301.
                while (width - 5 > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if(app.isAidl()){
                    if(bitmap == null){
                        AidlUtil.getInstance().printBitmap(resource);
                    }else{
                        AidlUtil.getInstance().printBitmap(bitmap);
                    }
                    AidlUtil.getInstance().printLines(4);
                }
            }
        });

    }

    /**
     * Same scaling as printerImageVN. The result goes to the device service printer through
     * aidlUtils.
     */
    private void printerImageN910(String url) {
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 300;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width - 5 > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                aidlUtils.printerImg(bitmap == null ? resource : bitmap);
            }
        });
    }

    /**
     * Same scaling, then prints on the built-in printer centered, feeds six lines, cuts the paper,
     * and closes the printer in finally.
     */
    private void printerImage(String url) {
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 300;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width - 5 > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }

                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                EscposPrinter printer = null;
                try {
                    printer = new EscposPrinter();
                    printer.init();
                    printer.selectAlignment(EscposPrinter.ALIGNMENT.CENTER);
                    printer.printImage(bitmap == null ? resource : bitmap);
                    printer.feedLine(6);
                    printer.cutPaper();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (printer != null) {
                        printer.close();
                    }
                }
            }
        });

    }

    /**
     * Both overloads send raw bytes only when app.isAidl() is true, and do nothing otherwise.
     */
    private void sendData(byte[] data){
        if(app.isAidl()){
            AidlUtil.getInstance().sendRawData(data);
        }
    }
    private void sendData(byte[] data,int sizeType){
        if(app.isAidl()){
            AidlUtil.getInstance().sendRawData(data,sizeType);
        }
    }
    /**
     * 打印N910
     *
     * @param content
     * @param isPrintLine
     */
    private void printerN910(String content, boolean isPrintLine) {
        // Hands the text to the device service printer. A RemoteException is only logged.
        try {
            aidlUtils.printer(content,isPrintLine);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印6580
     * @param content
     * @param isPrintLine
     */
    private void printer6580(String content, boolean isPrintLine) {
        // Sends the text to the device service printer in the same way as printerN910.
        try {
            aidlUtils.printer(content,isPrintLine);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void printerBlue(String content, boolean isPrintLine) {
        // Builds an ESC command stream: reset, three blank lines, font A with no emphasis, left
        // aligned. Each "<br/>" segment becomes a GB2312 line, followed by three more blank lines,
        // and the bytes go out over the Bluetooth socket.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter(); // 初始化打印机
        esc.addPrintAndFeedLines((byte) 3);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF); // 字体设置
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT); // 居左
        String[] split = content.split("<br/>");
        for (String str : split) {
            esc.addText(str + "\n", "GB2312");
        }
        esc.addPrintAndFeedLines((byte) 3);

        Vector<Byte> datas = esc.getCommand();
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        send(bytes);
    }

    public void send(byte[] data) {
        // Writes on the calling thread and flushes. Not being connected and a write failure each
        // show a toast, and nothing is retried.
        if (isConnection) {
            System.out.println("开始打印！！");
            try {
                outputStream.write(data, 0, data.length);
                outputStream.flush();
            } catch (IOException e) {
                Toast.makeText(WebMainActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(WebMainActivity.this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打印二维码
     *
     * @param url
     */
    private void printerBlueQR(String url) {
        // Shrinks the image until it is at most 150 px wide, with no slack: 600 px gets scale 0.25
        // and stops at 150. It is printed as a raster image with width argument 384, followed by
        // blank lines, over the Bluetooth socket.
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 150;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                // 图片无需缩放时直接使用原图；原图归 Glide 缓存所有，不回收
                if (bitmap == null) {
                    bitmap = resource;
                }
                EscCommand escCommand = new EscCommand();
                escCommand.addInitializePrinter();
                escCommand.addRastBitImage(bitmap, 384, 0); // 打印图片

                escCommand.addText("\n", "GB2312");
                escCommand.addText("\n", "GB2312");
                escCommand.addText("\n", "GB2312");

                escCommand.addPrintAndFeedLines((byte) 3);
                Vector<Byte> datas = escCommand.getCommand();
                byte[] bytes = GpUtils.ByteTo_byte(datas);

                send(bytes);
            }
        });
    }

    /**
     * Send prebuilt test receipt to print
     */
    void sendReceipt() {
        // Sends the fixed sample receipt through the print service to mPrinterIndex as a Base64
        // string. The returned number indexes GpCom.ERROR_CODE, and anything but SUCCESS shows its
        // error text.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addPrintAndFeedLines((byte) 3);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("Sample\n");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF); // 取消倍高倍宽
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT); // 居左

        esc.addText("Print text\n"); // 打印文字
        esc.addText("Welcome to use SMARNET printer!\n"); // 打印文字
        esc.addText("佳博智匯票據打印機\n", "GB2312");

        esc.addPrintAndLineFeed();

        /*
         * 打印文字
         */
        esc.addText("智汇");
        //设置水平和垂直移动单位
        esc.addSetHorAndVerMotionUnits((byte) 7, (byte) 0);
        //水平定位到第6个点
        esc.addSetAbsolutePrintPosition((short) 6);
        esc.addText("网络");

        esc.addSetAbsolutePrintPosition((short) 10);
        esc.addText("设备");
        esc.addPrintAndLineFeed();

        /*
         * 打印图片
         */
        esc.addText("Print bitmap!\n"); // 打印文字
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.gprinter);
        esc.addRastBitImage(b, 384, 0); // 打印图片

        /*
         * 打印一维条码
         */
        esc.addText("Print code128\n"); // 打印文字
        esc.addSelectPrintingPositionForHRICharacters(EscCommand.HRI_POSITION.BELOW); //设置条码可识别字符位置在条码下方
        esc.addSetBarcodeHeight((byte) 60); //设置条码高度为60点
        esc.addSetBarcodeWidth((byte) 1); //设置条码单元宽度为1
        esc.addCODE128(esc.genCodeB("SMARNET")); // 打印Code128码
        esc.addPrintAndLineFeed();

        /*
         * QRCode命令打印
         */
        esc.addText("Print QRcode\n"); // 打印文字
        esc.addSelectErrorCorrectionLevelForQRCode((byte) 0x31); // 设置纠错等级
        esc.addSelectSizeOfModuleForQRCode((byte) 3);// 设置qrcode模块大小
        esc.addStoreQRCodeData("www.smarnet.cc"); // 设置qrcode内容
        esc.addPrintQRCode(); // 打印QRCode
        esc.addPrintAndLineFeed();

        /*
         * 打印文字
         */
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
        esc.addText("Completed!\r\n"); // 打印结束

        // 开钱箱
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);

        esc.addPrintAndFeedLines((byte) 8);

        Vector<Byte> datas = esc.getCommand(); // 发送数据
        byte[] bytes = GpUtils.ByteTo_byte(datas);
        String sss = Base64.encodeToString(bytes, Base64.DEFAULT);
        int rs;
        try {
            rs = mGpService.sendEscCommand(mPrinterIndex, sss);
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(getApplicationContext(), GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Shared state of one structured print job: the parsed items, how many image items need
     * loading, and how many have loaded so far. printerVN resets all three, and loadImage prints
     * the job when the counts match.
     */
    private List<PrinterModel> printerList = new ArrayList<>();
    private int imageCount = 0;
    private int imageLoaded = 0;

    private void printerVN(String content, boolean isPrintLine) {
        // Content that starts with "{" and mentions print_data is a structured job. Other content
        // is plain text with an optional size marker.
        if (content.startsWith("{") && content.contains("print_data")) {
            try {
                JSONObject object = new JSONObject(content);
                JSONArray array = object.optJSONArray("print_data");
                // An empty or missing print_data array prints nothing.
                if (array == null || array.length() == 0) {
                    return;
                }
                int length = array.length();
                printerList.clear();
                imageCount = 0;
                imageLoaded = 0;
                imageMap.clear();
                AidlUtil.getInstance().printLines(2);
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.optJSONObject(i);
                    PrinterModel printerModel = new PrinterModel();
                    printerModel.setSize(item.optString("size"));
                    printerModel.setAlign(item.optString("align"));
                    printerModel.setType(item.optString("type"));
                    printerModel.setText(item.optString("text"));
                    printerModel.setImage(item.optString("image"));
                    printerModel.setBold(item.optBoolean("bold"));

                    printerList.add(printerModel);

                    if (printerModel.getType().equals("image") && !TextUtils.isEmpty(printerModel.getImage())) {
                        imageCount++;
                    }
                }

                // With images present, printing waits for loadImage to fetch every image, so that
                // text and images come out in list order. Without images, every item is sent at
                // once.
                if (imageCount > 0) {
                    for (PrinterModel model1 : printerList) {
                        if (model1.getType().equals("image")) {
                            loadImage(model1.getImage());
                        }
                    }
                } else {
                    for (PrinterModel model : printerList) {
                        if (app.isAidl()) {
                            AidlUtil.getInstance().sendRawData(model);
                        }
                    }
                    AidlUtil.getInstance().printLines(4);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A leading medium or large marker sets sizeType 1 or 2 and is removed. Otherwise
            // sizeType is 0 and any small-size marker is removed wherever it appears.
            int sizeType = 0;
            if (content.startsWith("【中号字】")) {
                sizeType = 1;
                content = content.replaceAll("【中号字】", "");
            } else if (content.startsWith("【大号字】")) {
                sizeType = 2;
                content = content.replaceAll("【大号字】", "");
            } else {
                sizeType = 0;
                content = content.replaceAll("【小号字】", "");
            }
            try {
                if(app.isAidl()){
                    List<byte[]> list = getSamplePageVN(content, isPrintLine);
                    for (byte[] bytes : list) {
                        sendData(bytes,sizeType);
                    }
                    AidlUtil.getInstance().printLines(4);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loaded bitmaps keyed by URL, filled by loadImage for the current structured job.
     */
    private Map<String, Bitmap> imageMap = new HashMap<>();

    /**
     * 加载远程图片
     *
     * @param url
     */
    private void loadImage(final String url) {
        // Scales the same way as printerImageVN and stores the result under its URL. The load that
        // brings imageLoaded up to imageCount prints the whole list: text items as raw data, image
        // items with one line after each. Items whose bitmap is missing are skipped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 300;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width - 5 > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if (bitmap == null) {
                    imageMap.put(url, resource);
                } else {
                    imageMap.put(url, bitmap);
                }

                if (++imageLoaded == imageCount) {
                    for (PrinterModel model : printerList) {
                        if (app.isAidl()) {
                            if (model.getType().equals("text")) {
                                AidlUtil.getInstance().sendRawData(model);
                            } else {
                                Bitmap bitmap2 = imageMap.get(model.getImage());
                                if (bitmap2 != null) {
                                    AidlUtil.getInstance().printBitmapNoBr(bitmap2);
                                    AidlUtil.getInstance().printLines(1);
                                }
                            }
                        }
                    }
                    AidlUtil.getInstance().printLines(4);
                }
            }
        });

    }

    /**
     * 打印
     *
     * @param content     打印数据
     * @param isPrintLine 是否打印二维码
     */
    private void printer(String content, boolean isPrintLine) {
        // Sends the built page to the built-in printer chunk by chunk. A printer not ready before
        // or after writing shows an error dialog. Any other failure shows a toast, and the printer
        // is always closed.
        List<byte[]> list = getSamplePage(content, isPrintLine);
        Printer printer = null;
        try {
            printer = Printer.newInstance();
            if (!printer.ready()) {
                showMsg("错误", "打印机未准备就绪!", false);
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                printer.getOutputStream().write(list.get(i));
            }
            if (!printer.ready()) {
                showMsg("错误", "打印机未准备就绪!", false);
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "错误 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            if (printer != null) {
                printer.close();
            }
        }
    }

    /**
     * Turns "A<br/>B" into a reset command, "A" in GB2312, "\n", "B" and "\n".
     */
    public static List<byte[]> getSamplePageVN(String content, boolean isPrintLine) {
        String[] lines = content.split("<br/>");
        List<byte[]> list = new ArrayList<byte[]>();
        list.add(new byte[] { 0x1b, 0x40 });
        try {
            for (String str : lines) {
                list.add(str.getBytes("gb2312"));
                list.add("\n".getBytes());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Treats a package as installed when "/data/data/<package>" exists.
     */
    public static boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * Builds the same lines as getSamplePageVN. When a second image part follows, only two blank
     * lines are added. Otherwise six blank lines and a fixed trailing command are added.
     */
    public static List<byte[]> getSamplePage(String content, boolean isPrintLine) {
        String[] lines = content.split("<br/>");
        List<byte[]> list = new ArrayList<byte[]>();
        list.add(new byte[] { 0x1b, 0x40 });
        try {
            for (String str : lines) {
                list.add(str.getBytes("gb2312"));
                list.add("\n".getBytes());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (isPrintLine) {
            list.add("\n\n".getBytes());
        } else {
            list.add("\n\n\n\n\n\n".getBytes());
            list.add(new byte[] { 0x1d, 0x56, 0x00 });
        }
        return list;

    }

    /**
     * Empty content clears the display. Otherwise the display is cleared and the first four
     * "<br/>" segments are written to rows 0 to 3 from the first column. The display is closed in
     * finally.
     */
    private void showCustomerContent(String content) {
        CustomerDisplay display = null;
        if (TextUtils.isEmpty(content)) {
            try {
                display = CustomerDisplay.newInstance();
                display.clear();
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (display != null) {
                    display.close();
                }
            }
            return;
        }

        String[] lines = content.split("<br/>");
        int len = lines.length;
        try {
            display = CustomerDisplay.newInstance();
            display.clear();
            for (int i = 0; i < 4; i++) {
                display.setCursorPos(i, 0);
                display.write(lines[i]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (display != null) {
                display.close();
            }
        }
    }

    /**
     * Shrinks the image to at most 150 px wide, packs it into the 320×240 one-bit buffer, and
     * sends that to the customer display.
     */
    public void displayImage(String url) {
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                double newSize = 150;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                // 图片无需缩放时直接使用原图；原图归 Glide 缓存所有，不回收
                if (bitmap == null) {
                    bitmap = resource;
                }
                byte[] bytes = bitmapToBytes(bitmap);

                try {
                    CustomerDisplay.newInstance().displayImage(bytes);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 将图片居中绘制到320x240的单色点阵数据中
    private byte[] bitmapToBytes(Bitmap bitmap) {
        // Each row takes 40 bytes, most significant bit first, 9600 bytes in all. Only pixels
        // exactly opaque black are set. A 150×100 image is drawn at left 85, top 70. Pixel (10, 2)
        // sets bit 0x20 of byte 2*40+1 = 81.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int desWidth = 320;
        int desHeight = 240;
        int left = (desWidth - width) / 2;
        int top = (desHeight - height) / 2;
        int right = left + width;
        int bottom = top + height;

        Bitmap desBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(desBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(left, top, right, bottom), paint);

        byte[] bytes = new byte[desWidth * desHeight / 8];
        for (int y = 0; y < desHeight; y++) {
            for (int x = 0; x < desWidth; x++) {
                int color = desBitmap.getPixel(x, y);
                if (color == 0xFF000000) {
                    int m = 0x80 >> (x % 8);
                    int i = y * (desWidth / 8) + x / 8;
                    bytes[i] = (byte) (bytes[i] | m);
                }
            }
        }

        return bytes;
    }

    /**
     * Read when the dialog's button is pressed, so the most recent showMsg call decides whether OK
     * finishes the activity.
     */
    private boolean mTerminated = false;

    /**
     * Shows a dialog with one OK button. When isTerminated is true, pressing OK finishes the
     * activity.
     */
    private void showMsg(String title, String msg, boolean isTerminated) {
        mTerminated = isTerminated;
        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTerminated) {
                    finish();
                }
            }
        };
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", listener).show();
    }

    /**
     * Bound only for the model GETPRINTER binds. On connect it wraps the binder in AidlUtils, gets
     * the printer and checks its state, where any value other than 0 shows a failure toast.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "bind device service");
            aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
            aidlUtils = new AidlUtils(aidlDeviceService);
            try {
                // 得到打印机对象
                aidlUtils.getPrinter();
                int state = aidlUtils.getPrinterState();
                if (state != 0) {
                    Toast("初始化打印机失败！");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "unbind device service");
            aidlDeviceService = null;
        }
    };
    /**
     * Device-service binder, set on connect and cleared on disconnect.
     */
    private AidlDeviceService aidlDeviceService = null;


    /**
     * Set the first time the device service connects. onDestroy unbinds serviceConnection only
     * when this is non-null.
     */
    private AidlUtils aidlUtils;
    /**
     * Shows the text on the LCD through AidlUtil.
     */
    private void showKShowText(String content){
        AidlUtil.getInstance().printLCDText(content);
    }

    /**
     * Same scaling loop as printerImageVN but with a 140 px target. The bitmap is drawn on the LCD
     * only when app.isAidl() is true.
     */
    private void showKShowImg(String url){
        Glide.with(WebMainActivity.this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int newSize = 140;
                int width = resource.getWidth();
                int height = resource.getHeight();
                Bitmap bitmap = null;
                while (width - 5 > newSize) {
                    float scale = Utils.divide(newSize, width);
                    Matrix matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    if (bitmap != null) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    } else {
                        bitmap = Bitmap.createBitmap(resource, 0, 0, width, height, matrix, true);
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if(app.isAidl()){
                    if(bitmap == null){
                        AidlUtil.getInstance().printLCDBitmap(resource);
                    }else{
                        AidlUtil.getInstance().printLCDBitmap(bitmap);
                    }
                }
            }
        });
    }

    /**
     * Pending print jobs in arrival order, with no size limit. printer_work adds to it and message
     * 200 takes from it.
     */
    private Queue<Message> queue = new LinkedList<Message>();

}
