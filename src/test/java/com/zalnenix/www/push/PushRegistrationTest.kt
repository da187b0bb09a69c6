package com.zalnenix.www.push

import android.content.Context
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

/**
 * Each vendor's registration, through PushUtil, ends with the token sent to Dart. The manifest's
 * MyApplication is not in the build yet, so a plain Application hosts the test.
 */
@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val dart = DartExecutor()
    private val channel = MethodChannel(dart, "push")

    /** The token of the one call named method that reached Dart once the main looper ran. */
    private fun tokenSent(method: String): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return dart.sentOn("push").singleOrNull { it.method == method }?.argument<String>("token")
    }

    @Test
    fun xiaomiTokenReachesDart() {
        PushUtil.registerForXiaoMiNotifications(context, channel)
        assertFalse(tokenSent("onXiaoMiNotificationRegisted").isNullOrEmpty())
    }

    @Test
    fun oppoTokenReachesDart() {
        ShadowBuild.setManufacturer("OPPO")
        PushUtil.registerForOppoNotifications(context, channel)
        assertFalse(tokenSent("onOppoNotificationRegisted").isNullOrEmpty())
    }

    @Test
    fun vivoTokenReachesDart() {
        ShadowBuild.setManufacturer("vivo")
        PushUtil.registerForVivoNotifications(context, channel)
        assertFalse(tokenSent("onVivoNotificationRegisted").isNullOrEmpty())
    }

    @Test
    fun honorTokenReachesDart() {
        ShadowBuild.setManufacturer("HONOR")
        PushUtil.registerForHonorNotifications(context, channel)
        assertFalse(tokenSent("onHonorNotificationRegisted").isNullOrEmpty())
    }

    @Test
    fun vivoOnAnotherMakersDeviceReportsAStateAndSendsNothing() {
        ShadowBuild.setManufacturer("Google")
        PushUtil.registerForVivoNotifications(context, channel)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dart.sentToDart.isEmpty())
        assertTrue(ShadowLog.getLogsForTag("PushUtil").any { it.msg.startsWith(" state= ") && it.msg != " state= 0" })
    }
}
