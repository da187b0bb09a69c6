package com.zalnenix.www.ui.user

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zalnenix.www.R
import com.zalnenix.www.wxapi.WXPayEntryActivity
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.PayArea
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class UpgradeVipWechatTest {
    private val pay = PayArea(PayArea.Plan(30, 12f, "1 month"), PayArea.Plan(90, 30f, "3 months"), PayArea.Plan(365, 98.5f, "1 year"))
    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = StandInServer().apply { areas += pay }.start()
        UserScreens.useLocale(Locale.SIMPLIFIED_CHINESE)
        UserScreens.installWechat()
    }

    @After
    fun tearDown() {
        server.shutdown()
        UserScreens.useLocale(Locale.US)
    }

    @Test
    fun theChosenPlansOrderGoesToWechatAndItsAnswerReachesThePayEntry() {
        val activity = Robolectric.buildActivity(UpgradeVipActivity::class.java).setup().get()
        UserScreens.waitFor { activity.findViewById<Button>(R.id.mUpgradeVip).isEnabled }
        assertEquals(listOf("¥12", "¥30", "¥98.5", "1 month", "3 months", "1 year"),
            listOf(R.id.mPriceValue1, R.id.mPriceValue2, R.id.mPriceValue3, R.id.mPriceTitle1, R.id.mPriceTitle2, R.id.mPriceTitle3)
                .map { activity.findViewById<TextView>(it).text.toString() })

        activity.findViewById<RadioButton>(R.id.mRadioPrice2).performClick()
        activity.findViewById<Button>(R.id.mUpgradeVip).performClick()
        UserScreens.waitFor { pay.orders.isNotEmpty() && shadowOf(app).peekNextStartedActivity() != null }

        val toWechat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", toWechat.component!!.packageName)
        val sent = PayReq().apply { fromBundle(toWechat.extras) }
        val order = pay.orders.single().second
        assertEquals(listOf("YOUR_WECHAT_APP_ID", order.partnerid, order.prepayid, order.noncestr, order.timestamp, order.`package`, order.sign),
            listOf(sent.appId, sent.partnerId, sent.prepayId, sent.nonceStr, sent.timeStamp, sent.packageValue, sent.sign))

        // WeChat answers the app's pay entry through the SDK's channel, with its token.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also { PayResp().apply { errCode = 0; prepayId = sent.prepayId }.toBundle(it) }
        })
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup().get()
        assertTrue(entry.isFinishing)
    }
}
