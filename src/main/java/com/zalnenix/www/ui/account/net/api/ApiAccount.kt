/*
 * Declares the Retrofit endpoints for account login, registration and password recovery, and each
 * returns an RxJava Observable of a VData-wrapped result. The email, Google and Wechat logins post
 * a request body and yield LoginReponce. Registration and recovery each pair a GET for a code,
 * keyed by email, with a POST whose body carries a verifycode.
 */
package com.zalnenix.www.ui.account.net.api

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.ui.account.net.protocol.EmailLoginReq
import com.zalnenix.www.ui.account.net.protocol.GoogleLoginReq
import com.zalnenix.www.ui.account.net.protocol.LoginReponce
import com.zalnenix.www.ui.account.net.protocol.RegisterAccountReq
import com.zalnenix.www.ui.account.net.protocol.RetrievePasswordReq
import com.zalnenix.www.ui.account.net.protocol.WechatLoginReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiAccount {

    @POST("api/email/app/login")
    fun Login(@Body req: EmailLoginReq):Observable<VData<LoginReponce>>

    @POST("api/google/app/login")
    fun GoogleLogin(@Body req: GoogleLoginReq):Observable<VData<LoginReponce>>

    @POST("api/wechat/oauth/login")
    fun WechatLogin(@Body req: WechatLoginReq):Observable<VData<LoginReponce>>

    /**
     * Email and lang travel as URL query parameters, not in a body.
     */
    @GET("api/email/app/register/code")
    fun RegisterVerifyCode(@Query("email")email:String,@Query("lang")lang:String):Observable<VData<VDataImpl>>

    /**
     * The result is a plain VDataImpl, with no login data.
     */
    @POST("api/email/app/register")
    fun RegisterAccount(@Body req: RegisterAccountReq):Observable<VData<VDataImpl>>

    @GET("api/email/app/retrievepwd/code")
    fun RetrievePasswordVerifyCode(@Query("email")email:String,@Query("lang")lang:String):Observable<VData<VDataImpl>>

    @POST("api/email/app/retrievepwd")
    fun RetrievePassword(@Body req: RetrievePasswordReq):Observable<VData<VDataImpl>>

}
