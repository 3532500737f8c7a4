/*
 * Runs the settings screen for a logged-in user, covering the work/rest switch for new-order
 * notices, the music-stream volume slider, the contact and account-cancellation dialogs, the
 * version check and update download, language choice and logout. initData loads preference values
 * and the AudioManager, and initView wires each row to a dialog or to SettingPresenter. The
 * presenter reports back through editNoticeStatusSuccess and logout. A broadcast receiver is
 * registered in onCreate and removed in onDestroy, and it keeps the slider matched to system
 * volume changes. All labels pass through DYApp.getForeign, and setAllTexts rebuilds them whenever
 * refreshLanguage runs.
 */
package com.alleFen.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebStorage
import android.widget.SeekBar
import android.widget.Toast

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.alleFen.base.BaseActivity
import com.alleFen.mvp.contract.SettingContract
import com.alleFen.mvp.model.bean.Config
import com.alleFen.mvp.presenter.SettingPresenter
import com.alleFen.service.PollingService
import com.alleFen.utils.TextUtil
import com.alleFen.view.InteractiveDialog
import com.alleFen.view.dialog.UpdateDialog
import com.alleFen.view.popview.ShowKefuPopupWindow
import com.zentetor.common.utils.DialogHelperX
import com.garretor.shopassistant.center.AppManager
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R
import com.garretor.shopassistant.center.activity.LauncherActivity
import com.garretor.shopassistant.center.dialog.OnDialogClickListener
import com.garretor.shopassistant.center.service.UpdateIntentService
import kotlinx.android.synthetic.main.activity_setting.*

import java.lang.ref.WeakReference

class SettingActivity : BaseActivity(), SettingContract.View {

    /**
     * Preference file "users", whose is_notice flag is read by setAllTexts, written by
     * editNoticeStatusSuccess and wiped on logout.
     */
    private lateinit var spUser: SPUtils
    override fun start() {
    }

    /**
     * Created on first use in initView, attached there to this view and detached in onDestroy.
     */
    private val mPresenter: SettingPresenter by lazy {
        SettingPresenter()
    }

    /**
     * Raw phone_site config value, which may hold several space-separated entries; setAllTexts
     * reads it, so initData must assign it first or the lateinit read throws.
     */
    private lateinit var mCustomerPhones: String

    private lateinit var mUpdateDialog: UpdateDialog
    private lateinit var mProgressDialog: InteractiveDialog

    private lateinit var mAudioManager: AudioManager

    /**
     * Picker options kept untranslated: index 0 leads to is_notice 0 and index 1 to is_notice 1
     * through editNoticeStatusSuccess.
     */
    val mList: ArrayList<String> = ArrayList()
    /**
     * Status chosen in the picker but not yet confirmed; it is set before editNoticeStatus and
     * read back in editNoticeStatusSuccess.
     */
    var mStatus = ""

    private val EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE"
    private val mBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action: String? = intent.getAction()
            if (TextUtils.isEmpty(action)) {
                return
            }
            when (action) {
                "android.media.VOLUME_CHANGED_ACTION" -> {
                    // The default -1 matches no stream, so broadcasts without the extra, or for
                    // other streams, are ignored.
                    if (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                        setVoice()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerBroadcastReceiver()
    }

    override fun initData() {
        spUser = SPUtils.getInstance("users")
        // SPUtils returns an empty string for a missing key, which the contact-row handler checks.
        mCustomerPhones = SPUtils.getInstance("config").getString("phone_site")
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        mList.add("开工")
        mList.add("休息")
    }

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getTitleContent(): String? {
        return DYApp.getForeign("设置")
    }

    override fun initView() {
        mPresenter.attachView(this)
        setAllTexts()

        setVoice()
        btn_logout.setOnClickListener {
            showLogoutDialog()
        }

        rl_version.setOnClickListener {
            checkVersion()
        }
        rl_cancel_account.setOnClickListener {
            showCustomerDialog()
        }

        rl_contract_customer.setOnClickListener {
            // An empty phone config shows a toast instead of opening the popup.
            if (!TextUtils.isEmpty(mCustomerPhones)) {
                showKeFuDialog(mCustomerPhones)
            } else {
                ToastUtils.showLong("暂无客服")
            }
        }

        // Progress is used directly as the volume index, since setVoice sets the slider max to the
        // stream max; with max 15, progress 7 sets volume 7, and FLAG_PLAY_SOUND plays a feedback
        // tone.
        sb_voice.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (mAudioManager == null) {
                    mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                }
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) // 获取最大声音
                mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, progress,
                    AudioManager.FLAG_PLAY_SOUND
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        rl_modify_password.setOnClickListener {
            val intent = Intent(this, ModifyPasswordActivity::class.java)
            startActivity(intent)
        }

        rl_new_order.setOnClickListener {
            val pvCustomOptions =
                OptionsPickerBuilder(this,
                    OnOptionsSelectListener { options1, options2, options3, v ->
                        if (tv_status.text.toString() != DYApp.getForeign(mList[options1])) {
                            mStatus = mList[options1]
                            // tv_status and the stored flag change only later, in
                            // editNoticeStatusSuccess.
                            mPresenter.editNoticeStatus()
                        }
                    })
                    .setCancelColor(Color.parseColor("#626262"))
                    .setSubmitColor(Color.parseColor("#00C36E"))
                    .build<String>()

            pvCustomOptions?.setPicker(mList) //一级选择器
            pvCustomOptions?.show()
        }

        tv_language.text = DYApp.util.languageConfig.display
        // The language row appears only when DYApp.util.isOpenSelectLanguage is set.
        if (DYApp.util.isOpenSelectLanguage) {
            rl_modify_language.visibility = View.VISIBLE
        } else {
            rl_modify_language.visibility = View.GONE
        }
        // Falls back to an empty list when no language config is loaded.
        var langList: List<Config.DataBean.LangConfigBean.LangListBean> = ArrayList()
        if (DYApp.util.languageConfigList.size > 0) {
            langList = DYApp.util.languageConfigList
        }
        rl_modify_language.setOnClickListener {
            val listener: DialogHelperX.Companion.OnDialogResultListener<Config.DataBean.LangConfigBean.LangListBean> =
                object : DialogHelperX.Companion.OnDialogResultListener<Config.DataBean.LangConfigBean.LangListBean> {
                    override fun onDialogResult(bean: Config.DataBean.LangConfigBean.LangListBean) {
                        Log.e("SettingActivity", "当前选中的是:" + bean.display)
                        tv_language.text = bean.display
                        // The label takes the picked bean's text, while the package request is
                        // made for DYApp.util.languageConfig.
                        DYApp.util.getLanguagePackage(DYApp.util.languageConfig)
                    }
                }
            DialogHelperX.createSelectLanguageDialog(
                WeakReference(this),
                langList,
                listener,
                tv_language.text.toString()
            )
        }

    }

    /**
     * Copies the music stream's max and current volume into the slider; runs from initView and on
     * every music-volume broadcast, and setting progress also triggers onProgressChanged.
     */
    private fun setVoice() {
        if (mAudioManager == null) {
            mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        val max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) // 获取最大声音
        val current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        sb_voice.max = max
        sb_voice.progress = current
    }

    /**
     * Account cancellation is not done in the app; OK only opens the contact popup with
     * mCustomerPhones, which here is not checked for emptiness.
     */
    private fun showCustomerDialog() {
        val dialog = InteractiveDialog(this, InteractiveDialog.TYPE.line)
        dialog.setTitle(DYApp.getForeign("提示"))
        dialog.setCancelTitle(DYApp.getForeign("取消"))
        dialog.setOkTitle(DYApp.getForeign("联系客服"))
        dialog.setSummary(DYApp.getForeign("如要注销账号，请联系平台管理员进行操作哦~"))
        dialog.setOnDialogClickListener(object : OnDialogClickListener {
            override fun onOk() {
                showKeFuDialog(mCustomerPhones)
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * @param phone 打电话用的号码
     */
    private fun showKeFuDialog(phone: String) {
        val window = ShowKefuPopupWindow(this, phone, null)
        window.setOnDialogClickListener(object : ShowKefuPopupWindow.OnDialogClickListenerKeFu {
            override fun onPhone(ph: String) {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("tel:$ph"))
                startActivity(intent)
            }

            override fun jumpWeb(url: String?) {}

            override fun onCancel() {}
        })
        window.setTitle(DYApp.getForeign("请选择联系方式"))
        // Shown only if not already visible, anchored to id_parent at the bottom center.
        if (!window.isShowing) {
            window.showAtLocation(id_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0) //设置layout在PopupWindow中显示的位置
        }
    }

    /**
     * The result depends only on DYApp.sIsNeedUpdateVersion, so no request happens here and the
     * loading view is shown and dismissed within this call.
     */
    private fun checkVersion() {
        showLoading()
        if (DYApp.sIsNeedUpdateVersion) {
            updateVersion()
        } else {
            Toast.makeText(this, "你的版本已经是最新！", Toast.LENGTH_LONG).show()
        }
        dismissLoading()
    }

    /**
     * 升级APP
     */
    private fun updateVersion() {
        // Values come from the "config" preferences with empty-string defaults, so an empty URL is
        // still passed to the service.
        val instance = SPUtils.getInstance("config")
        val desc = instance.getString("android_vdes", "")
        val versionCode = instance.getString("android_vcode", "")
        val downloadUrl = instance.getString("android_url", "")

        // A new dialog is built on each call and replaces the earlier reference.
        mUpdateDialog = UpdateDialog(this, versionCode, desc)
        if (!mUpdateDialog.isShowing) {
            mUpdateDialog.show()
        }
        val window = mUpdateDialog.window
        // The transparent window background lets the dialog's own layout define its visible shape.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mUpdateDialog.setOnDialogClickListener(object : OnDialogClickListener {
            override fun onOk() {
                mUpdateDialog.dismiss()
                Toast.makeText(this@SettingActivity, DYApp.getForeign("正在下载新版本，请稍后!"), Toast.LENGTH_LONG).show()

                val intent = Intent(this@SettingActivity, UpdateIntentService::class.java)
                // The service gets the app name under "name" and the download address under
                // "loadUrl".
                intent.putExtra("name", resources.getString(com.umeng.umzid.R.string.app_name))
                intent.putExtra("loadUrl", downloadUrl)
                startService(intent)

                // The progress dialog opens once the service is started; nothing in this class
                // dismisses it.
                mProgressDialog = InteractiveDialog(this@SettingActivity, InteractiveDialog.TYPE.PROGRESS)
                if (!mProgressDialog.isShowing) {
                    mProgressDialog.show()
                }
            }

            override fun onCancel() {
                // Cancelling only sets this shared flag.
                DYApp.isStopUpdateThread = true
            }
        })
    }

    private fun showLogoutDialog() {
        val dialog = InteractiveDialog(this, InteractiveDialog.TYPE.solid)
        dialog.setTitle(DYApp.getForeign("提示"))
        dialog.setSummary(DYApp.getForeign("是否真的要退出？"))
        dialog.setOnDialogClickListener(object : OnDialogClickListener {
            override fun onOk() {
                // The presenter calls logout() on this view when it completes.
                mPresenter.logout()
                dialog.dismiss()
            }

            override fun onCancel() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun setAllTexts() {

        tv_new_order.text = DYApp.getForeign("接收新订单通知")
        // 0 shows the first mList entry; any other value, including the SPUtils default for a
        // missing key, shows the second.
        if (spUser.getInt("is_notice") == 0) {
            tv_status.text = DYApp.getForeign("开工")
        } else {
            tv_status.text = DYApp.getForeign("休息")
        }

        tv_modify_password.text = DYApp.getForeign("修改密码")
        tv_contract_customer.text = DYApp.getForeign("联系客服")

        // split always returns at least one element, so an empty config yields a blank label
        // instead of an exception.
        val strings = mCustomerPhones.split(" ")
        tv_customer_phone.text = strings[0]

        tv_voice.text = DYApp.getForeign("铃声提醒音量")
        tv_voice_low.text = DYApp.getForeign("音量过小，可能会影响接单")
        tv_cancel_account.text = DYApp.getForeign("注销账号")
        tv_version.text = DYApp.getForeign("当前版本")
        tv_current_version.text = String.format("v%s", DYApp.versionName)
        btn_logout.text = DYApp.getForeign("退出登录")

        //隐私条款-用户协议
        val policyText = TextUtil.changeColorByWords(
            resources.getColor(R.color.color_theme),
            DYApp.getForeign(getString(R.string.privacy_policy_and_user_agreement)),
            DYApp.getForeign(getString(R.string.user_agreement)),
            DYApp.getForeign(getString(R.string.privacy_policy)),
            true, this
        )
        tv_policy.text = policyText
        // LinkMovementMethod makes the spans from changeColorByWords respond to taps, and the
        // transparent highlight hides the tap background.
        tv_policy.movementMethod = LinkMovementMethod.getInstance()
        tv_policy.highlightColor = Color.TRANSPARENT
    }

    /**
     * Steps run in order: stop polling, clear "users" (including is_notice), finish, clear the
     * ticket, close all tracked activities, clear WebView storage, then open LauncherActivity;
     * finish only schedules closing, so startActivity still works.
     */
    override fun logout() {
        //停止后台轮询服务
        stopService(Intent(this, PollingService::class.java))
        //清除sp文件
        SPUtils.getInstance("users").clear()
        finish()
        DYApp.ticket = ""

        AppManager.getAppManager().finishAllActivity();
        //清除WebView存储数据
        WebStorage.getInstance().deleteAllData();

        startActivity(Intent(this, LauncherActivity::class.java))
    }

    override fun editNoticeStatusSuccess() {
        tv_status.text = DYApp.getForeign(mStatus)
        // Only the two mList values update the flag; any other mStatus changes just the label.
        if (mStatus == "开工") {
            spUser.put("is_notice", 0)
        }
        if (mStatus == "休息") {
            spUser.put("is_notice", 1)
        }
    }

    override fun onDestroy() {
        // The presenter is detached before super.onDestroy so no callback reaches this view
        // afterwards.
        mPresenter.detachView()
        super.onDestroy()

        unregisterReceiver(mBroadcastReceiver)
    }

    fun registerBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.media.VOLUME_CHANGED_ACTION")
        registerReceiver(mBroadcastReceiver, filter)
    }

    /**
     * After a language change, the labels are rebuilt and the status bar text is refreshed.
     */
    override fun refreshLanguage() {
        //刷新文本
        setAllTexts()
        //刷新状态栏文本
        initBar(false)
    }
}
