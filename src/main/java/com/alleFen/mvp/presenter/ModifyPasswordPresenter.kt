/*
 * Sends a password change to ModifyPasswordModel and shows a loading indicator until the response
 * arrives. On success the view's updatePasswordSuccess is called. On error the message is shown if
 * there is one. Both paths dismiss the loading indicator.
 */
package com.alleFen.mvp.presenter

import com.alleFen.base.BasePresenter
import com.alleFen.mvp.contract.ModifyPasswordContract
import com.alleFen.mvp.model.ModifyPasswordModel
import com.alleFen.net.HttpResultSubscriber

class ModifyPasswordPresenter : BasePresenter<ModifyPasswordContract.View>(),ModifyPasswordContract.Presenter {

    private val modifyPasswordModel by lazy { ModifyPasswordModel() }

    /**
     * The new password comes first and the old one second, and both are passed to the model in
     * that order.
     */
    override fun editPassword(password: String, old_password: String) {
        checkViewAttached()

        mRootView!!.showLoading()
        modifyPasswordModel.editPassword(password, old_password, object : HttpResultSubscriber<Boolean>(){
            override fun onSuccess(t: Boolean, msg: String?) {
                mRootView?.updatePasswordSuccess()
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }
}
