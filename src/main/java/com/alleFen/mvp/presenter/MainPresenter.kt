/*
 * Connects the main screen to MainModel. Each public method checks that a view is attached, hands
 * one request to the model with a subscriber, and turns the subscriber's success or error callback
 * into calls on the view. Most requests wrap the call in showLoading and dismissLoading, but
 * updateLoginInfo, checkLogin, ownPrintWork and orderNotice never call showLoading. On error the
 * view's showError is called only when the message is non-null. Inside callbacks the view is read
 * with safe calls, so nothing happens if mRootView is null by then.
 */
package com.alleFen.mvp.presenter

import com.alleFen.base.BasePresenter
import com.alleFen.mvp.contract.MainContract
import com.alleFen.mvp.model.MainModel
import com.alleFen.mvp.model.bean.BlueTooth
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

class MainPresenter : BasePresenter<MainContract.View>(),MainContract.Presenter {

    /**
     * Created on first use and kept for the presenter's lifetime, so every request goes through
     * the same model instance.
     */
    private val mainModel by lazy { MainModel() }

    override fun updateLoginInfo(phone_brand: String, device_token: String?, jpush_device_token: String?) {
        checkViewAttached()

        // The Boolean result is ignored on success; only failures that carry a message reach the
        // view.
        mainModel.updateLoginInfo(phone_brand, device_token, jpush_device_token, object : HttpResultSubscriber<Boolean>() {
            override fun onSuccess(t: Boolean, msg: String?) {}

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)
            }
        })
    }

    override fun getHomeData() {
        checkViewAttached()

        // The !! throws if mRootView is null at call time, whereas the callbacks below use ?. and
        // silently skip a null view.
        mRootView!!.showLoading()
        mainModel.getHomeData(object : HttpResultSubscriber<HomeBean>() {
            override fun onSuccess(t: HomeBean, msg: String?) {
                // The view receives the data before the loading indicator is dismissed.
                mRootView?.getHomeDataSuccess(t)
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    override fun scan(code: String) {
        checkViewAttached()

        mRootView!!.showLoading()
        mainModel.scan(code, object : HttpResultSubscriber<ScanBean>() {
            override fun onSuccess(t: ScanBean, msg: String?) {
                mRootView?.scanSuccess(t)
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    override fun checkLogin() {
        checkViewAttached()

        mainModel.checkLogin(object : HttpResultSubscriber<CheckLoginBean>() {
            override fun onSuccess(t: CheckLoginBean, msg: String?) {
                mRootView?.checkSuccess(t)
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    override fun logout() {
        checkViewAttached()

        mRootView!!.showLoading()
        mainModel.logout(object : HttpResultSubscriber<CommonBean>() {
            override fun onSuccess(t: CommonBean, msg: String?) {
                // logoutApp runs only after the server confirms the logout; on error it is not
                // called and only the message is shown.
                mRootView?.logoutApp()
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    /**
     * Same request flow as ModifyPasswordPresenter.editPassword, with the new password first and
     * the old one second, but the results are reported to the main view.
     */
    override fun editPassword(password: String, old_password: String) {
        checkViewAttached()

        mRootView!!.showLoading()
        mainModel.editPassword(password, old_password, object : HttpResultSubscriber<Boolean>(){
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

    override fun getBluetoothPrintList() {
        checkViewAttached()

        mRootView!!.showLoading()
        mainModel.getBluetoothPrintList(object : HttpResultSubscriber<BluetoothList>() {
            override fun onSuccess(t: BluetoothList, msg: String?) {
                // Only the list field of the response is passed on, not the whole BluetoothList.
                mRootView?.setBlueToothList(t.list)
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                // On error the view still gets an empty list, so it receives a list on both paths,
                // and it gets that list before any error message.
                mRootView?.setBlueToothList(arrayListOf<BlueTooth>())

                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    override fun addPrint(mcode: String, mkey: String) {
        checkViewAttached()

        mRootView!!.showLoading()
        // Uses the list-shaped subscriber; the returned items are not read, and only the fact of
        // success matters.
        mainModel.addPrint(mcode, mkey, object : HttpListResultSubscriber<CommonListBean>(){
            override fun onSuccess(t: List<CommonListBean>, msg: String?) {
                mRootView?.addPrintSuccess()
                mRootView?.dismissLoading()
            }

            override fun _onError(status: Int, msg: String?) {
                // addPrintFailed is called on every error, even when msg is null and showError is
                // skipped.
                mRootView?.addPrintFailed()

                if (msg != null)
                    mRootView?.showError(msg, status)

                mRootView?.dismissLoading()
            }
        })
    }

    override fun ownPrintWork(mkey: String) {
        checkViewAttached()

        // The PrintBean from the response goes straight to startPrint, and no loading indicator is
        // shown or dismissed.
        mainModel.ownPrintWork(mkey, object : HttpResultSubscriber<PrintBean>() {
            override fun onSuccess(t: PrintBean, msg: String?) {
                mRootView?.startPrint(t)
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)
            }
        })
    }

    override fun orderNotice() {
        checkViewAttached()

        // The notice is fetched without a loading indicator, and failures are reported only
        // through showError.
        mainModel.orderNotice(object : HttpResultSubscriber<OrderNotice>(){
            override fun onSuccess(t: OrderNotice, msg: String?) {
                mRootView?.setOrderNotice(t)
            }

            override fun _onError(status: Int, msg: String?) {
                if (msg != null)
                    mRootView?.showError(msg, status)
            }
        })
    }
}
