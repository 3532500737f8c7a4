/*
 * View that also receives one page of list results, possibly null.
 */
package com.alleFen.base

import com.cyronor.intelligencecommunity.mvp.model.bean.BaseListEntity

interface RefreshView<T : Any> : IBaseView {
    fun loadDataSuccessList(beanList: BaseListEntity<T>?)
}
