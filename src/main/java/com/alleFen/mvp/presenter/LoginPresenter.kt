/*
 * Handles the login screen's requests: logging in, sending an SMS code, and loading the area-code
 * list. Each request goes to LoginModel with a subscriber that passes the outcome back to the
 * view. appLogin and getSmsCode show a loading state before the call and dismiss it on both
 * success and error. getAreaCode shows none. Every method calls checkViewAttached first, and the
 * callbacks reach the view through mRootView?., so they skip it when it is null.
 */
package com.alleFen.mvp.presenter

import com.alleFen.base.BasePresenter
import com.alleFen.mvp.contract.LoginContract
import com.alleFen.mvp.model.LoginModel
import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.mvp.model.bean.LoginBean
import com.alleFen.net.HttpResultSubscriber

class LoginPresenter : BasePresenter<LoginContract.View>(), LoginContract.Presenter {

    private val loginModel: LoginModel by lazy {
        LoginModel()
    }


    /**
     * All credential fields and ltype are forwarded unchanged; the presenter does not check which
     * of them are filled.
     */
    override fun appLogin(
        username: String?,
        password: String?,
        phone: String?,
        sms_code: String?,
        ltype: Int,
        phone_country_type : String
    ) {
        checkViewAttached()
        // The non-null assertion relies on checkViewAttached having just passed.
        mRootView!!.showLoading()
        loginModel.appLogin(
            username,
            password,
            phone,
            sms_code,
            ltype,
            phone_country_type,
            object : HttpResultSubscriber<LoginBean>() {
                override fun onSuccess(t: LoginBean, msg: String?) {
                    // Only the list property of LoginBean reaches the view.
                    mRootView?.doSuccess(t.list)
                    mRootView?.dismissLoading()
                }

                override fun _onError(status: Int, msg: String?) {
                    msg?.let { mRootView?.showError(it, status) }
                    mRootView?.dismissLoading()
                }
            })

    }

    /**
     * On success the view starts its countdown timer. On failure it gets the error, then
     * getSmsCodeFailed, then dismissLoading, in that order.
     */
    override fun getSmsCode(phone: String, phone_country_type: String?,code:String) {
        checkViewAttached()
        mRootView!!.showLoading()
        loginModel.getSmsCode(phone, phone_country_type,code,object : HttpResultSubscriber<CommonBean>() {
            override fun onSuccess(t: CommonBean, msg: String?) {
                mRootView?.startCountDownTimer()
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                msg?.let { mRootView?.showError(it, status) }
                mRootView?.getSmsCodeFailed()
                mRootView?.dismissLoading()
            }
        })
    }

    override fun getAreaCode() {
        checkViewAttached()
        loginModel.getAreaCode(object : HttpResultSubscriber<List<AreaCode.DataBean>>() {
            override fun onSuccess(t: List<AreaCode.DataBean>, msg: String?) {
                mRootView?.getAreaCode(t)
            }

            // dismissLoading is called here even though getAreaCode never calls showLoading.
            override fun _onError(status: Int, msg: String?) {
                msg?.let { mRootView?.showError(it, status) }
                mRootView?.dismissLoading()
            }
        })
    }
}
