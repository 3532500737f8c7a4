/*
 * Declares the staff endpoints for Retrofit. Each method is a form-encoded POST to appapi.php with
 * the action named in the query string, and each returns an RxJava Observable of HttpResult, built
 * through RetrofitManager.getService. The request is sent only when the Observable is subscribed,
 * and again on each new subscription. Every method except getSmsCode also takes a FieldMap, which
 * has the shape RetrofitManager.bodyMap returns; its entries are sent as extra form fields beside
 * the named ones.
 */
package com.alleFen.net

import com.alleFen.mvp.model.bean.AreaCode
import com.alleFen.mvp.model.bean.BluetoothList
import com.alleFen.mvp.model.bean.CheckLoginBean
import com.alleFen.mvp.model.bean.CommonBean
import com.alleFen.mvp.model.bean.CommonListBean
import com.alleFen.mvp.model.bean.Config
import com.alleFen.mvp.model.bean.HomeBean
import com.alleFen.mvp.model.bean.LoginBean
import com.alleFen.mvp.model.bean.OrderNotice
import com.alleFen.mvp.model.bean.PrintBean
import com.alleFen.mvp.model.bean.ScanBean
import com.cyronor.intelligencecommunity.mvp.model.bean.HttpResult

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 店员接口，结果都包在 HttpResult 里（status 为 1000 时成功）
 */
interface ApiService {
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=config")
    fun getConfig(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<Config.DataBean>>

    /**
     * ltype 1 为账号密码登录，2 为手机验证码登录
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=login")
    fun appLogin(@Field("username") username: String?, @Field("password") password: String?,
                 @Field("phone") phone: String?, @Field("sms_code") sms_code: String?,
                 @Field("ltype") ltype: Int, @Field("phone_country_type") phone_country_type: String?,
                 @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<LoginBean>>

    /**
     * code 为图形验证页返回的 captcha token
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=sms_code")
    fun getSmsCode(@Field("phone") phone: String, @Field("phone_country_type") phone_country_type: String?,
                   @Field("code") code: String): Observable<HttpResult<CommonBean>>

    /**
     * The result is a plain list of area-code entries with no page wrapper.
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=area_code")
    fun getAreaCode(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<List<AreaCode.DataBean>>>

    /**
     * phone_brand is required. Either token may be null, and a null token is then left out of the
     * form.
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=update_login_info")
    fun updateLoginInfo(@Field("phone_brand") phone_brand: String, @Field("device_token") device_token: String?,
                        @Field("jpush_device_token") jpush_device_token: String?,
                        @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<Boolean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=home")
    fun getHomeData(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<HomeBean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=scan")
    fun scan(@Field("code") code: String, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<ScanBean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=check_login")
    fun checkLogin(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<CheckLoginBean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=logout")
    fun logout(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<CommonBean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=edit_password")
    fun editPassword(@Field("password") password: String, @Field("old_password") old_password: String,
                     @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<Boolean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=bluetooth_print_list")
    fun getBluetoothPrintList(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<BluetoothList>>

    /**
     * Returns a list of CommonListBean rather than a single flag.
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=add_print")
    fun addPrint(@Field("mcode") mcode: String, @Field("mkey") mkey: String,
                 @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<List<CommonListBean>>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=own_print_work")
    fun ownPrintWork(@Field("mkey") mkey: String, @FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<PrintBean>>

    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=order_notice")
    fun orderNotice(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<OrderNotice>>

    /**
     * 不传状态，服务端在开工与休息间切换
     */
    @FormUrlEncoded
    @POST("appapi.php?c=Staffapp&a=edit_notice_status")
    fun editNoticeStatus(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<HttpResult<Boolean>>
}
