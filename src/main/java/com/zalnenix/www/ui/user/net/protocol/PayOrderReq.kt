package com.zalnenix.www.ui.user.net.protocol

// Request for creating a payment order
data class PayOrderReq(var source: String, var pay_days : Int,
                       var pay_channel: String, var c_checksum_ts : Int,
                       var c_checksum_val: String, var appid: String, var lang: String,
                       var tn: String, var rcmd: String)
