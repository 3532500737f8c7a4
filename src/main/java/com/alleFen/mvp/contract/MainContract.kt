/*
 * Declares the presenter and view sides of the main screen. The presenter has one request method
 * per server action: login info, home data, session check, scan, logout, password change, printer
 * list, adding a printer, print work and order notices. The view has callbacks that receive those
 * outcomes. Only adding a printer declares a separate failure callback.
 */
package com.alleFen.mvp.contract

import com.alleFen.base.IBaseView
import com.alleFen.mvp.model.bean.BlueTooth
import com.alleFen.mvp.model.bean.CheckLoginBean
import com.alleFen.mvp.model.bean.HomeBean
import com.alleFen.mvp.model.bean.OrderNotice
import com.alleFen.mvp.model.bean.PrintBean
import com.alleFen.mvp.model.bean.ScanBean

interface MainContract {
    interface Presenter {
        /**
         * Both device tokens may be null; phone_brand may not.
         */
        fun updateLoginInfo(phone_brand: String,device_token: String?, jpush_device_token: String?)

        fun getHomeData()

        fun checkLogin()

        fun scan(code: String)

        fun logout()

        fun editPassword(password: String,old_password: String)

        fun getBluetoothPrintList()

        fun addPrint(mcode: String,mkey: String)

        fun ownPrintWork(mkey: String)

        fun orderNotice()

    }

    interface View : IBaseView {
        fun getHomeDataSuccess(homeBean: HomeBean)

        fun checkSuccess(check: CheckLoginBean)

        fun updateStaff(staffTicket: String)

        fun logoutApp()

        fun scanSuccess(t: ScanBean)

        fun updatePasswordSuccess()

        fun setBlueToothList(list: List<BlueTooth>)

        fun addPrintSuccess()

        fun addPrintFailed()

        fun startPrint(model: PrintBean)

        fun setOrderNotice(orderNotice: OrderNotice)

    }
}
