/*
 * Callbacks a view offers for loading indicators and error display.
 */
package com.alleFen.base

interface IBaseView {
    fun showLoading()
    fun dismissLoading()
    fun showError(errorMsg: String, errorCode: Int)
}
