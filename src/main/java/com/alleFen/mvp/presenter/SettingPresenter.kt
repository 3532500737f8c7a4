/*
 * Runs the settings screen's logout and notice-status toggle. Each call checks that the view is
 * attached and shows loading. It then passes the model an HttpResultSubscriber whose onSuccess or
 * _onError reports back to the view and hides loading. The callbacks use safe calls on mRootView,
 * so a view that has gone by then is skipped.
 */
package com.alleFen.mvp.presenter

import com.alleFen.base.BasePresenter
import com.alleFen.mvp.contract.SettingContract
import com.alleFen.mvp.model.SettingModel
import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.net.HttpResultSubscriber

class SettingPresenter : BasePresenter<SettingContract.View>(), SettingContract.Presenter {
    /**
     * Built on first use, so a presenter that never logs out or toggles notices never creates a
     * model.
     */
    private val settingModel: SettingModel by lazy {
        SettingModel()
    }

    override fun logout() {
        checkViewAttached()
        mRootView!!.showLoading()
        settingModel.logout(object : HttpResultSubscriber<CommonBean>() {
            /**
             * 正确返回
             */
            public override fun onSuccess(t: CommonBean, msg: String?) {
                mRootView?.logout()
                mRootView?.dismissLoading()
            }

            /**
             * 错误返回
             */
            public override fun _onError(status: Int, msg: String?) {
                // A null message shows no error, but loading is still dismissed below.
                if (msg != null) {
                    mRootView?.showError(msg, status)
                }
                mRootView?.dismissLoading()
            }
        })
    }

    override fun editNoticeStatus() {
        checkViewAttached()
        mRootView!!.showLoading()
        settingModel.editNoticeStatus(object : HttpResultSubscriber<Boolean>() {
                /**
                 * 正确返回
                 */
            public override fun onSuccess(t: Boolean, msg: String?) {
                mRootView?.editNoticeStatusSuccess()
                mRootView?.dismissLoading()
            }

            /**
             * 错误返回
             */
            public override fun _onError(status: Int, msg: String?) {
                // As in logout, a null message skips showError, but loading is always dismissed.
                if (msg != null) {
                    mRootView?.showError(msg, status)
                }
                mRootView?.dismissLoading()
            }
        })
    }
}
