/*
 * Runs the main staff screen: it reports push tokens, sets up the device's printer and builds the
 * home menu from presenter callbacks defined by MainContract.View. A broadcast receiver drives the
 * recurring work triggered from outside: print polling, new-order checks, login checks, Bluetooth
 * state and update downloads. Print jobs come in through startPrint and go into a queue. A Handler
 * drains that queue one job at a time and sends each job either to a built-in printer through the
 * AIDL helpers or as ESC commands over an RFCOMM socket to a Bluetooth printer. The flags
 * mIsPhone, mAddPrint and isConnection, the remembered MAC in mMacString and the "users"
 * preferences are shared by all of these paths. mSpUser is lateinit, so any code that reads it
 * must run after initData.
 */
package com.alleFen.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.gprinter.command.EscCommand
import com.gprinter.command.GpUtils
import com.alleFen.base.BaseActivity
import com.alleFen.mvp.contract.MainContract
import com.alleFen.mvp.model.bean.AppData
import com.alleFen.mvp.model.bean.BlueTooth
import com.alleFen.mvp.model.bean.CheckLoginBean
import com.alleFen.mvp.model.bean.HomeBean
import com.alleFen.mvp.model.bean.Memu
import com.alleFen.mvp.model.bean.OrderNotice
import com.alleFen.mvp.model.bean.PrintBean
import com.alleFen.mvp.model.bean.ScanBean
import com.alleFen.mvp.model.bean.TopMemu
import com.alleFen.mvp.presenter.MainPresenter
import com.alleFen.service.PollingService
import com.alleFen.ui.adapter.MenuAdapter
import com.alleFen.ui.adapter.TopMenuAdapter
import com.alleFen.utils.MiniAppHelper
import com.alleFen.utils.PrintUtils
import com.alleFen.utils.ToastUtils
import com.alleFen.utils.UpdateAPPUtils
import com.alleFen.utils.UrlUtils
import com.alleFen.utils.VoiceUtils
import com.alleFen.view.InteractiveDialog
import com.alleFen.view.dialog.PermissionDialog
import com.alleFen.view.dialog.UpdateDialog
import com.alleFen.view.popview.LogoutPopup
import com.alleFen.view.popview.NewOrderPopup
import com.alleFen.view.popview.PrintParamPopup
import com.alleFen.view.popview.SelectBlueToothPopup
import com.alleFen.view.popview.UpdatePasswordPopUp
import com.nld.cloudpos.aidl.AidlDeviceService
import com.zentetor.common.utils.InputMethodUtils
import com.garretor.shopassistant.center.AppManager
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R
import com.garretor.shopassistant.center.activity.LauncherActivity
import com.garretor.shopassistant.center.activity.OpenErWeiMaActivity
import com.garretor.shopassistant.center.activity.PermissionUtility
import com.garretor.shopassistant.center.activity.SonWebViewActivityA
import com.garretor.shopassistant.center.activity.WebMainActivity
import com.garretor.shopassistant.center.dialog.OnDialogClickListener
import com.garretor.shopassistant.center.model.PrinterModel
import com.garretor.shopassistant.center.service.UpdateIntentService
import com.garretor.shopassistant.center.util.AidlUtil
import com.garretor.shopassistant.center.util.AidlUtils
import com.garretor.shopassistant.center.util.Utils

import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the presenter's view, so server results come back here through getHomeDataSuccess,
 * setBlueToothList, startPrint, setOrderNotice, checkSuccess and the print-registration callbacks.
 */
class MainActivity : BaseActivity(), MainContract.View {

    /**
     * Created on first use. It is attached in initView and detached in onDestroy, so callbacks
     * arrive only while this screen is alive.
     */
    private val mPresenter by lazy { MainPresenter() }
    /**
     * Holds the "users" preferences: per-business new_order_ badge counts, mkey for print polling,
     * the Bluetooth printer parameters, is_notice and the staff ticket. All of it is wiped in
     * logoutApp.
     */
    private lateinit var mSpUser: SPUtils
    private lateinit var mPasswordPopupView: UpdatePasswordPopUp
    /**
     * Holds only the first home response. Later refreshes leave it unchanged, so the forced
     * password prompt in getHomeDataSuccess can appear at most once per activity instance.
     */
    var mHomeBean: HomeBean? = null
    private var mLogoutPopup: LogoutPopup? = null
    private var mNewOrderPopup: NewOrderPopup? = null

    /**
     * The adapters are built over these same list objects, so the lists are cleared and refilled
     * in place, never reassigned, and each refill is followed by notifyDataSetChanged.
     */
    private var mTopMenuList: ArrayList<TopMemu> = ArrayList()
    private var mTopAdapter = TopMenuAdapter(R.layout.item_top_menu, mTopMenuList)
    private var mMenuList: ArrayList<Memu> = ArrayList()
    private var mAdapter = MenuAdapter(R.layout.item_main_menu, mMenuList)

    /**
     * Holds the Bluetooth printers the server returned. Its size decides whether defaultMenu adds
     * the connect_bluetooth entry, which needs more than one printer.
     */
    private var mBluetoothList: ArrayList<BlueTooth> = ArrayList()
    private lateinit var mBluetoothPopupView: SelectBlueToothPopup
    /**
     * Holds the time of the previous back press, used by onKeyDown's double-press exit.
     */
    private var mFirstTime: Long = 0
    override fun getTitleContent(): String? {
        return ""
    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult matches on it to
     * decide whether to open the scanner.
     */
    protected val REQUEST_CODE_ASK_OPENCAMERA = 979

    /**
     * The receiver is registered here and unregistered in onDestroy. The polling service started
     * below is stopped only in logoutApp, so it keeps sending broadcasts for as long as the user
     * stays logged in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBroadcastReceiver()
        mPasswordPopupView = UpdatePasswordPopUp(this)
        val mIntent = Intent(this, PollingService::class.java)
        //启动轮询服务
        startService(mIntent)
    }

    override fun initData() {
        mSpUser = SPUtils.getInstance("users")
        mLogoutPopup = LogoutPopup(this)
    }

    /**
     * True when no print code is stored, meaning jobs go to a Bluetooth printer. False when a
     * device print code was registered. It changes which condition gates print polling and whether
     * defaultMenu offers print_param.
     */
    private var mIsPhone = true
    override fun initView() {

        mPresenter.attachView(this)
        rv_top_menu.adapter = mTopAdapter
        rv_menu.adapter = mAdapter

        // Top-menu items carry no app data, so an "app" or "miniapp" url_type reached from here
        // gets null.
        mTopAdapter.setOnItemClickListener { adapter, view, position ->
            menuClickListener(mTopMenuList[position].url, mTopMenuList[position].url_type, null)
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            mMenuList[position].count = 0
            // Clears the badge both in memory and under the preference key that getHomeDataSuccess
            // and setOrderNotice read, so it stays cleared after the menu is rebuilt.
            mSpUser.put("new_order_" + mMenuList[position].business_type, 0)
            mAdapter.notifyDataSetChanged()
            menuClickListener(mMenuList[position].url, mMenuList[position].url_type, mMenuList[position].app_data)
        }
        if (DYApp.sIsNeedUpdateVersion) {
            updateVersion()
        }
        setTexts()
        tv_to_setting.setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }
        tv_to_update.setOnClickListener {
            updateVersion()
        }
        ll_bluetooth_exception.setOnClickListener {
            rl_bluetooth_exception.visibility = View.GONE
        }
        rl_setting_exception.setOnClickListener {
            showPermissionDialog()
        }
    }

    private fun setTexts() {
        tv_accept_exception.text = DYApp.getForeign("请注意，您当前为休息中")
        tv_to_setting.text = DYApp.getForeign("去设置")
        tv_update_exception.text = DYApp.getForeign("请注意，您当前有新的版本可升级")
        tv_to_update.text = DYApp.getForeign("去升级")
        tv_bluetooth_exception.text = DYApp.getForeign("当前有蓝牙打印机已断开，请先确认以免耽误正常打印")
    }

    /**
     * Token upload is split in two. When both push identifiers are known they are posted now and
     * mNeedPostToken is cleared. Otherwise only the brand is posted and the flag stays set, so a
     * later com.check.status broadcast can resend once a token exists.
     */
    override fun start() {
        //更新token
        if (!TextUtils.isEmpty(DYApp.device_token) && !TextUtils.isEmpty(DYApp.registrationId)) {
            mPresenter.updateLoginInfo(DYApp.sPhoneBrand, DYApp.device_token, DYApp.registrationId)
            mNeedPostToken = false
        } else {
            mPresenter.updateLoginInfo(DYApp.sPhoneBrand, null, null)
            mNeedPostToken = true
        }

        //获取打印code
        val mPrintCode = PrintUtils.getPrintCode()
        // An empty print code means phone mode: the Bluetooth printer list is requested, and
        // setBlueToothList then connects. A non-empty code registers this device as a printer with
        // the server, keyed by the device UUID.
        if (TextUtils.isEmpty(mPrintCode)) {
            mPresenter.getBluetoothPrintList()
            mIsPhone = true
        } else if (mPrintCode != null) {
            when (mPrintCode) {
                nldCode -> {
                    val intent = Intent("nld_cloudpos_device_service")
                    // The package is taken from whichever installed service answers the action. If
                    // none resolves, setPackage receives null and the intent stays implicit.
                    intent.setPackage(packageManager.resolveService(intent, 0)?.serviceInfo?.packageName)
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                }
            }
            // Re-arms the one-time toast shown on the first print poll after a new registration.
            mShowPrintToast = true
            mPresenter.addPrint(mPrintCode, DYApp.deviceUuid)
            // In device mode, mkey is the device UUID. In phone mode, saveBluetoothParam
            // overwrites it with the selected printer's key. com.print.start polls with whichever
            // value is stored.
            mSpUser.put("mkey", DYApp.deviceUuid)
            mIsPhone = false
        }
        mPresenter.getHomeData()
    }

    private var mShowPrintToast = true
    /**
     * Rebuilds the header and both menus on each home response. Without a top menu the header
     * shows a back icon, a solid title colour and a greeting, and "scan" is put in front. Example:
     * three server entries, no top menu, not phone mode, two printers gives scan, the three
     * entries, setting, print_param, connect_bluetooth. An empty memu_list leaves the grid empty,
     * defaults included.
     */
    @SuppressLint("SetTextI18n")
    override fun getHomeDataSuccess(homeBean: HomeBean) {
        tv_staff.text = homeBean.store_name + "—" + homeBean.staff_name

        if (null == homeBean.top_memu_list || homeBean.top_memu_list.isEmpty()) {
            rv_top_menu.visibility = View.GONE
            iv_back.visibility = View.VISIBLE
            ll_top_menu.setBackgroundColor(Color.TRANSPARENT)
            tv_title.setBackgroundColor(Color.parseColor("#00C36E"))
            tv_welcome.text = DYApp.getForeign(homeBean.staff_name + ",您好！")
        } else {
            rv_top_menu.visibility = View.VISIBLE
            ll_top_menu.visibility = View.VISIBLE
            iv_back.visibility = View.GONE
            mTopMenuList.clear()
            ll_top_menu.background = resources.getDrawable(R.mipmap.bg_main_title)
            tv_title.setBackgroundColor(Color.TRANSPARENT)
            mTopMenuList.addAll(homeBean.top_memu_list)
            mTopAdapter.notifyDataSetChanged()
        }

        mMenuList.clear()
        if (null != homeBean.memu_list && homeBean.memu_list.isNotEmpty()) {
            if (null == homeBean.top_memu_list || homeBean.top_memu_list.isEmpty()) {
                mMenuList.addAll(defaultMenu(false))
                mMenuList.addAll(homeBean.memu_list)
            } else {
                mMenuList.addAll(homeBean.memu_list)
            }
            mMenuList.addAll(defaultMenu(true))

            // The server objects are the same instances just added to mMenuList, so setting count
            // here updates the badges drawn by the notify below. A stored value of -1 is treated
            // as no count.
            for (memu in homeBean.memu_list) {
                var count = mSpUser.getInt("new_order_${memu.business_type}")
                if (count == -1) {
                    count = 0
                }
                memu.count = count
            }
        }

        mAdapter.notifyDataSetChanged()

        if(mHomeBean == null){
            mHomeBean = homeBean

            if (homeBean.update_password) {
                if (!mPasswordPopupView.isShowing) {
                    // The confirm listener is set right after showing. The popup is dismissed only
                    // in updatePasswordSuccess, so a failed edit leaves it on screen.
                    mPasswordPopupView.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

                    mPasswordPopupView.setOnClickListener(object : UpdatePasswordPopUp.OnClickListener {
                        override fun confirm(password: String) {
                            InputMethodUtils.showOrHide()
                            mPresenter.editPassword(password, "")
                        }

                    })
                }
            }
        }



    }

    /**
     * Builds the local entries. The keys setting, print_param, connect_bluetooth and scan match
     * the branches of menuClickListener. print_param appears only when not in phone mode, and
     * connect_bluetooth only when more than one printer is known.
     */
    private fun defaultMenu(hasTopMenu: Boolean): List<Memu> {
        val memuList = ArrayList<Memu>()
        if (hasTopMenu) {
            memuList.add(Memu(null, "", "setting", "local", "设置", true, "", "setting",0))
            if (!mIsPhone) memuList.add(Memu(null, "", "print_param", "local", "打印参数", true, "", "print_param",0))
            if (mBluetoothList.size > 1) {
                memuList.add(Memu(null, "", "connect_bluetooth", "local", "连接蓝牙打印", true, "", "connect_bluetooth",0))
            }
        } else {
            memuList.add(Memu(null, "", "scan", "local", "扫一扫", true, "", "scan",0))
        }

        return memuList
    }

    /**
     * Runs again every time the screen returns, so volume, notification permission, the rest
     * notice (is_notice == 1) and the pending-update flag are rechecked after visits to settings.
     */
    override fun onResume() {
        super.onResume()
        checkException()
        if (mSpUser.getInt("is_notice") == 1) {
            rl_accept_exception.visibility = View.VISIBLE
        } else {
            rl_accept_exception.visibility = View.GONE
        }
        if (DYApp.sIsNeedUpdateVersion) {
            rl_update_exception.visibility = View.VISIBLE
        } else
            rl_update_exception.visibility = View.GONE
    }

    /**
     * Shows the settings banner and the permission dialog when the volume is too low or
     * notifications are off. Otherwise it hides both. The volume-change broadcast also calls it,
     * so raising the volume dismisses the dialog.
     */
    private fun checkException() {
        if (!VoiceUtils.isSoundLoudEnough(this) || !PermissionUtility.isNotificationPermissionOpen(this)) {
            rl_setting_exception.visibility = View.VISIBLE
            showPermissionDialog()
        } else {
            rl_setting_exception.visibility = View.GONE
            if (mPermissionDialog != null) {
                if (mPermissionDialog!!.isShowing) {
                    mPermissionDialog!!.dismiss()
                }
            }
        }
    }

    private var mPermissionDialog: PermissionDialog? = null
    /**
     * Keeps a single dialog instance. init() runs whether or not it is already showing, so its
     * contents reflect the current state on each check.
     */
    private fun showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = PermissionDialog(this)
        }
        mPermissionDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!mPermissionDialog!!.isShowing) {
            mPermissionDialog!!.init()
            mPermissionDialog!!.show()
        } else {
            mPermissionDialog!!.init()
        }
    }

    /**
     * Routes a menu, scan or order-popup action by url_type. An empty type shows a toast, and a
     * type with no branch does nothing. For "url", paths under the staff package prefix are
     * rewritten through UrlUtils before the web view opens.
     */
    private fun menuClickListener(url: String, url_type: String, app_data: AppData?) {
        if (!TextUtils.isEmpty(url_type)) {
            when (url_type) {
                "url" -> {
                    var mainUrl = url
                    if (mainUrl.contains("/packapp/storestaff/")) {
                        mainUrl = UrlUtils.getCacheWebViewUrl(this, mainUrl).toString()
                    }
                    val intent = Intent(this, SonWebViewActivityA::class.java)
                    intent.putExtra("url", mainUrl)
                    startActivity(intent)
                }
                "scan" -> {
                    if (ActivityCompat.checkSelfPermission(this,
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_ASK_OPENCAMERA)
                    } else {
                        openCamera()
                    }
                }
                "app" -> {
                    val intent = Intent()
                    // An "app" entry must carry app_data. The target class is the package name
                    // plus ".activity.LauncherActivity", so for app_name "a.b" the class is
                    // "a.b.activity.LauncherActivity".
                    intent.setClassName(app_data!!.app_name, app_data.app_name + ".activity.LauncherActivity")
                    // A non-empty query result means the target app is installed, so it is
                    // launched with the ticket. Otherwise the dialog offers a download through
                    // UpdateIntentService. It uses the entry's own address, or a fixed default
                    // when that is empty, and the progress dialog is then updated by the
                    // com.update broadcasts.
                    if (packageManager.queryIntentActivities(intent, 0).size > 0) {

                        intent.putExtra("ticket", app_data.ticket)
                        startActivity(intent)
                    } else {
                        val dialog = InteractiveDialog(this, InteractiveDialog.TYPE.solid)
                        dialog.setSummary(DYApp.getForeign("未找到商家中心程序！是否需要下载?"))
                        dialog.setTitle(DYApp.getForeign("提示"))
                        dialog.show()
                        dialog.setOnDialogClickListener(object : OnDialogClickListener {
                            override fun onOk() {
                                if (!TextUtils.isEmpty(app_data.app_download_url)){
                                    val updateIntent = Intent(this@MainActivity, UpdateIntentService::class.java)
                                    updateIntent.putExtra("name", resources.getString(R.string.app_name))
                                    updateIntent.putExtra("loadUrl", app_data.app_download_url)
                                    startService(updateIntent)
                                    if (mProgressDialog == null) {
                                        mProgressDialog = InteractiveDialog(this@MainActivity, InteractiveDialog.TYPE.PROGRESS)
                                    }
                                    if (!mProgressDialog!!.isShowing)
                                        mProgressDialog!!.show()
                                }else{
                                    //走默认下载
                                    val updateIntent = Intent(this@MainActivity, UpdateIntentService::class.java)
                                    updateIntent.putExtra("name", resources.getString(R.string.app_name))
                                    updateIntent.putExtra("loadUrl", "http://apps.example/download/lifepass_4.5.0_450.apk")
                                    startService(updateIntent)
                                    if (mProgressDialog == null) {
                                        mProgressDialog = InteractiveDialog(this@MainActivity, InteractiveDialog.TYPE.PROGRESS)
                                    }
                                    if (!mProgressDialog!!.isShowing)
                                        mProgressDialog!!.show()
                                }
                            }

                            override fun onCancel() {
                                dialog.dismiss()

                            }

                        })
                    }
                }

                "miniapp" -> {
                    if (app_data != null) {
                        MiniAppHelper.openUniApp(this, app_data.appid, app_data.path, app_data.arguments)
                    }
                }
                "connect_bluetooth" -> {
                    if (mBluetoothPopupView == null)
                        mBluetoothPopupView = SelectBlueToothPopup(this, mBluetoothList)
                    mBluetoothPopupView.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
                "print_param" -> {
                    // Builds a new popup on each tap, so any printer parameter it shows is read
                    // again every time it opens.
                    PrintParamPopup(this).showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
                "setting" -> {
                    startActivity(Intent(this, SettingActivity::class.java))
                }
            }
        } else {
            com.blankj.utilcode.util.ToastUtils.showLong("后台返回url_type为空！")
        }
    }

    /**
     * Request code 100 is handled in onActivityResult, which reads the scanned text from the "str"
     * extra and sends it to the presenter.
     */
    private fun openCamera() {
        val intent = Intent(this, OpenErWeiMaActivity::class.java)
        startActivityForResult(intent, 100)
    }

    /**
     * Only the first result is checked, because the camera is the only permission requested with
     * this code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_ASK_OPENCAMERA) {
            //2、接下来检查是否通过权限
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //表示已允许
                openCamera()
            } else {
                //表示没有允许
                Toast.makeText(this, "CAMERA Denied", Toast.LENGTH_SHORT).show()
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * setup Broadcast Receiver
     */
    private fun registerBroadcastReceiver() {
        // Combines custom actions sent by the app's services with system Bluetooth and volume
        // actions, all handled by one receiver.
        val filter = IntentFilter()
        filter.addAction("com.update.huidiao")
        filter.addAction("com.update.failed")
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction("com.print.start")
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        filter.addAction("com.action.connect")
        filter.addAction("com.action.newOrder")
        filter.addAction("com.check.status")
        registerReceiver(mBroadcastReceiver, filter)
    }

    private var mProgressDialog: InteractiveDialog? = null
    /**
     * A dynamically registered receiver runs on the main thread, so its branches can touch views
     * directly.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (TextUtils.isEmpty(action)) {
                return
            }
            when (action) {
            //下载APK回调
                "com.update.huidiao" -> {
                    // Passes download progress to UpdateAPPUtils along with the progress dialog
                    // opened when the download started.
                    UpdateAPPUtils.updateAPP(intent, context, mProgressDialog)
                }
                "com.update.failed" -> {
                    // Requires that a download was started here first, since that is the only
                    // place mProgressDialog is created.
                    mProgressDialog!!.showOkBtn()
                    mProgressDialog!!.setOkTitle(DYApp.getForeign("重新下载"))
                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // Only STATE_OFF and STATE_TURNING_OFF are acted on. Turning Bluetooth on does
                    // not reconnect by itself; that takes com.action.connect or a menu choice.
                    val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                    when (blueState) {
                        BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                            isConnection = false
                            rl_bluetooth_exception.visibility = View.VISIBLE
                        }
                    }

                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // Clearing isConnection makes send refuse data and stops Bluetooth print
                    // polling. The banner stays until connect posts BLUETOOTH_CONNECT_SUCCESS.
                    isConnection = false
                    rl_bluetooth_exception.visibility = View.VISIBLE
                }
                "com.print.start" -> {
                    // Each tick from the polling service asks for pending jobs with the stored
                    // mkey. Phone mode polls only while the socket is connected. Device mode polls
                    // only after addPrintSuccess. The toast appears once per re-arm of
                    // mShowPrintToast.
                    if (mIsPhone) {
                        if (isConnection) {
                            if (mShowPrintToast) {
                                ToastUtils.showLong("打印模块开始每3秒自动请求打印")
                                mShowPrintToast = false
                            }
                            mPresenter.ownPrintWork( mSpUser.getString("mkey"))
                        }
                    } else {
                        if (mAddPrint) {
                            if (mShowPrintToast) {
                                ToastUtils.showLong("打印模块开始每3秒自动请求打印")
                                mShowPrintToast = false
                            }
                            mPresenter.ownPrintWork( mSpUser.getString("mkey"))
                        }
                    }
                }
                "android.media.VOLUME_CHANGED_ACTION" -> {
                    checkException()
                }
                "com.action.connect" -> {
                    // Reconnects to the last MAC chosen in setBlueToothList, if any.
                    if (!TextUtils.isEmpty(this@MainActivity.mMacString)) {
                        connectDevice(this@MainActivity.mMacString)
                    }
                }
                "com.action.newOrder" -> {
                    mPresenter.orderNotice()
                }
                "com.check.status" -> {
                    if (mNeedPostToken) {
                        // Unlike start, which needs both identifiers, this retry sends as soon as
                        // either one exists, and then clears the flag so it is not sent again.
                        if (!TextUtils.isEmpty(DYApp.device_token) || !TextUtils.isEmpty(DYApp.registrationId)) {
                            //可以上传给后台了
                            mPresenter.updateLoginInfo(DYApp.sPhoneBrand, DYApp.device_token, DYApp.registrationId)
                            mNeedPostToken = false
                        }
                    }
                    Log.i("test......", "brand = ${DYApp.sPhoneBrand}")
                    // Every status tick also checks the login. checkSuccess handles the reply.
                    mPresenter.checkLogin()
                }
            }
        }
    }

    override fun scanSuccess(t: ScanBean) {
        // The scan result's operate_type is used as the url_type, so a scanned code can trigger
        // any menu action.
        menuClickListener(t.url, t.operate_type, t.app_data)
    }

    /**
     * Acts only when status is "1". "logout" shows the logout popup, "update" shows the update
     * banner, and "must_update" sets the forced flag before opening the update dialog. The logout
     * listener is set again on every matching reply.
     */
    override fun checkSuccess(check: CheckLoginBean) {
        if (check.status == "1") {
            if (check.operate_type == "logout") {
                if (!mLogoutPopup!!.isShowing) {
                    mLogoutPopup!!.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
                mLogoutPopup!!.setLogoutListener(object : LogoutPopup.OnLogoutListener {
                    override fun logout() {
                        logoutApp()
                    }

                })
            }
            if (check.operate_type == "update"){
                rl_update_exception.visibility = View.VISIBLE
            }
            if (check.operate_type == "must_update"){
                DYApp.isMustUpdateApp = true
                updateVersion()
            }
        }
    }

    /**
     * Stops sound and polling before clearing preferences, so no later tick reads a cleared mkey
     * or ticket. It then finishes every activity and starts the launcher from this context.
     */
    override fun logoutApp() {
        VoiceUtils.closeMP3(this)
        val mIntent = Intent(this, PollingService::class.java)
        //停止轮询服务
        stopService(mIntent)
        mSpUser.clear()
        finish()
        DYApp.ticket = ""
        AppManager.getAppManager().finishAllActivity()
        startActivity(Intent(this, LauncherActivity::class.java))

    }

    override fun updateStaff(staffTicket: String) {
        // Stored in preferences and in DYApp, so both the current session and the next launch use
        // the new ticket.
        mSpUser.put("ticket", staffTicket)
        DYApp.ticket = staffTicket
    }

    override fun updatePasswordSuccess() {
        mPasswordPopupView.dismiss()
    }

    /**
     * Asks for the home data again so defaultMenu sees the new printer count. With several
     * printers the user chooses one; with exactly one it is used directly. Either way its
     * parameters are saved, and a connection is attempted only when it has a Bluetooth code.
     */
    override fun setBlueToothList(list: List<BlueTooth>) {
        mBluetoothList.clear()
        mBluetoothList.addAll(list)
        mPresenter.getHomeData()
        if (list.isNotEmpty()) {
            if (list.size > 1) {
                //多个蓝牙打印机让选择
                mBluetoothPopupView = SelectBlueToothPopup(this, list)
                mBluetoothPopupView.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                mBluetoothPopupView.setOnSelectListener(object : SelectBlueToothPopup.OnSelectListener {
                    override fun select(index: Int) {
                        saveBluetoothParam(list[index])
                        //打开蓝牙进行连接添加
                        if (!TextUtils.isEmpty(list[index].print_bluetooth_code)) {
                            mMacString = list[index].print_bluetooth_code
                            openBlueConnect()
                        }
                    }

                })
            } else if (list.size == 1) {
                //只有一个则直接连接
                saveBluetoothParam(list[0])
                if (!TextUtils.isEmpty(list[0].print_bluetooth_code)) {
                    mMacString = list[0].print_bluetooth_code
                    openBlueConnect()
                }
            }
        } else {
            val noFindBlueTooth = DYApp.getForeign("未找到蓝牙设备")
            ToastUtils.showLong(noFindBlueTooth)
        }
    }

    /**
     * With no adapter it only shows a toast. With Bluetooth off it asks the user to enable it, and
     * the REQUEST_ENABLE_BT branch of onActivityResult connects afterwards. Otherwise it connects
     * now.
     */
    private fun openBlueConnect() {
        val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (mBluetoothAdapter == null) {
            ToastUtils.showLong("Bluetooth is not supported by the device")
        } else if (!mBluetoothAdapter.isEnabled) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            connectDevice(mMacString)
        }
    }

    /**
     * Written by connect's worker thread and by the receiver. Read by send, by the print-poll gate
     * and by connect to skip a second attempt.
     */
    private var isConnection = false//蓝牙是否连接上
    private val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter() //得到本地唯一的蓝牙适配器
    private val uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")    //这里与传统的单片机进行蓝牙通信的时候需要固定用这个UUID
    private var bluetoothSocket: BluetoothSocket? = null   //创建蓝牙消息传递的载体    传递字节流用outputSteam    传递字符串用Writer
    /**
     * Set by every connectDevice call. printWork falls back to Bluetooth output only when this is
     * true and no built-in printer model matched.
     */
    var isBlueDevicePrinter = false //判断连接的蓝牙打印机 是否是一个可以打印的蓝牙打印机
    private var outputStream: OutputStream? = null  //创建从这个消息通道中输出信息的数据流
    private var mMacString = ""
    private var mDevice: BluetoothDevice? = null
    /**
     * Remembers the MAC for later reconnects. getRemoteDevice rejects a malformed address, which
     * is caught here and returns without any message. When the adapter is off it is switched on
     * with enable() before the connect attempt.
     */
    fun connectDevice(mac: String) {
        this.mMacString = mac
        this.isBlueDevicePrinter = true

        if (!isConnection && !TextUtils.isEmpty(mac)) {
            ToastUtils.showLong("蓝牙打印机正在连接\n$mac")
        }
        try {
            mDevice = mBluetoothAdapter.getRemoteDevice(mac)

        } catch (e: Throwable) {
            e.printStackTrace()
            return
        }

        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled) {
            mBluetoothAdapter.enable() //打开蓝牙
            connect()
            return
        }
        connect()

    }


    /**
     * Opens the socket on a new thread because connect() blocks. It does nothing when already
     * connected. Success stores the output stream and posts BLUETOOTH_CONNECT_SUCCESS; failure
     * closes the socket and posts BLUETOOTH_CONNECT_FAILED. The handler hides or shows the banner
     * on the main thread.
     */
    fun connect() {

        val thread = Thread(Runnable {
            if (!isConnection) {
                try {

                    bluetoothSocket = mDevice?.createRfcommSocketToServiceRecord(uuid)
                    bluetoothSocket?.connect()
                    outputStream = bluetoothSocket!!.outputStream   //输出流用于传出消息
                    isConnection = true

                    sendMessage(BLUETOOTH_CONNECT_SUCCESS)


                    if (mBluetoothAdapter.isDiscovering) {  //如果本地蓝牙适配器已经启动了搜索功能的话
                        mBluetoothAdapter.isDiscovering
                    }
                } catch (e: Exception) {
                    try {  //尝试关闭套接字
                        bluetoothSocket?.close()    //关闭了的话
                        isConnection = false      //标志位设置为FALSE
                        sendMessage(BLUETOOTH_CONNECT_FAILED)
                        ToastUtils.showLong("蓝牙打印机未连接成功")
                        return@Runnable
                    } catch (e1: IOException) {  //捕捉关闭失败的异常
                        e1.printStackTrace()
                        isConnection = false      //标志位设置为FALSE
                        return@Runnable
                    }

                }   //连接失败则执行

                if (isConnection) {
                    ToastUtils.showLong("蓝牙打印机连接成功")
                } else {
                    ToastUtils.showLong("蓝牙打印机未连接成功")
                }
            }
        })
        thread.start()
    }

    /**
     * These message codes sit alongside PRINTER_WORK (22) and the queue tick (200) in the same
     * handler, so all four values must stay distinct.
     */
    protected val BLUETOOTH_CONNECT_FAILED = 201

    protected val BLUETOOTH_CONNECT_SUCCESS = 202

    /**
     * Works as the print-queue pump. Example: jobs A and B arrive while idle. startPrint sets
     * isPrinting and sends 200, which takes A and re-sends it as PRINTER_WORK. A prints and 200 is
     * scheduled 800 ms later, which takes B. After B, the next 200 finds the queue empty and
     * clears isPrinting.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                PRINTER_WORK -> {
                    val printBean = msg.obj as PrintBean
                    printWork(printBean)
                    this.sendEmptyMessageDelayed(200, 800)
                }
                200 -> {
                    if (queue.size == 0) {
                        isPrinting = false
                    } else {
                        this.sendMessage(queue.poll())
                    }
                }
                BLUETOOTH_CONNECT_SUCCESS -> {
                    rl_bluetooth_exception.visibility = View.GONE
                }
                BLUETOOTH_CONNECT_FAILED -> {
                    rl_bluetooth_exception.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Lets the connect worker thread post status codes that the handler processes on the thread it
     * was created on.
     */
    fun sendMessage(msgWhat: Int) {
        val message = Message()
        message.what = msgWhat
        handler.sendMessage(message)
    }

    /**
     * Set true only when the server accepted this device as a printer. In device mode it gates
     * print polling.
     */
    private var mAddPrint = false
    override fun addPrintSuccess() {
        mAddPrint = true
    }

    override fun addPrintFailed() {
        // On rejection, the stored print parameters are cleared through PrintUtils and polling
        // stays off.
        mAddPrint = false
        PrintUtils.clearPrintParam()
    }

    /**
     * Jobs wait here while one is printing. Because of isPrinting, only one 200-tick chain runs at
     * a time.
     */
    private val queue: Queue<Message> = LinkedList<Message>()
    private var isPrinting = false//是否轮询中
    private val PRINTER_WORK = 22
    /**
     * Every job is queued first. The drain starts only when idle, so a job arriving mid-run is
     * picked up by the pending 200 tick.
     */
    override fun startPrint(printBean: PrintBean) {
        val msg = Message()
        msg.obj = printBean
        msg.what = PRINTER_WORK
        queue.offer(msg)
        if (isPrinting) {
            return
        }
        isPrinting = true
        handler.sendEmptyMessage(200)


    }

    /**
     * Does nothing for an empty list. The popup is reused, but replaced when the title changes. A
     * sound is fetched only when the address, time and label are all present. Example: a badge at
     * 2 with new_order_count "3" becomes 5, and every menu count is then saved under
     * new_order_<business_type>.
     */
    override fun setOrderNotice(orderBean: OrderNotice) {
        if (orderBean.list!=null && orderBean.list.isNotEmpty()) {
            if (mNewOrderPopup == null){
                mNewOrderPopup = NewOrderPopup(this, orderBean.title, orderBean.s_title)
            }

            if (!mNewOrderPopup!!.isShowing) {
                mNewOrderPopup!!.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            } else {
                if (mNewOrderPopup!!.getTitle() != orderBean.title) {
                    mNewOrderPopup!!.dismiss()
                    mNewOrderPopup = NewOrderPopup(this, orderBean.title, orderBean.s_title)
                    mNewOrderPopup!!.showAtLocation(ll_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                }
            }

            if (!TextUtils.isEmpty(orderBean.voice_url)
                    && !TextUtils.isEmpty(orderBean.voice_time)
                    && !TextUtils.isEmpty(orderBean.mp3_label)) {
                VoiceUtils.downloadMP3(this, orderBean.mp3_label, orderBean.voice_url, orderBean.voice_time)
            }

            for (bean in orderBean.list) {
                for (memu in mMenuList) {
                    if (bean.business_type == memu.business_type) {
                        // new_order_count must be a decimal string; parseInt throws on anything
                        // else.
                        memu.count += Integer.parseInt(bean.new_order_count)
                    }
                }
            }

            for (memu in mMenuList) {
                mSpUser.put("new_order_${memu.business_type}", memu.count)
            }

            mAdapter.notifyDataSetChanged()

            // Set on every notice, so "look" opens the action of the most recent order notice,
            // even if the popup was first shown for an earlier one.
            mNewOrderPopup!!.setClickListener(object : NewOrderPopup.OnClickListener {
                override fun lookFor() {
                    menuClickListener(orderBean.url, orderBean.url_type, orderBean.app_data)
                    mNewOrderPopup!!.dismiss()
                    VoiceUtils.closeMP3(applicationContext)
                }

                override fun close() {
                    VoiceUtils.closeMP3(applicationContext)

                }

            })
        }
    }

    /**
     * 保存蓝牙参数
     *
     * @param blueTooth
     */
    private fun saveBluetoothParam(blueTooth: BlueTooth) {
        // Stores the chosen printer for later runs. paper "0" maps to 58mm and any other value to
        // 80mm. image "0" maps to the "no" label and any other value to "yes". mkey switches print
        // polling to this printer's key.
        mSpUser.put("bluetooth_mcode", blueTooth.mcode)
        mSpUser.put("bluetooth_code", blueTooth.print_bluetooth_code)
        mSpUser.put("mkey", blueTooth.mkey)
        if (blueTooth.paper == "0")
            mSpUser.put("bluetooth_paper", "58mm")
        else
            mSpUser.put("bluetooth_paper", "80mm")
        if (blueTooth.image == "0")
            mSpUser.put("bluetooth_support_image", "否")
        else
            mSpUser.put("bluetooth_support_image", "是")
    }

    private val INTENT_PORT_SETTINGS = 111
    /**
     * Code 100 is the scanner result, sent to the presenter as the scanned string.
     * REQUEST_ENABLE_BT retries the remembered MAC only if the user agreed to enable Bluetooth.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> {
                if (data != null) {
                    val code = data.getStringExtra("str")
                    if (code != null) {
                        mPresenter.scan(code)
                    }
                }
            }
            REQUEST_ENABLE_BT -> {
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(mMacString)
                } else {
                    Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show()
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Must differ from the scanner code 100 that onActivityResult also matches.
     */
    private val REQUEST_ENABLE_BT = 112

    /**
     * A second back press within 800 ms ends the process. Example: a press at 1000 ms only stores
     * the time. A press at 1500 ms (500 apart) exits. A press at 1900 ms would instead show the
     * toast again and restart the window. The key is always consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - mFirstTime <= 800) {
                System.exit(0)
            } else {
                ToastUtils.showLong("连续按两次退出程序...")
                mFirstTime = secondTime
                return true
            }
            return true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The service is unbound only when mAidlUtils was created, which happens only in
     * onServiceConnected. Resetting the flags makes a fresh instance show the print toast and
     * retry the token upload.
     */
    override fun onDestroy() {
        unregisterReceiver(mBroadcastReceiver)
        mPresenter.detachView()
        if (mAidlUtils != null)
            unbindService(serviceConnection)
        mShowPrintToast = false
        mNeedPostToken = true

        super.onDestroy()
    }

    /**
     * True while push tokens still need uploading. Cleared by start or by the com.check.status
     * retry.
     */
    private var mNeedPostToken = true
    private val nldCode = "600003"

    /**
     * Reads the version text, code and download address cached in the "config" preferences and
     * builds a new dialog on each call. Confirming starts UpdateIntentService with a new progress
     * dialog, which the update broadcasts then drive. Cancelling sets DYApp.isStopUpdateThread.
     */
    private fun updateVersion() {
        val update = SPUtils.getInstance("config")
        val android_vdes = update.getString("android_vdes", "")
        val android_vcode = update.getString("android_vcode", "")
        val android_url = update.getString("android_url", "")

        mUpdateDialog = UpdateDialog(this, android_vcode, android_vdes)

        if (!mUpdateDialog!!.isShowing) {
            mUpdateDialog!!.show()
        }
        mUpdateDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mUpdateDialog!!.setOnDialogClickListener(object : OnDialogClickListener {
            override fun onOk() {
                mUpdateDialog!!.dismiss()
                Toast.makeText(this@MainActivity, DYApp.getForeign("正在下载新版本，请稍后!"), Toast.LENGTH_LONG).show()
                val intent = Intent(this@MainActivity, UpdateIntentService::class.java)
                intent.putExtra("name", resources.getString(R.string.app_name))
                intent.putExtra("loadUrl", android_url)
                startService(intent)

                mProgressDialog = InteractiveDialog(this@MainActivity, InteractiveDialog.TYPE.PROGRESS)
                if (!mProgressDialog!!.isShowing) {
                    mProgressDialog!!.show()
                }
            }
            override fun onCancel() {
                DYApp.isStopUpdateThread = true
            }
        })
    }

    private var mUpdateDialog: UpdateDialog? = null
    private var mAidlDeviceService: AidlDeviceService? = null

    override fun refreshLanguage() {
        mPresenter.getHomeData()
    }
    private var mAidlUtils: AidlUtils? = null
    private var mImageCount = 0
    private val printerList = ArrayList<PrinterModel>()
    /**
     * Used only for the print code matched by nldCode. On connect it wraps the binder, builds
     * AidlUtils and reads the printer. A non-zero printer state shows a failure toast.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d("MainActivity", "unbind device service")
            mAidlDeviceService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d("MainActivity", "bind device service")
            mAidlDeviceService = AidlDeviceService.Stub.asInterface(service)
            mAidlUtils = AidlUtils(mAidlDeviceService)
            try {
                mAidlUtils!!.printer
                if (mAidlUtils!!.printerState != 0) {
                    ToastUtils.showLong("初始化打印机失败！")
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 打印逻辑
     */
    private fun printWork(mPrintBean: PrintBean) {
        // Prints the text part first, then the image part. Text goes to the first matching route:
        // model "M11", a fixed brand name with one of several model codes, "N910", "6580", or
        // Bluetooth. The image routes test the model codes without the brand check and have no
        // "6580" branch. Empty info or url skips that part.
        if (!TextUtils.isEmpty(mPrintBean.info)) {
            val isShowImg = !TextUtils.isEmpty(mPrintBean.url)
            if (DYApp.phoneModel == "M11") {
                PrintUtils.printer(mPrintBean.info, isShowImg)
            } else {
                if (DYApp.name == "SUNMI" &&
                        ((DYApp.phoneModel).contains("V1") || (DYApp.phoneModel).contains("T1mini") || (DYApp.phoneModel).contains("V2")
                                || DYApp.phoneModel.contains("P1")
                                || DYApp.phoneModel.contains("D2"))) {
                    printerVN(mPrintBean.info.trim { it <= ' ' }, isShowImg)
                } else if (DYApp.phoneModel == "N910") {
                    mAidlUtils?.let { PrintUtils.printerN910(mPrintBean.info, isShowImg, it) }
                } else if (DYApp.phoneModel == "6580") {
                    mAidlUtils?.let { PrintUtils.printer6580(mPrintBean.info, isShowImg, it) }
                } else if (isBlueDevicePrinter) {
                    printerBlue(mPrintBean.info, isShowImg)
                }
            }
        }

        if (!TextUtils.isEmpty(mPrintBean.url)) {
            if (DYApp.phoneModel == "M11") {
                PrintUtils.printerImage(this, mPrintBean.url)
            } else {
                if ((DYApp.phoneModel).contains("V1") || (DYApp.phoneModel).contains("T1mini") || (DYApp.phoneModel).contains("V2")) {
                    PrintUtils.printerImageVN(this, mPrintBean.url)
                } else if (DYApp.phoneModel == "N910") {
                    mAidlUtils?.let { PrintUtils.printerImageN910(this, mPrintBean.url, it) }
                } else if (isBlueDevicePrinter) {
                    printerBlueQR(mPrintBean.url)
                }
            }
        }
    }

    /**
     * Accepts two formats. A JSON object whose print_data array lists entries with size, align,
     * type, text, image and bold is printed entry by entry. Plain text is printed through
     * WebMainActivity.getSamplePageVN with a size chosen from a leading marker. Nothing is sent
     * unless DYApp reports AIDL is available.
     */
    private fun printerVN(content: String, isShowImg: Boolean) {
        if (content.startsWith("{") && content.contains("print_data")) {
            try {
                val printArray = JSONObject(content).optJSONArray("print_data")
                // An empty or missing print_data array ends the job before any output or state
                // reset.
                if (printArray == null || printArray.length() == 0) return
                val length = printArray.length()
                // Shared with loadImage, which prints this list once the images are ready. It is
                // reset for each JSON job together with the image count and map.
                printerList.clear()
                mImageCount = 0
                mImageMap.clear()
                AidlUtil.getInstance().printLines(0x2)
                for (i in 0 until length) {
                    val jsonObject = printArray.optJSONObject(i)
                    val p = PrinterModel()
                    p.size = jsonObject.optString("size")
                    p.align = jsonObject.optString("align")
                    p.type = jsonObject.optString("type")
                    p.text = jsonObject.optString("text")
                    p.image = jsonObject.optString("image")
                    p.isBold = jsonObject.optBoolean("bold")
                    // The entry is added before the duplicate check below, so the match count is 1
                    // only at an address's first appearance. For images A, B, A, mImageCount ends
                    // at 2.
                    printerList.add(p)

                    // An image address met again is loaded and counted once.
                    if ("image" == p.type && !TextUtils.isEmpty(p.image) && printerList.count { "image" == it.type && it.image == p.image } == 1) {
                        mImageCount++
                    }

                }

                // With images, printing is deferred to loadImage; distinctBy makes each address
                // load once. Without images, every entry is sent immediately, in order.
                if (mImageCount > 0) {
                    //有图片
                    for (model in printerList.distinctBy { it.type + it.image }) {
                        if ("image" == model.type) {
                            loadImage(model.image)
                        }
                    }
                } else {
                    //没图片

                    for (model in printerList) {
                        if (DYApp.getInstance().isAidl) {
                            AidlUtil.getInstance().sendRawData(model)
                        }
                    }
                    AidlUtil.getInstance().printLines(0x4)
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return
        }

        var content = content
        val size: Int
        // Only a leading medium or large marker is recognised, giving size 1 or 2. replace removes
        // every occurrence of the marker. Any other text gets size 0 with small markers removed
        // wherever they appear.
        if (content.startsWith("【中号字】")) {
            content = content.replace("【中号字】".toRegex(), "")
            size = 1
        } else if (content.startsWith("【大号字】")) {
            content = content.replace("【大号字】".toRegex(), "")
            size = 2
        } else {
            content = content.replace("【小号字】".toRegex(), "")
            size = 0
        }

        try {
            if (DYApp.getInstance().isAidl) {
                for (stringData in WebMainActivity.getSamplePageVN(content, isShowImg)) {
                    sendData(stringData, size)
                }
                AidlUtil.getInstance().printLines(4)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }


    }

    /**
     * Loads the image asynchronously with Glide and shrinks it until its width is within 5 px of
     * 300. For example, a 1200 px image is scaled by 300/1200 to 300 px wide. When every distinct
     * image is in mImageMap, the whole printerList is printed in order: text entries raw, and
     * image entries as a bitmap plus one line.
     */
    private fun loadImage(imageUrl: String) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                    val imgL = 300
                    val bitmap = resource!!
                    var imgW = bitmap.width
                    var imgH = bitmap.height
                    var newbit: Bitmap? = null
                    // Widths up to 305 are left unscaled; the loop repeats in case rounding leaves
                    // a result still above the limit.
                    while (imgW - 5 > imgL) {
                        val scale = Utils.divide(imgL.toDouble(), imgW.toDouble())
                        val matrix = Matrix()
                        matrix.setScale(scale, scale)
                        if (newbit != null) {
                            newbit = Bitmap.createBitmap(newbit, 0, 0, imgW, imgH, matrix, true)
                        } else {
                            newbit = Bitmap.createBitmap(bitmap, 0, 0, imgW, imgH, matrix, true)
                        }
                        imgW = newbit!!.width
                        imgH = newbit.height
                    }
                    if (newbit == null) {
                        mImageMap[imageUrl] = bitmap
                    } else {
                        mImageMap[imageUrl] = newbit
                    }
                    // Printing starts only when the map holds as many entries as mImageCount. An
                    // image that never arrives therefore holds back the whole job.
                    if (mImageMap.size == mImageCount) {
                        //全部下载完成
                        for (item in printerList) {
                            if (DYApp.getInstance().isAidl) {
                                if ("text" == item.type) {
                                    AidlUtil.getInstance().sendRawData(item)
                                } else {
                                    val bitmap = mImageMap[item.image]
                                    if (bitmap != null) {
                                        AidlUtil.getInstance().printBitmapNoBr(bitmap)
                                        AidlUtil.getInstance().printLines(1)
                                    }
                                }

                            }
                        }
                        AidlUtil.getInstance().printLines(4)
                    }
                }
            })


        }
    }

    /**
     * The size chosen in printerVN is passed on as the type argument of sendRawData.
     */
    private fun sendData(send: ByteArray, type: Int) {
        if (DYApp.getInstance().isAidl) {
            AidlUtil.getInstance().sendRawData(send, type)
        }
    }

    private val mImageMap = HashMap<String, Bitmap>()

    /**
     * Builds an ESC command stream for the Bluetooth printer: initialise, feed three lines, font A
     * with all emphasis off, left alignment. Each "<br/>"-separated segment becomes a GB2312 line,
     * followed by three more feed lines. GpUtils converts the command list into the byte array
     * that send writes.
     */
    private fun printerBlue(content: String, isShowImg: Boolean) {
        val command = EscCommand()
        //初始化打印机。如果中途同时打印两次，后面打印的需要重新发一次命令初始化打印机
        command.addInitializePrinter()
        command.addPrintAndFeedLines(3.toByte())
        command.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF)
        //样式为左对齐
        command.addSelectJustification(EscCommand.JUSTIFICATION.LEFT)
        val split = content.split("<br/>".toRegex()).toTypedArray()
        for (s in split) {
            command.addText("$s\n", "GB2312")
        }
        command.addPrintAndFeedLines(3.toByte())
        val bytes = GpUtils.ByteTo_byte(command.getCommand())
        send(bytes)
    }

    /**
     * Loads the image and shrinks it to at most 150 px wide. For example, a 600 px image is scaled
     * by 150/600 and a 100 px image is used as is. It is then rasterised with width argument 384
     * and followed by three newlines and three feed lines.
     */
    private fun printerBlueQR(url: String) {
        Glide.with(this).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {

                val imgL = 150
                var newbit: Bitmap? = null
                var imgW = resource!!.width
                var imgH = resource.height
                while (imgW > imgL) {
                    val scale = Utils.divide(imgL.toDouble(), imgW.toDouble())
                    val matrix = Matrix()
                    matrix.setScale(scale, scale)
                    if (newbit != null) {
                        newbit = Bitmap.createBitmap(newbit, 0, 0, imgW, imgH, matrix, true)
                    } else {
                        newbit = Bitmap.createBitmap(resource, 0, 0, imgW, imgH, matrix, true)
                    }
                    imgW = newbit!!.width
                    imgH = newbit.height
                }
                val command = EscCommand()
                //初始化打印机。如果中途同时打印两次，后面打印的需要重新发一次命令初始化打印机
                command.addInitializePrinter()
                command.addRastBitImage(newbit ?: resource, 384, 0)
                command.addText("\n", "GB2312")
                command.addText("\n", "GB2312")
                command.addText("\n", "GB2312")
                command.addPrintAndFeedLines(3.toByte())
                val bytes = GpUtils.ByteTo_byte(command.getCommand())
                send(bytes)
            }
        })
    }

    /**
     * Writes on the calling thread through the stream opened by connect. Without a connection, or
     * when the write throws IOException, only a toast is shown and the data is dropped.
     */
    fun send(data: ByteArray) {
        if (isConnection) {
            System.out.println("开始打印！！")
            try {
                val outputStream = outputStream
                outputStream!!.write(data, 0, data.size)
                outputStream.flush()
            } catch (e: IOException) {
                Toast.makeText(this, "发送失败！", Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(this, "设备未连接，请重新连接！", Toast.LENGTH_SHORT).show()
        }
    }
}
