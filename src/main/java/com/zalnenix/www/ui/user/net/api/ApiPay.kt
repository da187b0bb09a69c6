/*
 * Retrofit calls on the pay host. Each returns an RxJava Observable of the server's VData
 * envelope, so no request is sent until it is subscribed. WeChat and PayPal each have a list call
 * and an order call, and each order response has its own payload type. PayPal and Google
 * verifications return the bare VDataImpl.
 */
package com.zalnenix.www.ui.user.net.api

import com.zalnenix.www.base.common.UrlGlobalConst
import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.ui.user.net.protocol.GoogleVerifyReq
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce
import com.zalnenix.www.ui.user.net.protocol.PayOrderReq
import com.zalnenix.www.ui.user.net.protocol.PayPalVerifyReq
import com.zalnenix.www.ui.user.net.protocol.PaypalOrderVDataReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderVDataReponce

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The pay host's calls, at the paths UrlGlobalConst names. Pay lists are GETs with lang as a query
 * parameter; orders and verifications post their request as the body.
 */
interface ApiPay {
    /**
     * Retrofit appends lang as an encoded query parameter to the fixed path.
     */
    @GET(UrlGlobalConst.UPGRADE_VIP_PAYLIST_WECHAT_URI)
    fun WechatPayList(@Query("lang") lang: String): Observable<VData<PayListVDataReponce>>

    @GET(UrlGlobalConst.UPGRADE_VIP_PAYLIST_PAYPAL_URI)
    fun PaypalPayList(@Query("lang") lang: String): Observable<VData<PayListVDataReponce>>

    @POST(UrlGlobalConst.UPGRADE_VIP_ORDER_WECHAT_URI)
    fun WechatPayOrder(@Body req: PayOrderReq): Observable<VData<WechatOrderVDataReponce>>

    @POST(UrlGlobalConst.UPGRADE_VIP_ORDER_PAYPAL_URI)
    fun PaypalPayOrder(@Body req: PayOrderReq): Observable<VData<PaypalOrderVDataReponce>>

    @POST(UrlGlobalConst.UPGRADE_VIP_VERIFY_PAYPAL_URI)
    fun PaypalPayVerify(@Body req: PayPalVerifyReq): Observable<VData<VDataImpl>>

    /**
     * Like the PayPal verify call, it has no typed payload beyond VDataImpl.
     */
    @POST(UrlGlobalConst.UPGRADE_VIP_VERIFY_GOOGLE_URI)
    fun GooglePayVerify(@Body req: GoogleVerifyReq): Observable<VData<VDataImpl>>
}
