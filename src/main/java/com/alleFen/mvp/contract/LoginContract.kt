package com.alleFen.mvp.contract

import com.alleFen.base.IBaseView
import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.Store

interface LoginContract {
    interface Presenter {
        /**
         * Every credential field is nullable and ltype goes with them as given, together with
         * phone_country_type.
         */
        fun appLogin(username: String?, password: String?, phone: String?,sms_code: String?,ltype: Int, phone_country_type: String)

        fun getSmsCode(phone: String,phone_country_type: String?,code: String)

        fun getAreaCode()
    }

    /**
     * Login yields a Store list. The SMS request reports through getSmsCodeFailed or
     * startCountDownTimer.
     */
    interface View : IBaseView {
        fun doSuccess(list: List<Store>)

        fun getSmsCodeFailed()

        fun startCountDownTimer()

        fun getAreaCode(list: List<AreaCode.DataBean>)
    }
}
