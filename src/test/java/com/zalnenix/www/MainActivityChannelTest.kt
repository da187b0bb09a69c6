/*
 * Drives MainActivity's method channel the way the Dart side does. call hands a method and its
 * arguments to the activity over DKCALENDAR_CHANNEL and returns the outcome, whose answered and
 * value fields the tests check. sent lists what the activity itself sent over that channel. Side
 * effects are read from Robolectric's shadows: the next started activity, the latest toast and the
 * window flags. Where an intent must resolve to a screen, checkActivities(true) is turned on and
 * install registers a matching screen first.
 */
package com.zalnenix.www

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** MainActivity's channel jobs as the Dart side calls them. */
@RunWith(RobolectricTestRunner::class)
class MainActivityChannelTest {
    /**
     * Only the notification test passes an intent; the others build the activity with none.
     */
    private fun start(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent)

    private fun MainActivity.call(method: String, args: Any? = null) =
        flutterEngine!!.dartExecutor.callFromDart(MainActivity.DKCALENDAR_CHANNEL, method, args)

    private fun MainActivity.sent() = flutterEngine!!.dartExecutor.sentOn(MainActivity.DKCALENDAR_CHANNEL)

    /** Puts a screen of another app on the phone, answering [action] on [scheme] when given. */
    private fun install(activity: MainActivity, screen: ComponentName, action: String? = null, scheme: String? = null) {
        shadowOf(activity.packageManager).addActivityIfNotPresent(screen)
        // Without an action the screen only exists, so only an explicit component reaches it.
        action ?: return
        // The filter has the default category and one scheme, so implicit intents with that action
        // and scheme resolve to the screen.
        shadowOf(activity.packageManager).addIntentFilterForActivity(screen, IntentFilter(action)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }

    @Test
    fun settingsScreensOpenWithoutAnswer() {
        val activity = start().setup().get()
        val pkg = activity.packageName
        // Each entry gives the channel method, the expected settings action and the expected
        // package. The package is found either as the data's scheme-specific part or as the
        // app-package extra; the general settings screen carries neither.
        listOf(
            Triple("openAlarmSettings", Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, pkg),
            Triple("openAppSettings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg),
            Triple("openSysSettings", Settings.ACTION_SETTINGS, null),
            Triple("openNotificationSettings", Settings.ACTION_APP_NOTIFICATION_SETTINGS, pkg),
            Triple("openBatterySettings", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, pkg)
        ).forEach { (method, action, named) ->
            assertFalse(method, activity.call(method).answered)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(method, action, started.action)
            assertEquals(method, named, started.data?.schemeSpecificPart ?: started.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }
        // Launch settings: the app's page on a phone without a maker's auto-start screen, else that screen.
        shadowOf(activity.application).checkActivities(true)
        val appDetails = ComponentName("com.android.settings", "com.android.settings.AppDetails")
        // With only the app-details screen installed, openLaunchSettings opens the app's own
        // details page.
        install(activity, appDetails, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package")
        assertFalse(activity.call("openLaunchSettings").answered)
        assertEquals("package:$pkg", shadowOf(activity).nextStartedActivity.dataString)
        val autoStart = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        // Once the auto-start screen exists, the same call starts it by its component.
        install(activity, autoStart)
        activity.call("openLaunchSettings")
        assertEquals(autoStart, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun checksAnswerTheSystemStateBothWays() {
        val activity = start().setup().get()
        // All three system states are set the same way in each round, and each check must answer
        // that state.
        for (on in listOf(true, false)) {
            ShadowAlarmManager.setCanScheduleExactAlarms(on)
            shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(on)
            shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, on)
            assertEquals(List(3) { on }, listOf("checkAlarmPermission", "checkNotificationPermission",
                "checkIgnoreBatteryOptimization").map { activity.call(it).value })
        }
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // SDK_INT is lowered to R while exact alarms are allowed, and the alarm check still
        // answers true.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        assertEquals(true, activity.call("checkAlarmPermission").value)
    }

    @Test
    fun channelStorePageAndQQGroup() {
        val activity = start().setup().get()
        // With no manifest metadata, the channel name falls back to "dkcalendar".
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo.metaData = null
        assertEquals("dkcalendar", activity.call("getChannel").value)

        // With no store or join screen installed, supportUs shows the not-installed toast and
        // joinQQGroup starts nothing.
        shadowOf(activity.application).checkActivities(true)
        assertFalse(activity.call("supportUs").answered)
        assertEquals(activity.getString(R.string.appmarket_not_installed), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.call("joinQQGroup", mapOf("key" to "k1")).answered)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Registering a market handler and a handler for the join link's scheme lets both calls
        // start their intents.
        install(activity, ComponentName("store", "store.Details"), Intent.ACTION_VIEW, "market")
        install(activity, ComponentName("qq", "qq.Join"), Intent.ACTION_VIEW, "mqqopensdkapi")
        activity.call("supportUs")
        assertEquals("market://details?id=com.zalnenix.www", shadowOf(activity).nextStartedActivity.dataString)
        activity.call("joinQQGroup", mapOf("key" to "k1"))
        // The key from the arguments ends the link, URL-encoded.
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.endsWith("%26k%3Dk1"))
    }

    @Test
    fun notificationTapReachesDartAfterASecondOnColdStartAtOnceOnNewIntent() {
        val tap = Intent().putExtra("notification", "reminder").putExtra("payload", "{}")
        val launched = System.currentTimeMillis()
        // Only create runs, without setup, so the test can watch the delay before the tap reaches
        // Dart.
        val controller = start(tap).create()
        val activity = controller.get()
        // A notification launch turns on both showing over the lock screen and keeping the screen
        // on.
        val keepOn = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        assertEquals(keepOn, activity.window.attributes.flags and keepOn)
        assertTrue(shadowOf(activity).showWhenLocked)
        assertTrue(activity.sent().isEmpty())
        // Polls the main looper every 50 ms for up to 5 s until the tap is sent; the elapsed-time
        // check below proves the cold-start delay of at least one second.
        val deadline = System.currentTimeMillis() + 5000
        while (activity.sent().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(System.currentTimeMillis() - launched >= 1000)
        // Only the notification type is sent; the payload extra is not part of the arguments.
        val taps = listOf("onNotificationTap" to mapOf("type" to "reminder"))
        assertEquals(taps, activity.sent().map { it.method to it.arguments })

        // turnScreenOff gives no answer and clears both flags and show-when-locked.
        assertFalse(activity.call("turnScreenOff").answered)
        assertEquals(0, activity.window.attributes.flags and keepOn)
        assertFalse(shadowOf(activity).showWhenLocked)

        // A new intent delivers the same tap at once, without polling, and leaves show-when-locked
        // off.
        controller.newIntent(Intent().putExtra("notification", "reminder"))
        assertEquals(taps + taps, activity.sent().map { it.method to it.arguments })
        assertFalse(shadowOf(activity).showWhenLocked)
    }

    @Test
    fun checkNeedTransformWithoutForceAnswersThatItDidNotRunAgain() {
        // Running it is TransformUtilTest's; LoginService reads its store once per process, so it stays out of here.
        val activity = start().setup().get()
        // With the transform already marked done, the check answers false and sends nothing to
        // Dart.
        SpUtil.putBoolean(SpUtil.SPKEY_TRANSFORM_DONE, true, activity)
        assertEquals(false, activity.call("checkNeedTransform").value)
        assertTrue(activity.sent().isEmpty())
    }
}
