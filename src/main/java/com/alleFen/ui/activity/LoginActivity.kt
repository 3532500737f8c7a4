/*
 * Runs a login screen with two modes, account plus password or phone number plus SMS code,
 * switched by mIsLoginByPassword; setWidgetText and freshUI relabel the same two fields for the
 * current mode. Input goes through the text watchers, which format the phone number and enable the
 * login button, then to LoginPresenter.appLogin, whose result comes back through doSuccess. An SMS
 * code is requested only with a captcha token kept in the "config" preferences; when none is
 * stored, a web page is opened to produce one. Each token is removed from the preferences once it
 * is sent, and also after login or a failed request. The presenter is attached in initView and
 * detached in onDestroy.
 */
package com.alleFen.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.alleFen.base.BaseActivity
import com.alleFen.mvp.contract.LoginContract
import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.Store
import com.alleFen.mvp.presenter.LoginPresenter
import com.alleFen.utils.CodeCountDownTimer
import com.alleFen.utils.PasswordUtils
import com.alleFen.utils.TextUtil
import com.alleFen.view.InteractiveDialog
import com.alleFen.view.popview.SelectStorePopup
import com.zentetor.common.utils.DialogHelperX
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.R
import com.garretor.shopassistant.center.activity.WebMainActivity
import com.garretor.shopassistant.center.dialog.OnDialogClickListener
import com.garretor.shopassistant.center.model.KeyValueBean
import kotlinx.android.synthetic.main.activity_login2.*

import java.lang.ref.WeakReference

/**
 * Implements LoginContract.View, so the presenter reports back through doSuccess,
 * getSmsCodeFailed, startCountDownTimer and getAreaCode.
 */
class LoginActivity : BaseActivity(), LoginContract.View {

    override fun start() {

    }

    /**
     * 是否正在删除
     */
    private var mIsDelete = false

    /**
     * 记录内容长度
     */
    private var mLastContentLength = 0

    /**
     * 隐藏密码的开关  true:隐藏密码  false:显示密码
     */
    private var mCloseEye = true

    /**
     * 是否是账号密码方式登录  true:账号密码登录   false:手机号验证码登录
     */
    private var mIsLoginByPassword = true

    /**
     * 打开验证页面获取captcha_token的requestCode
     */
    private val GET_CAPTCHA_TOKEN = 1000

    /**
     * 获取Presenter
     */
    private val mPresenter: LoginPresenter by lazy {
        // Created on first access, which is the attachView call in initView.
        LoginPresenter()
    }


    /**
     * 获取验证码倒计时
     */
    private val mCountDownTimer = CodeCountDownTimer(60 * 1000, 1000)

    /**
     * 国家区号
     */
    private var mAreaCode: String = "86"

    /**
     * 区号列表
     */
    var areaCodeList: MutableList<AreaCode.DataBean> = ArrayList()


    override fun getTitleContent(): String? {
        return ""
    }

    override fun layoutId(): Int {
        return R.layout.activity_login2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initData() {
        // While counting, the get-code button cannot be clicked and shows whole seconds left, e.g.
        // l = 59000 gives "59秒"; onFinish makes it clickable again with the theme color.
        mCountDownTimer.setOnTimeDownListener(object : CodeCountDownTimer.OnTimeDownListener {
            override fun onTick(l: Long) {
                tv_get_code.isClickable = false
                tv_get_code.text = DYApp.getForeign("${(l / 1000)}秒")
                tv_get_code.setTextColor(Color.parseColor("#626262"))

            }

            override fun onFinish() {
                tv_get_code.text = DYApp.getForeign("重新获取")
                tv_get_code.isClickable = true
                tv_get_code.setTextColor(resources.getColor(R.color.color_theme))
            }

        })
    }

    override fun initView() {
        //绑定view
        mPresenter.attachView(this)
        //设置按钮文字
        setWidgetText()
        //展示最下方的文字
        showBottomView()
        //editText监听方法
        addEditTextWatcher()
        //设置隐藏按钮
        rl_eye.setOnClickListener {
            // Flips the flag first, then has PasswordUtils apply it to the password field and the
            // eye icon.
            mCloseEye = !mCloseEye
            PasswordUtils.changePwd(mCloseEye, et_password, iv_eye)
        }
        //改变登录方式
        tv_other_login.setOnClickListener {
            // Both fields are cleared because each holds a different kind of value in the other
            // mode; the clears also run the watchers, which turn the login button off.
            mIsLoginByPassword = !mIsLoginByPassword
            et_account.text.clear()
            et_password.text.clear()
            freshUI()
        }
        //登录
        btn_login.setOnClickListener {
            // The policy checkbox blocks login in both modes before any field is read.
            if (!cb_policy.isChecked) {
                ToastUtils.showLong("请先阅读并勾选页面底部协议")
                return@setOnClickListener
            }
            if (mIsLoginByPassword) {
                // Account mode: account is trimmed, the password is sent as typed, the phone and
                // code slots are null, and the type is 1.
                mPresenter.appLogin(
                    et_account.text.toString().trim(),
                    et_password.text.toString(),
                    null,
                    null,
                    1,
                    mAreaCode
                )
            } else {
                // SMS mode: spaces added by the phone watcher are stripped, the code goes in the
                // password field's value, and the type is 2.
                mPresenter.appLogin(
                    null,
                    null,
                    et_account.text.toString().trim().replace(" ", ""),
                    et_password.text.toString(),
                    2,
                    mAreaCode
                )
            }
        }
        //获取短信验证码
        tv_get_code.setOnClickListener {
            // Only emptiness is checked here; the number is not otherwise validated before a
            // request.
            if (TextUtils.isEmpty(et_account.text.toString().trim())) {
                ToastUtils.showLong("请输入手机号")
                return@setOnClickListener
            }
            val captchaConfig = SPUtils.getInstance("config")
            val code_captcha_url = captchaConfig.getString("code_captcha_url")
            val code_captcha_token = captchaConfig.getString("captcha_token")
            // With no stored token the captcha page is opened, and onActivityResult sends the
            // request once it returns.
            if (TextUtils.isEmpty(code_captcha_token)) {
                val intent = Intent(this, WebMainActivity::class.java)
                intent.putExtra("url", code_captcha_url)
                intent.putExtra("isShowNav", true)
                startActivityForResult(intent, GET_CAPTCHA_TOKEN)
            } else {
                // A stored token is used once: it is removed right after the request is made.
                mPresenter.getSmsCode(et_account.text.toString().trim().replace(" ", ""), mAreaCode, code_captcha_token)
                captchaConfig.remove("captcha_token")

            }
        }
        //忘记密码
        tv_forget_password.setOnClickListener {
            //对话框提示
            val dialog = InteractiveDialog(this, InteractiveDialog.TYPE.ONE_BUTTON)

            // Single-button dialog whose OK and cancel callbacks both just dismiss it.
            dialog.run {
                setTitle(DYApp.getForeign("忘记密码"))
                setOkTitle(DYApp.getForeign("知道了"))
                setSummary(DYApp.getForeign(DYApp.getForeign("如忘记密码，请使用手机验证码登录后，到【设置-修改密码】中即可修改")))

                setOnDialogClickListener(object : OnDialogClickListener {
                    override fun onOk() {
                        dismiss()
                    }

                    override fun onCancel() {
                        dismiss()
                    }

                })
                show()
            }
        }

        //调用获取国家区号
        mPresenter.getAreaCode()

        //打开国家选择对话框
        ll_select_areaCode.setOnClickListener {
            showSelectAreaCodeDialog()
        }
    }

    /**
     * Reapplies the mode after a mode switch or a language change.
     */
    private fun freshUI() {
        if (mIsLoginByPassword) {
            // Account mode restores the eye setting, so the password stays hidden or shown as the
            // user left it.
            PasswordUtils.changePwd(mCloseEye, et_password, iv_eye)
        } else {
            // In SMS mode the code is always shown as plain text.
            et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }
        setWidgetText()
    }


    /**
     * 添加EditText的监听方法
     */
    private fun addEditTextWatcher() {
        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Phone formatting runs only in SMS mode and groups the digits 3-4-4. Typing the
                // 4th character of "1381" inserts a space at index 3, giving "138 1"; reaching
                // "138 12345" inserts at index 8, giving "138 1234 5".
                if (!mIsLoginByPassword) {
                    val trim = StringBuffer(charSequence)
                    //若是按顺序添加,则为false
                    mIsDelete = charSequence.length <= mLastContentLength
                    if (!mIsDelete) {
                        if (charSequence.length == 4 || charSequence.length == 9) {
                            if (charSequence.length == 4) {
                                trim.insert(3, " ")
                            } else {
                                trim.insert(8, " ")
                            }
                            // setText runs this watcher again before this call ends; the nested
                            // call sees a longer text and no deletion, so it does not insert
                            // again, and the outer call then records the final length.
                            et_account.setText(trim.toString())
                            et_account.setSelection(trim.length)
                        }
                    }
                    // Deleting back to length 4 or 9 drops the trailing space, e.g. "138 1"
                    // becomes "138 " and then "138", so the cursor never stops after a bare
                    // separator.
                    if (mIsDelete && (charSequence.length == 4 || charSequence.length == 9)) {
                        trim.deleteCharAt(trim.length - 1)
                        et_account.setText(trim.toString())
                        et_account.setSelection(trim.length)
                    }
                    // Length of the text after any edit here, compared on the next change to
                    // detect deletion.
                    mLastContentLength = trim.length
                }
                // The button is on only when both fields have text; the password is trimmed for
                // this check.
                if (!TextUtils.isEmpty(charSequence.toString()) && !TextUtils.isEmpty(et_password.text.toString().trim { it <= ' ' })) {
                    changeBtnLoginStatus(true)
                } else {
                    changeBtnLoginStatus(false)
                }
            }
        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Mirror of the account check; the account is counted only if it has text other
                // than spaces.
                if (!TextUtils.isEmpty(charSequence.toString()) && !TextUtils.isEmpty(et_account.text.toString().trim { it <= ' ' }.replace(" ", ""))) {
                    changeBtnLoginStatus(true)
                } else {
                    changeBtnLoginStatus(false)
                }
            }
        })
    }


    /**
     * 显示底部文字
     */
    private fun showBottomView() {
        // Colors the two named phrases with the theme color inside the sentence.
        val string = TextUtil.changeColorByWords(
            resources.getColor(R.color.color_theme),
            "登录代表您已同意用户协议 和 隐私政策 ",
            "用户协议",
            "隐私政策",
            true,
            this
        )
        tv_note.run {
            text = string
            // LinkMovementMethod lets clickable spans in the text receive taps; a transparent
            // highlight color removes the tap background.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * 设置界面的按钮样式
     */
    private fun setWidgetText() {
        //区号
        if (mIsLoginByPassword || areaCodeList.isEmpty()) {
            //隐藏区号的显示
            ll_select_areaCode.visibility = View.GONE
        } else {
            // The area code row is shown only in SMS mode and only after a non-empty list has
            // arrived.
            ll_select_areaCode.visibility = View.VISIBLE
        }

        if (mIsLoginByPassword) {
            tv_current_login.text = DYApp.getForeign("账号")
            tv_other_login.text = DYApp.getForeign("手机号登录")
            et_account.hint = DYApp.getForeign("请输入您的账号")
            tv_password.text = DYApp.getForeign("密码")
            et_password.hint = DYApp.getForeign("请输入密码")
            tv_forget_password.text = DYApp.getForeign("忘记密码？")
            tv_forget_password.visibility = View.VISIBLE
            rl_eye.visibility = View.VISIBLE
            tv_get_code.visibility = View.GONE
            //设置输入类型为文本
            et_account.inputType = InputType.TYPE_CLASS_TEXT
        } else {
            tv_current_login.text = DYApp.getForeign("手机号")
            tv_other_login.text = DYApp.getForeign("账号登录")
            et_account.hint = DYApp.getForeign("请输入手机号码")
            tv_password.text = DYApp.getForeign("验证码")
            et_password.hint = DYApp.getForeign("请输入短信验证码")
            tv_forget_password.visibility = View.GONE
            rl_eye.visibility = View.GONE
            tv_get_code.visibility = View.VISIBLE

            //若已经获取过验证码,则进行置灰样式
            val sp = SPUtils.getInstance("config")
            // A stored token means a code request is still pending, so the button stays disabled
            // until the token is cleared.
            val captchaToken = sp.getString("captcha_token")
            if (TextUtils.isEmpty(captchaToken)){
                //未发起获取验证码请求
                tv_get_code.setTextColor(Color.parseColor("#00C36E"))
                tv_get_code.isClickable = true
            }else{
                tv_get_code.setTextColor(Color.parseColor("#626262"))
                tv_get_code.isClickable = false
            }
            tv_get_code.invalidate()
            //设置输入类型为数字
            et_account.inputType = InputType.TYPE_CLASS_NUMBER

        }

        // When the keyboard is showing it is hidden and then toggled back, after the input type of
        // the account field has changed.
        if (KeyboardUtils.isSoftInputVisible(this)) {
            KeyboardUtils.hideSoftInput(this)
            KeyboardUtils.toggleSoftInput()
        }

        // Unlike the watchers, this turns the button on if either field has text.
        if (TextUtils.isEmpty(et_account.text) && TextUtils.isEmpty(et_password.text)) {
            changeBtnLoginStatus(false)
        } else {
            changeBtnLoginStatus(true)
        }
    }

    /**
     * 改变登录按钮的状态
     * @param isActive Boolean
     */
    private fun changeBtnLoginStatus(isActive: Boolean) {
        // Clickable and selected are always set together, so the button's look matches whether it
        // reacts.
        btn_login.isClickable = isActive
        btn_login.isSelected = isActive
    }

    /**
     * 登陆成功后回调
     */
    override fun doSuccess(list: List<Store>) {
        // After an SMS login the token is removed, so the next request needs a new one.
        if (!mIsLoginByPassword) {
            SPUtils.getInstance("config").remove("captcha_token")
        }
        val spUsers = SPUtils.getInstance("users")
        when {
            // With more than one store the user picks one in a popup and nothing is saved until
            // select is called.
            list.isNotEmpty() && list.size > 1 -> {
                //显示选择提示
                val selectStorePopup = SelectStorePopup(this, list)

                selectStorePopup.showAtLocation(rl_parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                selectStorePopup.setOnSelectListener(object : SelectStorePopup.OnSelectListener {
                    override fun select(index: Int) {
                        // Ticket, username and is_notice of the chosen store go to the "users"
                        // preferences, and the ticket is also set on DYApp.
                        spUsers.put("ticket", list[index].ticket)
                        spUsers.put("username", list[index].user.username)
                        spUsers.put("is_notice", list[index].user.is_notice)
                        DYApp.ticket = list[index].ticket
                        jumpToMainActivity()
                    }

                    // Closing the popup without a choice in SMS mode resets the code button,
                    // clears the entered code and drops the token, so the next code must be
                    // requested again.
                    override fun unSelect() {
                        if (!mIsLoginByPassword) {
                            tv_get_code.setTextColor(Color.parseColor("#00C36E"))
                            tv_get_code.invalidate()
                            tv_get_code.isClickable = true
                            et_password.text.clear()
                            SPUtils.getInstance("config").remove("captcha_token")
                        }
                    }

                })
            }
            // A single store is used directly without the popup.
            list.isNotEmpty() -> {
                spUsers.put("ticket", list[0].ticket)
                spUsers.put("username", list[0].user.username)
                spUsers.put("is_notice", list[0].user.is_notice)
                DYApp.ticket = list[0].ticket
                jumpToMainActivity()
            }
            else -> ToastUtils.showLong("没有返回店铺信息")
        }
    }


    /**
     * 跳转到主界面
     */
    private fun jumpToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // The login screen is finished so it is not left on the back stack.
        finish()
    }

    /**
     * 获取短信验证码失败,需要清除缓存数据
     */
    override fun getSmsCodeFailed() {
        // Removing the token, along with the unlock below, lets the user start a new captcha
        // request.
        SPUtils.getInstance("config").remove("captcha_token")
        //验证码失效,重新赋值
        tv_get_code.setTextColor(Color.parseColor("#00C36E"))
        tv_get_code.isClickable = true


    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GET_CAPTCHA_TOKEN) {
            // The token is read from preferences, not from the result Intent, and resultCode is
            // not checked. If the captcha page saved nothing, no SMS request is sent. A sent token
            // is removed, as on a tap of the get-code button.
            val captchaToken = SPUtils.getInstance("config").getString("captcha_token")
            if (!TextUtils.isEmpty(captchaToken)) {
                // The phone number is cleaned as in the get-code click handler.
                mPresenter.getSmsCode(et_account.text.toString().trim().replace(" ", ""), mAreaCode, captchaToken)
                SPUtils.getInstance("config").remove("captcha_token")
            }
        }
    }

    override fun startCountDownTimer() {
        // The countdown listener from initData then locks the button and shows the seconds.
        mCountDownTimer.start()
    }

    /**
     * 显示选择国家区号的对话框
     */
    fun showSelectAreaCodeDialog() {
        //判断区号列表是否为空
        if (areaCodeList.isNotEmpty()) {
            // The dialog gets a weak reference to this activity; the chosen key becomes the code
            // that is sent and the value becomes the label.
            DialogHelperX.createSelectAreaCodeDialog(
                WeakReference(this),
                areaCodeList,
                object : DialogHelperX.Companion.OnDialogResultListener<KeyValueBean> {
                    override fun onDialogResult(bean: KeyValueBean) {
                        Log.e("xcy", "当前选中的是:${bean.key}")
                        //选中区号回调
                        tv_areaCode.text = bean.value
                        mAreaCode = bean.key
                    }
                })
        } else {
            // The list stays empty until getAreaCode delivers entries.
            ToastUtils.showShort("当前不支持选择区号")
        }
    }

    override fun getAreaCode(list: List<AreaCode.DataBean>) {
        // The presenter's list is copied into a new mutable list.
        areaCodeList = list.toMutableList()
        Log.e("xcy", "获取区号:${areaCodeList.toString()}")
        if (areaCodeList.isNotEmpty()) {
            // The first entry becomes the default, replacing "86".
            tv_areaCode.text = areaCodeList[0].show
            mAreaCode = areaCodeList[0].code
        } else {
            // With no entries only the label is hidden; mAreaCode keeps its current value.
            tv_areaCode.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplies the translated fixed labels each time the screen comes back.
        tv_welcome.text = DYApp.getForeign("欢迎登录店员中心")
        tv_hello.text = DYApp.getForeign("您好")+"，"
        tv_current_login.text = DYApp.getForeign("账号")
        tv_get_code.text = DYApp.getForeign("获取验证码")
        btn_login.text = DYApp.getForeign("登录")
    }

    override fun refreshLanguage() {
        tv_welcome.text = DYApp.getForeign("欢迎登录店员中心")
        tv_hello.text = DYApp.getForeign("您好")+"，"
        tv_current_login.text = DYApp.getForeign("账号")
        tv_get_code.text = DYApp.getForeign("获取验证码")
        btn_login.text = DYApp.getForeign("登录")
        // Unlike onResume, this also calls freshUI, so the labels that depend on the mode are
        // translated again.
        freshUI()
    }

}
