/*
 * Empty subclass of HttpResult whose type argument is this class itself.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

class CommonBean : HttpResult<CommonBean>()
