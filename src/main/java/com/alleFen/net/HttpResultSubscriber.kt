/*
 * Base observer for single-object responses. onNext sends code 1000 with a non-null result to
 * onSuccess, and any other code with its message to _onError. onError logs the throwable and maps
 * it to a status code, and unlike the list subscriber it shows no toast.
 */
package com.alleFen.net

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult
import com.blankj.utilcode.util.LogUtils
import com.alleFen.net.exception.RefreshTokenException
import com.alleFen.net.exception.ResultException
import com.alleFen.net.exception.TokenException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

//统一返回结果处理
abstract class HttpResultSubscriber<T> : Observer<HttpResult<T>> {
    public override fun onSubscribe(d: Disposable) {

    }

    public override fun onNext(value: HttpResult<T>) {
        if (value.code == 1000) {
            value.result?.let { onSuccess(it, value.msg) }
        } else {
            try {
                _onError(value.code, value.msg)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }

    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        LogUtils.e("error", e.toString())
        // Timeouts and connection failures become -9999, and ResultException passes on its own
        // code and message. Token exceptions end without calling _onError, and everything else
        // becomes 404.
        when (e) {
            is SocketTimeoutException, is ConnectException, is TimeoutException -> {
                _onError(-9999, "网络链接超时,请稍后重试")
            }
            is ResultException -> _onError(e.errCode, e.msg)
            is TokenException,
            is RefreshTokenException -> {
            }
            else -> _onError(404, "网络链接超时,请稍后重试")
        }

    }

    override fun onComplete() {
    }

    //服务器返回的数据解析正常时调用
    abstract fun onSuccess(t: T, msg: String?)

    //服务器返回的数据解析异常
    abstract fun _onError(status: Int, msg: String?)
}
