/*
 * Issues logout and notice-status requests, each carrying only the shared body map. Either request
 * is skipped, without notice to its subscriber, when RetrofitManager.bodyMap() returns null.
 */
package com.alleFen.mvp.model

import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.net.HttpResultSubscriber
import com.alleFen.net.RetrofitManager
import com.alleFen.scheduler.SchedulerUtils

class SettingModel {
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
     * Takes no status argument, so the request carries nothing but the body map; the subscriber
     * receives a Boolean.
     */
    fun editNoticeStatus(subscriber: HttpResultSubscriber<Boolean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .editNoticeStatus(it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }
}
