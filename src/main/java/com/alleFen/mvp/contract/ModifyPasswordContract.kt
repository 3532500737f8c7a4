/*
 * A presenter submits new and old passwords; the view is told only of success.
 */
package com.alleFen.mvp.contract

import com.alleFen.base.IBaseView

interface ModifyPasswordContract {
    interface Presenter {
        fun editPassword(password: String,old_password: String)
    }

    interface View : IBaseView {
        fun updatePasswordSuccess()

    }
}
