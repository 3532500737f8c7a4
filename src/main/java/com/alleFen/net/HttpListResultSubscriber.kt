/*
 * Observes values of any type, casts each to an HttpResult holding a list, and routes it by code.
 * Code 1000 with a non-null result goes to onSuccess, and any other code goes to _onError. A null
 * result with code 1000 reaches neither callback. Stream errors are mapped to status codes for
 * _onError, and a toast is shown for network failures.
 */
package com.alleFen.net

import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult
import com.blankj.utilcode.util.ToastUtils
import com.alleFen.net.exception.RefreshTokenException
import com.alleFen.net.exception.ResultException
import com.alleFen.net.exception.TokenException

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

abstract class HttpListResultSubscriber<T> : Observer<Any> {
    public override fun onSubscribe(d: Disposable) {
    }

    public override fun onNext(value: Any) {
        // Bridges the Observer<Any> signature to the typed overload below.
        onNext(value as HttpResult<List<T>>)
    }

    fun onNext(value: HttpResult<List<T>>) {
        //服务器返回的错误码为1000则为成功,否则为失败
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
        // Timeouts and connection failures map to -9999. ResultException keeps its own code and
        // message, token exceptions call nothing, and anything else maps to 404.
        when (e) {
            is SocketTimeoutException, is ConnectException,is TimeoutException -> {
                ToastUtils.showShort("网络链接超时,请稍后重试")
                _onError(-9999, "网络链接超时,请稍后重试")
            }
            is ResultException -> _onError(e.errCode, e.msg)
            is TokenException, is RefreshTokenException -> {
            }
            else -> {
                ToastUtils.showShort("网络链接超时,请稍后重试")
                _onError(404, "网络链接超时,请稍后重试")
            }
        }

    }

    override fun onComplete() {

    }

    //服务器返回的数据解析正常时调用
    abstract fun onSuccess(t: List<T>, msg: String?)

    //服务器返回的数据解析异常
    abstract fun _onError(status: Int, msg: String?)
}
