package com.zalnenix.www.ui.user

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import com.android.billingclient.api.BillingClient
import com.zalnenix.www.R
import com.zalnenix.www.logic.account.LoginService
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.PayArea
import stubserver.StandInServer

@RunWith(RobolectricTestRunner::class)
class UpgradeVipGoogleTest {
    private val pay = PayArea()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandInServer().apply { areas += pay }.start()
        UserScreens.useLocale(Locale.US)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun theStoreConnectionFailsAndTheScreenSaysSo() {
        val activity = Robolectric.buildActivity(UpgradeVipActivity::class.java).setup().get()

        val tip = UserScreens.waitForTip()
        assertEquals(activity.getString(R.string.upgrade_google_unavailable, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), tip)
        assertFalse(activity.findViewById<Button>(R.id.mUpgradeVip).isEnabled)
        assertEquals(View.GONE, activity.findViewById<RadioGroup>(R.id.mRadioPriceGroup).visibility)
        assertFalse(LoginService.vip)
        assertTrue(pay.verifications.isEmpty())
    }
}
