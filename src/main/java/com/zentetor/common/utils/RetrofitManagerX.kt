/*
 * Provides a shared Retrofit setup through a lazily created singleton that holds an OkHttpClient.
 * The client's interceptor adds a Connection: close header to each request and logs each response.
 * getApi builds a Retrofit with Gson conversion against the given base URL, which defaults to
 * UrlUtil.ROOT_URL. It stores that Retrofit in the retrofit field and returns a generated
 * implementation of the reified interface type.
 */
package com.zentetor.common.utils

import com.blankj.utilcode.util.LogUtils
import com.garretor.shopassistant.center.util.UrlUtil
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitManagerX {

    lateinit var retrofit: Retrofit

    companion object {

        var singleton: RetrofitManagerX?=null

        fun get(): RetrofitManagerX {
            // Locking on the class object stops concurrent first calls from creating two
            // instances.
            synchronized(RetrofitManagerX::class.java){
                if (singleton==null){
                    singleton = RetrofitManagerX()
                }
            }
            return singleton!!
        }
    }

     var okHttpClient : OkHttpClient = OkHttpClient.Builder()
         .readTimeout(10,TimeUnit.SECONDS)
         .writeTimeout(10,TimeUnit.SECONDS)
         .connectTimeout(30,TimeUnit.SECONDS)
         .addInterceptor(LogInterceptor())
         .retryOnConnectionFailure(true)
         .build()

    /**
     * 获取api
     */
    inline fun <reified T> getApi(baseUrl: String = UrlUtil.ROOT_URL) : T{
        // A new Retrofit is built on every call and overwrites the field, so retrofit reflects the
        // latest getApi base URL, while all calls share okHttpClient.
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        return retrofit.create(T::class.java)
    }

    class LogInterceptor : Interceptor {
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Connection: close asks the server not to keep the connection open after this
            // exchange.
            val newRequest: Request = chain.request().newBuilder()
                .addHeader("Connection", "close")
                .build()
            val response = chain.proceed(newRequest)
            // peekBody copies at most 1024 bytes and leaves the body unread for the Gson
            // converter, so longer bodies appear truncated in the log.
            LogUtils.i("http", format.format(Date()) + " 服务器返回: "+"\n"+"successful:" + response.isSuccessful + "\n" + "body:" + response.peekBody(1024).string())
            return response
        }
    }
}
