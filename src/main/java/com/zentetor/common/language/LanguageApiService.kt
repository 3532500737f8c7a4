/*
 * Declares Retrofit endpoints for fetching a language package and reporting entries, both as
 * form-encoded POSTs. Each returns an unexecuted Call whose raw ResponseBody the caller must
 * parse.
 */
package com.zentetor.common.language

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LanguageApiService {
    /**
     * 获取语言包
     */
    @FormUrlEncoded
    @POST("/appapi.php?c=Lang&a=get")
    fun getLanguagePackage(
        @Field("app_language") app_language: String,
        @Field("lang") lang: String,
        @Field("now_lang") now_lang: String,
        @Field("from") from: String,
    ): Call<ResponseBody>

    /**
     * 上报词条
     * @param keywords 上报的词条
     * @param from 客户端标识，默认 storestaff
     */
    @FormUrlEncoded
    @POST("/appapi.php?c=Lang&a=report")
    fun report(
        @Field("keywords") keywords: String,
        @Field("from") from: String = "storestaff",
    ): Call<ResponseBody>
}
