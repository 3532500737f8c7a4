/*
 * Empty subclass fixing HttpResult's type argument to CheckLoginBean, adding no members.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

class CheckLoginBean2 : HttpResult<CheckLoginBean>()
