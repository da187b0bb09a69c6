package com.zalnenix.www.push

import android.content.ComponentName
import android.os.Looper
import com.xiaomi.mipush.sdk.MiPushMessage
import com.zalnenix.www.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/** Push registration as the Dart side asks for it on MainActivity's channel, and the Xiaomi notification tap. */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun MainActivity.sent() = flutterEngine!!.dartExecutor.sentOn(MainActivity.DKCALENDAR_CHANNEL)

    /** Hands [method] to MainActivity's channel as Dart would, then lets the main looper run. */
    private fun MainActivity.callFromDart(method: String) {
        assertFalse(flutterEngine!!.dartExecutor.callFromDart(MainActivity.DKCALENDAR_CHANNEL, method, null).answered)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachVendorsTokenReachesDart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // vivo's push on another maker's device reports a state and sends nothing.
        ShadowBuild.setManufacturer("Google")
        activity.callFromDart("registerForVivoNotifications")
        assertTrue(activity.sent().isEmpty())
        assertTrue(ShadowLog.getLogsForTag("PushUtil").any { it.msg.startsWith(" state= ") && it.msg != " state= 0" })

        for ((maker, vendor) in listOf("Xiaomi" to "XiaoMi", "OPPO" to "Oppo", "vivo" to "Vivo", "HONOR" to "Honor")) {
            ShadowBuild.setManufacturer(maker)
            activity.callFromDart("registerFor${vendor}Notifications")
            val token = activity.sent().singleOrNull { it.method == "on${vendor}NotificationRegisted" }?.argument<String>("token")
            assertFalse(vendor, token.isNullOrEmpty())
        }
    }

    @Test
    fun xiaomiNotificationTapOpensTheAppWithTheReminder() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val message = MiPushMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java)
            .apply { isAccessible = true }.newInstance(null, null)
        MiPushMessageReceiver().onNotificationMessageClicked(app, message)
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), opened.component)
        // MainActivity is singleTop and already running: the launch arrives as a new intent.
        controller.newIntent(opened)
        assertEquals(listOf("onNotificationTap"), controller.get().sent().map { it.method })
    }
}
