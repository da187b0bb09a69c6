/*
 * Builds the request for each account endpoint and passes it to an ApiAccount proxy, returning
 * that proxy's Observable without subscribing. Email login, password recovery and registration go
 * through ApiAccountRetrofitFactory. WeChat login goes through the CN factory and Google login
 * through the HK factory, so each call reaches the host its factory was built with.
 */
package com.zalnenix.www.ui.account.net.repository

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.account.net.api.ApiAccount
import com.zalnenix.www.ui.account.net.protocol.EmailLoginReq
import com.zalnenix.www.ui.account.net.protocol.GoogleLoginReq
import com.zalnenix.www.ui.account.net.protocol.LoginReponce
import com.zalnenix.www.ui.account.net.protocol.RegisterAccountReq
import com.zalnenix.www.ui.account.net.protocol.RetrievePasswordReq
import com.zalnenix.www.ui.account.net.protocol.WechatLoginReq
import com.zalnenix.www.ui.account.net.service.ApiAccountCNRetrofitFactory
import com.zalnenix.www.ui.account.net.service.ApiAccountHKRetrofitFactory
import com.zalnenix.www.ui.account.net.service.ApiAccountRetrofitFactory

import io.reactivex.rxjava3.core.Observable

/**
 * Holds no state of its own. Every method asks its factory for a new ApiAccount proxy, and all
 * proxies from one factory share that factory's single Retrofit and OkHttp client.
 */
class ApiAccountRepository {

    //使用Email登录
    fun Login(userName: String, passWord: String): Observable<VData<LoginReponce>> {
        // The language code is read when the method is called, not cached, so a language change
        // affects the next login. It is sent as text with the credentials and the platform string.
        return ApiAccountRetrofitFactory.create(ApiAccount::class.java)
            .Login(
                EmailLoginReq(
                    userName, passWord, LanguageService.langCode.toString(), "android"
                )
            )
    }

    //使用微信登录
    fun WechatLogin(code: String): Observable<VData<LoginReponce>> {
        // The fixed strings after the code are sent unchanged on every call. Only this method uses
        // the CN host.
        return ApiAccountCNRetrofitFactory.create(ApiAccount::class.java)
            .WechatLogin(
                WechatLoginReq(
                    code, "CalendarTask", LanguageService.langCode.toString(), "android","m","phone"
                )
            )
    }

    //使用谷歌登录
    fun GoogleLogin(idtoken: String): Observable<VData<LoginReponce>> {
        // Sends the token, the platform and the current language code. Only this method uses the
        // HK host.
        return ApiAccountHKRetrofitFactory.create(ApiAccount::class.java)
            .GoogleLogin(
                GoogleLoginReq(idtoken, "android", LanguageService.langCode.toString())
            )
    }

    //找回密码验证码请求
    fun RetrievePasswordVerifyCode(email: String): Observable<VData<VDataImpl>> {
        // The email and language code are passed as two separate arguments, not wrapped in a
        // request object.
        return ApiAccountRetrofitFactory.create(ApiAccount::class.java)
            .RetrievePasswordVerifyCode(email, LanguageService.langCode.toString())
    }

    //找回密码
    fun RetrievePassword(
        email: String, passWord: String, passWord2: String, verifyCode: String
    ): Observable<VData<VDataImpl>> {
        // Both password fields are sent as given, and nothing here compares them. Unlike the code
        // requests, no language code is sent.
        return ApiAccountRetrofitFactory.create(ApiAccount::class.java)
            .RetrievePassword(RetrievePasswordReq(email, passWord, passWord2, verifyCode))
    }

    //注册验证码请求
    fun RegisterVerifyCode(email: String): Observable<VData<VDataImpl>> {
        // Takes the same two arguments as the recovery code request, but calls the registration
        // endpoint.
        return ApiAccountRetrofitFactory.create(ApiAccount::class.java)
            .RegisterVerifyCode(email, LanguageService.langCode.toString())
    }

    //注册账号
    fun RegisterAccount(
        email: String, passWord: String, nickName: String, verifyCode: String
    ): Observable<VData<VDataImpl>> {
        // Wraps the four values in RegisterAccountReq in the order given. As with
        // RetrievePassword, no language code is sent.
        return ApiAccountRetrofitFactory.create(ApiAccount::class.java)
            .RegisterAccount(RegisterAccountReq(email, passWord, nickName, verifyCode))
    }
}
