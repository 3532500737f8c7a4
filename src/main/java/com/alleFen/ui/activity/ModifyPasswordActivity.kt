/*
 * Lets a user change their password. initView attaches ModifyPasswordPresenter, sets the labels
 * and hints through DYApp.getForeign, and wires the finish button to check the three fields before
 * calling editPassword. The presenter answers through updatePasswordSuccess, which closes the
 * screen, and onDestroy detaches it.
 */
package com.alleFen.ui.activity

import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.alleFen.base.BaseActivity
import com.alleFen.mvp.contract.ModifyPasswordContract
import com.alleFen.mvp.presenter.ModifyPasswordPresenter
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R
import kotlinx.android.synthetic.main.activity_modify_password.*

/**
 * : 修改密码
 **/
class ModifyPasswordActivity : BaseActivity(), ModifyPasswordContract.View {

    // Built on first use in initView and reused through the detach in onDestroy.
    private val mPresenter by lazy {
        ModifyPasswordPresenter()
    }

    override fun getTitleContent(): String? {
        return DYApp.getForeign("修改密码")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun layoutId(): Int {
        return R.layout.activity_modify_password
    }

    override fun initView() {
        mPresenter.attachView(this)
        tv_old_password.text = DYApp.getForeign("旧密码")
        et_old_password.hint = DYApp.getForeign("请输入旧密码")
        tv_new_password.text = DYApp.getForeign("新密码")
        et_new_password.hint = DYApp.getForeign("请输入6位以上的新密码")
        tv_confirm_password.text = DYApp.getForeign("确认密码")
        et_confirm_password.hint = DYApp.getForeign("请再次输入新密码")
        btn_finish.text = DYApp.getForeign("确认修改")
        // 确定按钮的点击事件
        btn_finish.setOnClickListener {
            // Checks run in order and each returns early with its own toast, so only the first
            // problem is reported.
            if (TextUtils.isEmpty(et_old_password.text)) {
                ToastUtils.showLong("请输入旧密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_new_password.text)) {
                ToastUtils.showLong("请输入6位以上的新密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_confirm_password.text)) {
                ToastUtils.showLong("请再次输入新密码")
                return@setOnClickListener
            }
            // Reached only when all three fields are filled, so this catches two different new
            // entries.
            if (et_new_password.text.toString() != et_confirm_password.text.toString()) {
                ToastUtils.showLong("两次密码不一致哦~")
                return@setOnClickListener
            }
            // The new password goes first and the old password second.
            mPresenter.editPassword(
                et_new_password.text.toString(),
                et_old_password.text.toString()
            )

        }
    }

    override fun initData() {

    }

    /**
     * 更改密码成功后关闭该界面
     */
    override fun updatePasswordSuccess() {
        finish()
    }

    override fun start() {

    }

    override fun onDestroy() {
        // Undoes the attach from initView before the activity's own teardown.
        mPresenter.detachView()
        super.onDestroy()
    }
}
