/*
 * Builds the pay request objects and passes them to ApiPay proxies, so callers supply only days,
 * amounts, checksums and ids. Every call adds LanguageService.langCode as text. Listing, ordering
 * and PayPal checks go to the host behind ApiPayRetrofitFactory. GooglePayVerify alone uses
 * ApiPayHKRetrofitFactory and its separate host.
 */
package com.zalnenix.www.ui.user.net.repository

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.ui.user.net.api.ApiPay
import com.zalnenix.www.ui.user.net.protocol.GoogleVerifyReq
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce
import com.zalnenix.www.ui.user.net.protocol.PayOrderReq
import com.zalnenix.www.ui.user.net.protocol.PayPalVerifyReq
import com.zalnenix.www.ui.user.net.protocol.PaypalOrderVDataReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderVDataReponce
import com.zalnenix.www.ui.user.net.service.ApiPayHKRetrofitFactory
import com.zalnenix.www.ui.user.net.service.ApiPayRetrofitFactory

import io.reactivex.rxjava3.core.Observable

class ApiPayRepository {

    fun WechatPayList(): Observable<VData<PayListVDataReponce>> =
        ApiPayRetrofitFactory.create(ApiPay::class.java).WechatPayList(LanguageService.langCode.toString())

    /**
     * Differs from WechatPayList only in the ApiPay method it calls; the language code is the only
     * argument.
     */
    fun PaypalPayList(): Observable<VData<PayListVDataReponce>> =
        ApiPayRetrofitFactory.create(ApiPay::class.java).PaypalPayList(LanguageService.langCode.toString())

    /**
     * Fills PayOrderReq by position: platform "android", channel "wechat", the caller's days and
     * checksum pair, the fixed app id string, then the language code. The caller's checksum values
     * are passed on without any check here.
     */
    fun WechatPayOrder(
        pay_days: Int,
        c_checksum_ts: Int,
        c_checksum_val: String
    ): Observable<VData<WechatOrderVDataReponce>> =
        ApiPayRetrofitFactory.create(ApiPay::class.java)
            .WechatPayOrder(
                PayOrderReq(
                    "android",
                    pay_days,
                    "wechat",
                    c_checksum_ts,
                    c_checksum_val,
                    "YOUR_WECHAT_APP_ID",
                    LanguageService.langCode.toString(),
                    "",
                    ""
                )
            )

    /**
     * Builds the same positional PayOrderReq as WechatPayOrder. The only differences are channel
     * "paypal" and the ApiPay method called.
     */
    fun PaypalPayOrder(
        pay_days: Int,
        c_checksum_ts: Int,
        c_checksum_val: String
    ): Observable<VData<PaypalOrderVDataReponce>> =
        ApiPayRetrofitFactory.create(ApiPay::class.java)
            .PaypalPayOrder(
                PayOrderReq(
                    "android",
                    pay_days,
                    "paypal",
                    c_checksum_ts,
                    c_checksum_val,
                    "YOUR_WECHAT_APP_ID",
                    LanguageService.langCode.toString(),
                    "",
                    ""
                )
            )

    /**
     * Reorders the arguments into PayPalVerifyReq's constructor order. It inserts "paypal" between
     * pay_currency and pay_country and appends lang and source. Any new parameter must be placed
     * to match that order, since every field is passed by position.
     */
    fun PaypalPayVerify(
        orderId: String,
        c_checksum_ts: Int,
        c_checksum_val: String,
        pay_days: Int,
        pay_amount: Float,
        pay_currency: String,
        pay_country: String,
        pay_paymentid: String
    ): Observable<VData<VDataImpl>> =
        ApiPayRetrofitFactory.create(ApiPay::class.java)
            .PaypalPayVerify(
                PayPalVerifyReq(
                    orderId,
                    c_checksum_ts,
                    c_checksum_val,
                    pay_days,
                    pay_amount,
                    pay_currency,
                    "paypal",
                    pay_country,
                    pay_paymentid,
                    LanguageService.langCode.toString(),
                    "android"
                )
            )

    /**
     * proinfo and payinfo pass through as given, followed by the language code.
     */
    fun GooglePayVerify(proinfo: String, payinfo: String): Observable<VData<VDataImpl>> =
        ApiPayHKRetrofitFactory.create(ApiPay::class.java)
            .GooglePayVerify(
                GoogleVerifyReq(
                    proinfo,
                    payinfo,
                    LanguageService.langCode.toString()
                )
            )

}
