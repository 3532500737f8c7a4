/*
 * Runs every main-screen server call through the same steps. It builds the common body map with
 * RetrofitManager.bodyMap(), calls the matching service method with the caller's arguments plus
 * that map, applies SchedulerUtils.ioToMain() and subscribes the given subscriber. The class keeps
 * no state, so the methods can be called in any order. Whenever the map comes back null, the call
 * does nothing and its subscriber is never invoked.
 */
package com.alleFen.mvp.model

import com.alleFen.mvp.model.bean.BluetoothList
import com.alleFen.mvp.model.bean.CheckLoginBean
import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.mvp.model.bean.CommonListBean
import com.alleFen.mvp.model.bean.HomeBean
import com.alleFen.mvp.model.bean.OrderNotice
import com.alleFen.mvp.model.bean.PrintBean
import com.alleFen.mvp.model.bean.ScanBean
import com.alleFen.net.HttpListResultSubscriber
import com.alleFen.net.HttpResultSubscriber
import com.alleFen.net.RetrofitManager
import com.alleFen.scheduler.SchedulerUtils

class MainModel {
    /**
     * The two device tokens may be null and are forwarded unchanged, ahead of the map.
     */
    fun updateLoginInfo(phone_brand: String, device_token: String?,jpush_device_token: String?, subscriber: HttpResultSubscriber<Boolean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .updateLoginInfo(phone_brand,device_token, jpush_device_token,it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    fun getHomeData(subscriber: HttpResultSubscriber<HomeBean>) {
        // This is the only call here that passes true to bodyMap; every other method uses the
        // no-argument form, so the home-data map can differ from theirs.
        val map = RetrofitManager.bodyMap(true)
        map?.let {
            RetrofitManager.getService()
                    .getHomeData(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    fun scan(code: String,subscriber: HttpResultSubscriber<ScanBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                .scan(code,it)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(subscriber)
        }
    }

    /**
     * The request carries no arguments of its own, only the body map.
     */
    fun checkLogin(subscriber: HttpResultSubscriber<CheckLoginBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                .checkLogin(it)
                .compose(SchedulerUtils.ioToMain())
                .subscribe(subscriber)
        }
    }

    fun logout(subscriber: HttpResultSubscriber<CommonBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .logout(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    /**
     * Builds the same request as ModifyPasswordModel.editPassword: the new password, then the old
     * one, then the map. Keep this order in step with the service signature.
     */
    fun editPassword(password: String,old_password: String, subscriber: HttpResultSubscriber<Boolean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .editPassword(password,old_password,it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    fun getBluetoothPrintList(subscriber: HttpResultSubscriber<BluetoothList>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .getBluetoothPrintList(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    /**
     * This is the only call that takes an HttpListResultSubscriber typed to CommonListBean instead
     * of an HttpResultSubscriber, so its result is handled by that subscriber type.
     */
    fun addPrint(mcode: String,mkey: String,subscriber: HttpListResultSubscriber<CommonListBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .addPrint(mcode,mkey,it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    /**
     * Takes only mkey, without the mcode that addPrint also sends.
     */
    fun ownPrintWork(mkey: String,subscriber: HttpResultSubscriber<PrintBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .ownPrintWork(mkey,it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

    /**
     * Like checkLogin, it carries only the body map.
     */
    fun orderNotice(subscriber: HttpResultSubscriber<OrderNotice>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .orderNotice(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }
}
