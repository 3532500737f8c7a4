/*
 * Builds the app's Retrofit clients once, on first use, and hands out their services. ApiService
 * runs over an OkHttp client with 30-second connect and read timeouts, sends every body through
 * GsonResponseBodyConverter, and returns RxJava2 Observables. The language service uses a bare
 * Retrofit on the same base URL.
 */
package com.alleFen.net

import android.text.TextUtils

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.zentetor.common.language.LanguageApiService
import com.garretor.shopassistant.center.DYApp
import com.garretor.shopassistant.center.util.UrlUtil

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitManager {

    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls still build only one
     * instance.
     */
    private val retrofit: Retrofit by lazy {
        val gson = Gson()
        Retrofit.Builder()
            .baseUrl(UrlUtil.ROOT_URL + "/")
            .client(OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build())
            .addConverterFactory(object : Converter.Factory() {
                // 接口返回先校验 status，再按声明类型解析
                override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
                    return GsonResponseBodyConverter<Any>(gson, type)
                }
            })
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    private val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }

    private val langService: LanguageApiService by lazy {
        // Built with no converter or call adapter, so LanguageApiService only gets Retrofit's
        // defaults.
        Retrofit.Builder().baseUrl(UrlUtil.ROOT_URL + "/").build().create(LanguageApiService::class.java)
    }

    fun getService(): ApiService = apiService

    fun getLanguageService(): LanguageApiService = langService

    /**
     * 每个请求都带的参数：设备号与登录 ticket；withLanguage 时带上当前语言
     */
    fun bodyMap(withLanguage: Boolean = false): Map<String, Any>? {
        val map = HashMap<String, Any>()
        map["Device-Id"] = DYApp.deviceUuid ?: ""
        val ticket = SPUtils.getInstance("users").getString("ticket")
        // A ticket stored in the users preferences takes precedence. DYApp.ticket is used only
        // when the stored one is empty, and an empty string is sent when both are missing.
        map["ticket"] = if (TextUtils.isEmpty(ticket)) DYApp.ticket ?: "" else ticket
        if (withLanguage) {
            map["now_lang"] = DYApp.util.languageTag
        }
        return map
    }
}
