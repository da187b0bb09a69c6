/*
 * Holds the request object that PaypalPayVerify builds positionally, with pay_channel fixed to
 * "paypal" and source to "android".
 */
package com.zalnenix.www.ui.user.net.protocol

class PayPalVerifyReq(
    var orderid: String,
    var c_checksum_ts: Int,
    var c_checksum_val: String,
    var pay_days: Int,
    var pay_amount: Float,
    var pay_currency: String,
    var pay_channel: String,
    var pay_country: String,
    var pay_paymentid: String,
    var lang: String,
    var source: String
)
