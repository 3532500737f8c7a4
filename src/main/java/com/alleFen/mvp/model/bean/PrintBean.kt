/*
 * Holds an info text and a url; only url is var and can be reassigned.
 */
package com.alleFen.mvp.model.bean

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

class PrintBean(val info: String,var url: String) : HttpResult<PrintBean>() {
}
