/*
 * Tests the upgrade screen's two payment paths against the test server's pay and account areas.
 * Under Simplified Chinese the screen lists the pay area's plans and posts an order for the chosen
 * one with the session cookie. It then launches WeChat with a PayReq built from that order, and a
 * faked WeChat answer to the pay entry makes the app ask the user service for the user again.
 * Under US English it tries Google Play billing, which reports BILLING_UNAVAILABLE here, so the
 * screen shows a tip and disables the upgrade.
 */
package com.zalnenix.www.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.zalnenix.www.R
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.UserScreens.accounts
import com.zalnenix.www.ui.user.UserScreens.users
import com.zalnenix.www.wxapi.WXPayEntryActivity
import java.util.Locale
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.AccountArea
import stubserver.PayArea

/**
 * Upgrade VIP: WeChat Pay for chs, Google Play billing for other languages, against the stand-in
 * pay host (it answers unpaid). The class keeps one server (the Retrofit factories read its address
 * once).
 */
@RunWith(RobolectricTestRunner::class)
class UpgradeVipTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The pay area is passed first, so it sits ahead of the user and account areas; the server
        // is started only on the first call.
        UserScreens.serve(pay)
        // The areas are shared objects, so records from earlier tests are cleared.
        accounts.users.clear()
        users.infoRequests.clear()
        pay.orders.clear()
        pay.verifications.clear()
    }

    @After
    fun tearDown() {
        UserScreens.closeAll()
        LoginService.userLogout()
        // Restores US English, since the WeChat test switches the language.
        UserScreens.useLocale(Locale.US)
    }

    @Test
    fun byWechatTheChosenPlansOrderGoesToWechatAndItsAnswerUpdatesTheUserFromTheServer() {
        UserScreens.useLocale(Locale.SIMPLIFIED_CHINESE)
        UserScreens.installWechat()
        accounts.users["li@mail.example"] = AccountArea.User("li@mail.example", "secret1", "Li", "u1", 1)
        UserScreens.logIn("li@mail.example", "secret1")
        val activity = UserScreens.open(UpgradeVipActivity::class.java)
        UserScreens.waitFor { activity.findViewById<Button>(R.id.mUpgradeVip).isEnabled }
        // The plans' Float prices show without a needless decimal: 12f as ¥12, 98.5f as ¥98.5.
        assertEquals(listOf("¥12", "¥30", "¥98.5", "1 month", "3 months", "1 year"),
            listOf(R.id.mPriceValue1, R.id.mPriceValue2, R.id.mPriceValue3, R.id.mPriceTitle1, R.id.mPriceTitle2, R.id.mPriceTitle3)
                .map { activity.findViewById<TextView>(it).text.toString() })

        // Picks the second plan, 90 days for 30.
        activity.findViewById<RadioButton>(R.id.mRadioPrice2).performClick()
        activity.findViewById<Button>(R.id.mUpgradeVip).performClick()
        // Waits for both the order at the server and the launch of WeChat.
        UserScreens.waitFor { pay.orders.isNotEmpty() && shadowOf(app).peekNextStartedActivity() != null }

        val toWechat = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", toWechat.component!!.packageName)
        // Rebuilds the request WeChat would receive from the launch intent's extras.
        val sent = PayReq().apply { fromBundle(toWechat.extras) }
        val (cookie, order) = pay.orders.single()
        assertEquals(LoginService.cookie, cookie)
        // Every field sent to WeChat comes from the server's order except the app id, which comes
        // from the app.
        assertEquals(listOf("YOUR_WECHAT_APP_ID", order.partnerid, order.prepayid, order.noncestr, order.timestamp, order.`package`, order.sign),
            listOf(sent.appId, sent.partnerId, sent.prepayId, sent.nonceStr, sent.timeStamp, sent.packageValue, sent.sign))

        // WeChat answers the app's pay entry through the SDK's channel, with its token.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            // errCode 0 is WeChat's success code, answered for the prepay id that was sent.
            bundle = Bundle().also { PayResp().apply { errCode = 0; prepayId = sent.prepayId }.toBundle(it) }
        })
        // The token is put in the wx_token_key extra for the entry screen to read.
        val answer = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        val entry = UserScreens.open(WXPayEntryActivity::class.java, answer)
        // The entry screen finishes at once after handing on the answer.
        assertTrue(entry.isFinishing)
        // The answer triggers exactly one info request for u1, so the user is refreshed from the
        // server.
        UserScreens.waitFor { users.infoRequests == listOf("u1") }
        // The user fetched from the server is still not a member, so the flag stays false.
        assertFalse(LoginService.vip)
    }

    @Test
    fun byGooglePlayTheStoreConnectionFailsAndTheScreenSaysSo() {
        accounts.users["amy@mail.example"] = AccountArea.User("amy@mail.example", "secret1", "Amy", "u1", 1)
        UserScreens.logIn("amy@mail.example", "secret1")
        val activity = UserScreens.open(UpgradeVipActivity::class.java)

        // The billing response code is formatted into the tip's text.
        UserScreens.waitForTip(activity.getString(R.string.upgrade_google_unavailable, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE))
        assertFalse(activity.findViewById<Button>(R.id.mUpgradeVip).isEnabled)
        // With billing down, the plan choices are hidden.
        assertEquals(View.GONE, activity.findViewById<RadioGroup>(R.id.mRadioPriceGroup).visibility)
        assertFalse(LoginService.vip)
        // No purchase reached the server for verification.
        assertTrue(pay.verifications.isEmpty())
    }

    companion object {
        /**
         * Each plan gives its days, its price and its title.
         */
        private val pay = PayArea(PayArea.Plan(30, 12f, "1 month"), PayArea.Plan(90, 30f, "3 months"), PayArea.Plan(365, 98.5f, "1 year"))

        @AfterClass
        @JvmStatic
        fun stop() = UserScreens.stopServing()
    }
}
