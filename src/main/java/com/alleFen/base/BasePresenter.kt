/*
 * Holds the view that a presenter reports to. mRootView is set by attachView and is null again
 * after detachView, so checkViewAttached throws whenever it is called outside that window.
 */
package com.alleFen.base

/**
 * Presenter 基类：持有 View，请求前须先 attachView
 */
open class BasePresenter<V : IBaseView> : IPresenter<V> {

    protected var mRootView: V? = null
        private set

    override fun attachView(mRootView: V) {
        this.mRootView = mRootView
    }

    override fun detachView() {
        mRootView = null
    }

    fun checkViewAttached() {
        if (mRootView == null) throw IllegalStateException("Please call attachView(view) before requesting data")
    }
}
