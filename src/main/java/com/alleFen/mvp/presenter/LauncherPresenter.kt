/*
 * Fetches the app configuration through LauncherModel and reports the result to the attached view.
 * On success, saveConfig first writes the data to the "config" and "users" preference stores and
 * to static fields on DYApp, and only then is the view notified. On error, the status and message
 * go to the view's showError.
 */
package com.alleFen.mvp.presenter

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.alleFen.base.BasePresenter
import com.alleFen.mvp.contract.LauncherContract
import com.alleFen.mvp.model.LauncherModel
import com.alleFen.mvp.model.bean.Config
import com.alleFen.net.HttpResultSubscriber
import com.alleFen.utils.DataConversionUtils
import com.garretor.shopassistant.center.DYApp

class LauncherPresenter : BasePresenter<LauncherContract.View>(), LauncherContract.Presenter {

    /**
     * Created on first use, so the model is only built once getConfig runs.
     */
    private val launcherModel by lazy {
        LauncherModel()
    }

    override fun getConfig() {
        checkViewAttached()
        launcherModel.getConfig(object : HttpResultSubscriber<Config.DataBean>() {
            override fun onSuccess(t: Config.DataBean, msg: String?) {
                // Saving comes before doSuccess, so the view can already read the new values from
                // preferences or DYApp when it is called.
                saveConfig(t)
                mRootView?.doSuccess(t)
            }

            override fun _onError(status: Int, msg: String?) {
                mRootView?.showError(msg!!, status)
            }
        })
    }

    private fun saveConfig(t: Config.DataBean){
        val configSP = SPUtils.getInstance("config")
        configSP.put("privacy_policy_md5", t.privacy_policy_md5)
        configSP.put("privacy_policy_url", t.privacy_policy_url)
        configSP.put("register_agreement_url", t.register_agreement_url)
        configSP.put("Currency_symbol", t.currency_symbol)
        configSP.put("code_captcha_url", t.code_captcha_url)
        configSP.put("phone_site", t.site_phone)
        DYApp.sCurrentSymbol = t.currency_symbol //保存货币的单位
        DYApp.isMustUpdateApp = t.isStorestaff_android_must_upgrade //保存强制更新信息；
        //自动登录获取的ticket 保存
        if (!TextUtils.isEmpty(t.ticket)) {
            val userSP = SPUtils.getInstance("users")
            userSP.put("ticket", t.ticket)
            DYApp.ticket = t.ticket
        }
        // Update details are stored only when a non-empty server code parses above the installed
        // versionCode. For example, "42" against versionCode 40 sets the flag and writes all four
        // fields. A value of "40" writes nothing, so previously stored values stay.
        if (!TextUtils.isEmpty(t.staff_android_vcode) && Integer.parseInt(t.staff_android_vcode) > DYApp.versionCode) {
            DYApp.sIsNeedUpdateVersion = true
            configSP.put("android_vdes", t.staff_android_vdesc)
            configSP.put("android_vcode", t.staff_android_vcode)
            configSP.put("android_version", t.staff_android_v)
            configSP.put("android_url", t.staff_android_url)
        }
        // A staff id of 0 skips this write, and any is_notice value saved earlier remains in
        // users.
        if (t.staff_info.id != 0) {
            val userSP = SPUtils.getInstance("users")
            userSP.put("is_notice", t.staff_info.is_notice)
        }

        // Each entry of android_white_setting, as converted to a map, is stored in config under
        // its own key. These keys sit beside the fixed keys above and replace them if a name
        // matches.
        val map = DataConversionUtils.objectToMap(t.android_white_setting) as Map<String, String>
        if (map != null && !map.isEmpty() ) {
            for ((key, value) in map) {

                configSP.put(key, value)

            }

        }
    }


}
