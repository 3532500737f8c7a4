/*
 * Presenter contract: attachView binds a view, detachView releases it.
 */
package com.alleFen.base

interface IPresenter<V : IBaseView> {

    fun attachView(mRootView: V)

    fun detachView()

}
