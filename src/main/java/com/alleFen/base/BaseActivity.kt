/*
 * Base for the app's plain Activities. onCreate builds a shared frame with a title bar, puts the
 * subclass layout inside it, wraps that in a status layout with loading, empty and error views,
 * and then runs the subclass hooks. While the Activity lives, it is registered with AppManager and
 * subscribed to the language-change bus, and onDestroy undoes both. The loading dialog and the
 * error toast let it serve as the view side of a presenter.
 */
package com.alleFen.base

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.Observer

import com.blankj.utilcode.util.ToastUtils
import com.alleFen.utils.StatusBarUtil
import com.alleFen.view.CustomProgress
import com.alleFen.view.TitleLayout
import com.zentetor.common.language.ILanguageView
import com.zentetor.common.language.LanguageUtil
import com.zentetor.common.language.LiveDataBus
import com.garretor.shopassistant.center.AppManager
import com.garretor.shopassistant.center.R

import me.bakumon.statuslayoutmanager.library.DefaultOnStatusChildClickListener
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

/**
 * 页面内容填入 common_root_view，外层带标题栏与状态布局（同 BaseFragment）。
 * 顺序：initData → initBar → initStatusLayout → initView → start
 */
abstract class BaseActivity : Activity(), IBaseView, ILanguageView {
    /**
     * Assigned only in initStatusLayout. If an override skips super, it stays unset, and reading
     * it then throws UninitializedPropertyAccessException.
     */
    protected lateinit var statusLayoutManager: StatusLayoutManager

    /**
     * Created on first access and then reused, so showLoading and dismissLoading always act on the
     * same dialog.
     */
    private val mCustomProgress by lazy { CustomProgress(this) }

    /**
     * Kept in a field so that onDestroy removes the very instance it registered. The posted
     * Boolean is ignored, and any post just calls refreshLanguage.
     */
    private val mLanguageObserver = Observer<Boolean> { refreshLanguage() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.getAppManager().addActivity(this)
        actionBar?.hide()
        setContentView(R.layout.common_fragment_base)
        // Passing common_root_view as the parent attaches the subclass layout inside the shared
        // frame, so findViewById in the later hooks can reach views from both layouts.
        layoutInflater.inflate(layoutId(), findViewById<FrameLayout>(R.id.common_root_view))
        initData()
        initBar(true)
        initStatusLayout()
        initView()
        // observeForever is not tied to the lifecycle, so the removeObserver call in onDestroy is
        // the only thing that ends this subscription.
        LiveDataBus.get().with<Boolean>(LanguageUtil.CHANGE_LANGUAGE).observeForever(mLanguageObserver)
        start()
    }

    abstract fun layoutId(): Int

    abstract fun initData()

    abstract fun initView()

    abstract fun start()

    abstract fun getTitleContent(): String?

    /**
     * 标题为空则隐藏标题栏；首次进入时设置状态栏
     */
    protected open fun initBar(isFirst: Boolean) {
        val strTitle = getTitleContent()
        val lyTitle = findViewById<TitleLayout>(R.id.common_toolbar)
        if (strTitle.isNullOrEmpty()) {
            lyTitle.visibility = View.GONE
        } else {
            lyTitle.visibility = View.VISIBLE
            lyTitle.textViewTitle.text = strTitle
        }
        if (isFirst) StatusBarUtil.darkMode(this)
    }

    /**
     * Override this to lay the loading, empty and error views over some other view instead of the
     * whole content area.
     */
    protected open fun getStatusShowView(): View {
        return findViewById<FrameLayout>(R.id.common_root_view)
    }

    protected open fun initStatusLayout() {
        statusLayoutManager = StatusLayoutManager.Builder(getStatusShowView())
            .setLoadingLayout(R.layout.layout_common_loding)
            .setEmptyLayout(R.layout.layout_common_nodata)
            .setErrorLayout(R.layout.layout_common_error)
            .setErrorClickViewID(R.id.net_error_ly)
            // 点击错误布局重试：再走一次 start（同 BaseFragment 的 lazyLoad）
            .setOnStatusChildClickListener(object : DefaultOnStatusChildClickListener() {
                override fun onErrorChildClick(view: View) = start()
            })
            .build()
    }

    /**
     * 语言包更新后刷新页面文字
     */
    override fun refreshLanguage() {
    }

    override fun showLoading() {
        // The isShowing check keeps a second call from showing the same dialog again while it is
        // already up.
        if (!mCustomProgress.isShowing) mCustomProgress.show()
    }

    override fun dismissLoading() {
        if (mCustomProgress.isShowing) mCustomProgress.dismiss()
    }

    override fun showError(errorMsg: String, errorCode: Int) {
        ToastUtils.showLong(errorMsg)
    }

    override fun onDestroy() {
        LiveDataBus.get().with<Boolean>(LanguageUtil.CHANGE_LANGUAGE).removeObserver(mLanguageObserver)
        dismissLoading()
        AppManager.getAppManager().removeActivity(this)
        super.onDestroy()
    }
}
