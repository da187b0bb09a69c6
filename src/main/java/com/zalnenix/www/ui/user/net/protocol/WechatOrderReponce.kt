package com.zalnenix.www.ui.user.net.protocol

/**
 * The WeChat order the pay host makes; UpgradeVipPresenter.onWechatPay copies each field into the
 * PayReq it sends to WeChat. Every field is nullable, so keys absent from a response stay null.
 */
class WechatOrderReponce {
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var `package`: String? = null
    var sign: String? = null
}
