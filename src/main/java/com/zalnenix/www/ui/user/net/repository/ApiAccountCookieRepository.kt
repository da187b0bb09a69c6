/*
 * Sends nickname and password changes through an ApiAccountCookie proxy that
 * ApiAccountCookieRetrofitFactory creates on each call. Each method wraps its arguments in a
 * request object and returns the Observable as the proxy gives it. Requests therefore carry
 * whatever cookie LoginService holds when they are sent.
 */
package com.zalnenix.www.ui.user.net.repository

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.ui.user.net.api.ApiAccountCookie
import com.zalnenix.www.ui.user.net.protocol.ChangeNicknameReq
import com.zalnenix.www.ui.user.net.protocol.ChangePasswordReq
import com.zalnenix.www.ui.user.net.service.ApiAccountCookieRetrofitFactory

import io.reactivex.rxjava3.core.Observable

class ApiAccountCookieRepository {

    fun ChangeNickname(nickName: String): Observable<VData<VDataImpl>> =
        ApiAccountCookieRetrofitFactory.create(ApiAccountCookie::class.java).ChangeNickname(ChangeNicknameReq(nickName))

    fun ChangePassword(oldpassword: String, password: String): Observable<VData<VDataImpl>> =
        ApiAccountCookieRetrofitFactory.create(ApiAccountCookie::class.java)
            .ChangePassword(ChangePasswordReq(oldpassword, password))

}
