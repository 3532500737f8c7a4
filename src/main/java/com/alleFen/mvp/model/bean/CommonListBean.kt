/*
 * Empty subclass of HttpResult typed with a list of its own instances.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

class CommonListBean:HttpResult<List<CommonListBean>>()
