/*
 * Submits a password change by sending the new password, the old one and the shared body map to
 * the service. The Boolean result reaches the subscriber unless bodyMap() returns null, in which
 * case nothing is sent.
 */
package com.alleFen.mvp.model

import com.alleFen.net.HttpResultSubscriber
import com.alleFen.net.RetrofitManager
import com.alleFen.scheduler.SchedulerUtils

class ModifyPasswordModel {

    fun editPassword(password: String,old_password: String, subscriber: HttpResultSubscriber<Boolean>) {
        val map = RetrofitManager.bodyMap()
        map?.let {
            RetrofitManager.getService()
                    .editPassword(password,old_password,it)
                    .compose(SchedulerUtils.ioToMain())
                    .subscribe(subscriber)
        }
    }

}
