/*
 * A presenter for logout and notice-status changes, with a view for each outcome.
 */
package com.alleFen.mvp.contract

import com.alleFen.base.IBaseView

interface SettingContract {
    interface Presenter {
        fun logout()

        fun editNoticeStatus()

    }

    interface View : IBaseView {
        fun logout()

        fun editNoticeStatusSuccess()

    }
}
