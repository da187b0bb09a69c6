/*
 * Stand-in for the pay host (api-pay, api-pay<N>), a billing service: a plain stand-in that answers
 * unpaid. It hands out the WeChat pay list of the plans a test gives it, each with a checksum, makes
 * a WeChat order from the request's fields when the checksum matches a plan, and says "not paid"
 * to every Google Play verification. Only test code may set [paid] to make that answer paid.
 */
package stubserver

import com.zalnenix.www.base.common.UrlGlobalConst
import com.zalnenix.www.base.data.VDataImpl
import com.zalnenix.www.ui.user.net.protocol.GoogleVerifyReq
import com.zalnenix.www.ui.user.net.protocol.PayListItemReponce
import com.zalnenix.www.ui.user.net.protocol.PayListVDataReponce
import com.zalnenix.www.ui.user.net.protocol.PayOrderReq
import com.zalnenix.www.ui.user.net.protocol.WechatOrderReponce
import com.zalnenix.www.ui.user.net.protocol.WechatOrderVDataReponce
import java.security.MessageDigest
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import stubserver.StandInServer.Companion.gson
import stubserver.StandInServer.Companion.vdata

class PayArea(vararg plans: Plan) : Area {
    class Plan(val days: Int, val amount: Float, val description: String)

    private val plans = plans.toList()
    private val secret = UUID.randomUUID().toString()

    /** Each WeChat order made, with the cookie of the request that asked for it. */
    val orders = mutableListOf<Pair<String?, WechatOrderReponce>>()
    val verifications = mutableListOf<GoogleVerifyReq>()
    var paid = false

    override fun answer(host: String, path: String, request: RecordedRequest): MockResponse? {
        if (!host.matches(Regex("api-pay\\d*"))) return null
        return when (path) {
            UrlGlobalConst.UPGRADE_VIP_PAYLIST_WECHAT_URI -> vdata(PayListVDataReponce().apply { list = plans.map { item(it) } })
            UrlGlobalConst.UPGRADE_VIP_ORDER_WECHAT_URI -> order(gson.fromJson(request.body.readUtf8(), PayOrderReq::class.java), request)
            UrlGlobalConst.UPGRADE_VIP_VERIFY_GOOGLE_URI -> {
                verifications += gson.fromJson(request.body.readUtf8(), GoogleVerifyReq::class.java)
                if (paid) vdata(VDataImpl()) else vdata(null, ERROR_NOT_PAID, "not paid")
            }
            else -> null
        }
    }

    private fun item(plan: Plan) = PayListItemReponce().apply {
        pay_days = plan.days
        pay_channel = "wechat"
        pay_amount = plan.amount
        pay_currency = "CNY"
        pay_symbol = "¥"
        pay_description = plan.description
        c_checksum_ts = (System.currentTimeMillis() / 1000).toInt()
        c_checksum_val = checksum(plan, c_checksum_ts!!)
    }

    private fun order(req: PayOrderReq, request: RecordedRequest): MockResponse {
        val plan = plans.firstOrNull { it.days == req.pay_days && checksum(it, req.c_checksum_ts) == req.c_checksum_val }
            ?: return vdata(null, ERROR_CHECKSUM, "no such plan")
        val order = WechatOrderReponce().apply {
            appid = req.appid
            partnerid = PARTNER_ID
            prepayid = "wx" + hash("${req.appid}/${plan.days}/${req.c_checksum_ts}/${orders.size}").take(28)
            noncestr = UUID.randomUUID().toString().replace("-", "")
            timestamp = (System.currentTimeMillis() / 1000).toString()
            `package` = "Sign=WXPay"
            sign = hash("$appid/$partnerid/$prepayid/$noncestr/$timestamp/$secret").take(32).uppercase()
        }
        orders += request.getHeader("cookie") to order
        return vdata(WechatOrderVDataReponce().apply { this.order = order })
    }

    private fun checksum(plan: Plan, ts: Int) = hash("${plan.days}/${plan.amount}/$ts/$secret")

    private fun hash(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        const val PARTNER_ID = "stand-in-merchant"
        const val ERROR_CHECKSUM = 10501
        const val ERROR_NOT_PAID = 10502
    }
}
