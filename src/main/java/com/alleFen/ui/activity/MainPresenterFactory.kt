/*
 * Supplies MainPresenter as a function object, and each invoke builds a new instance.
 */
package com.alleFen.ui.activity

import com.alleFen.mvp.presenter.MainPresenter

internal object MainPresenterFactory : () -> MainPresenter {
    override fun invoke(): MainPresenter = MainPresenter()
}
