/*
 * Fetches configuration from the Retrofit service with the shared body map and hands the result to
 * the caller's subscriber. If bodyMap() returns null, nothing is sent and the subscriber is never
 * called.
 */
package com.alleFen.mvp.model

import com.alleFen.mvp.model.bean.Config
import com.alleFen.net.HttpResultSubscriber
import com.alleFen.net.RetrofitManager
import com.alleFen.scheduler.SchedulerUtils

class LauncherModel {
    fun getConfig(subscriber: HttpResultSubscriber<Config.DataBean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .getConfig(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }
}
