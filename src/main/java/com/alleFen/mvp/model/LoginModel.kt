/*
 * Sends login, SMS-code and area-code requests through the Retrofit service. Each request goes
 * through SchedulerUtils.ioToMain() and is subscribed with the caller's subscriber. The login and
 * area-code calls need RetrofitManager.bodyMap() to be non-null. When it is null, they send
 * nothing, so their subscriber is never notified.
 */
package com.alleFen.mvp.model

import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.mvp.model.bean.LoginBean
import com.alleFen.net.HttpResultSubscriber
import com.alleFen.net.RetrofitManager
import com.alleFen.scheduler.SchedulerUtils

class LoginModel {

    fun appLogin(username: String?, password: String?, phone: String?,sms_code: String?,ltype: Int, phone_country_type: String, subscriber: HttpResultSubscriber<LoginBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .appLogin(username,password,phone,sms_code,ltype,phone_country_type,map)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    /**
     * Unlike the other two calls, this one builds no body map, so it always sends the request.
     * phone_country_type may be null and is forwarded as given.
     */
    fun getSmsCode(phone: String,phone_country_type: String?,code: String, subscriber: HttpResultSubscriber<CommonBean>) {
        RetrofitManager.getService()
            .getSmsCode(phone,phone_country_type,code)
            .compose(SchedulerUtils.ioToMain())
            .subscribe(subscriber)

    }

    fun getAreaCode(subscriber: HttpResultSubscriber<List<AreaCode.DataBean>>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .getAreaCode(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }
}
