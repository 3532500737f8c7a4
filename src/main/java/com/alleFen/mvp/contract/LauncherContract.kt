/*
 * Pairs a presenter that requests configuration with a view that receives Config.DataBean.
 */
package com.alleFen.mvp.contract

import com.alleFen.base.IBaseView
import com.alleFen.mvp.model.bean.Config

interface LauncherContract {
    interface Presenter {
        fun getConfig()
    }

    interface View : IBaseView {
        fun doSuccess(t: Config.DataBean)
    }
}
