/*
 * Exposes the payment network calls as a singleton. Each function passes its arguments in order to
 * the matching ApiPayRepository method and runs the result through the convert extension, giving
 * an Observable of VData around that call's response type. The repository sits in a public mutable
 * field, so assigning another ApiPayRepository redirects every later call. The functions share no
 * other state and need no call order.
 */
package com.zalnenix.www.ui.user.net.service

import com.zalnenix.www.base.data.VData
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.base.ext.convert
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce
import com.zalnenix.www.ui.user.net.protocol.PaypalOrderVDataReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderVDataReponce
import com.zalnenix.www.ui.user.net.repository.ApiPayRepository
import io.reactivex.rxjava3.core.Observable

object ApiPayService {

    /**
     * Read on every call, so a replacement repository takes effect for all calls made after the
     * assignment.
     */
    var repository: ApiPayRepository =
        ApiPayRepository()

    fun WechatPayList(): Observable<VData<PayListVDataReponce>> = repository.WechatPayList().convert()
    fun PaypalPayList(): Observable<VData<PayListVDataReponce>> = repository.PaypalPayList().convert()

    /**
     * The same three values, pay_days then the c_checksum_ts and c_checksum_val pair, go to the
     * repository in this order; PaypalPayOrder uses the same shape.
     */
    fun WechatPayOrder(
        pay_days: Int,
        c_checksum_ts: Int,
        c_checksum_val: String,
        ): Observable<VData<WechatOrderVDataReponce>> =
        repository.WechatPayOrder(pay_days,c_checksum_ts, c_checksum_val).convert()

    fun PaypalPayOrder(
        pay_days: Int,
        c_checksum_ts: Int,
        c_checksum_val: String,
        ): Observable<VData<PaypalOrderVDataReponce>> =
        repository.PaypalPayOrder(pay_days,c_checksum_ts, c_checksum_val).convert()

    fun PaypalPayVerify(
        orderId: String,
        c_checksum_ts: Int,
        c_checksum_val: String,
        pay_days: Int,
        pay_amount: Float,
        pay_currency: String,
        pay_country: String,
        pay_paymentid: String,
        ) : Observable<VData<VDataImpl>> =
        repository.PaypalPayVerify(orderId, c_checksum_ts, c_checksum_val,pay_days,pay_amount, pay_currency, pay_country, pay_paymentid).convert()

    fun GooglePayVerify(
        proinfo: String,
        payinfo: String,
        ) : Observable<VData<VDataImpl>> =
        repository.GooglePayVerify(proinfo,payinfo).convert()

}
