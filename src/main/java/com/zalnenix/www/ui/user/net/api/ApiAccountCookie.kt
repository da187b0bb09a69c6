/*
 * Retrofit interface with two POST endpoints for account changes. Each sends its request object as
 * the body and returns an RxJava Observable of VData<VDataImpl>.
 */
package com.zalnenix.www.ui.user.net.api

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.ui.user.net.protocol.ChangeNicknameReq
import com.zalnenix.www.ui.user.net.protocol.ChangePasswordReq

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ApiAccountCookie {
    /**
     * The old and new passwords travel together in one request body.
     */
    @POST("api/users/account/change/password")
    fun ChangePassword(@Body req : ChangePasswordReq): Observable<VData<VDataImpl>>

    @POST("api/users/account/change/nickname")
    fun ChangeNickname(@Body nickReq : ChangeNicknameReq) : Observable<VData<VDataImpl>>
}
