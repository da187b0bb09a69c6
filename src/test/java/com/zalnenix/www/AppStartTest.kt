package com.zalnenix.www

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The program's start: Robolectric creates the manifest's application, then the launcher activity
 * runs through its lifecycle and registers the channel the Dart side calls. Also the README's
 * start command, which prints what came up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsMainActivityAndAnswersOnItsChannel() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue((app as MyApplication).isMainActCreated())

        val executor = activity.flutterEngine!!.dartExecutor
        val reply = executor.callFromDart(MainActivity.DKCALENDAR_CHANNEL, "getChannel", null)
        assertEquals("tencent", reply.value)
        assertTrue(executor.callFromDart(MainActivity.DKCALENDAR_CHANNEL, "noSuchMethod", null).notImplemented)

        println("Started ${app.javaClass.simpleName}, then ${activity.javaClass.simpleName}; " +
                "channel ${MainActivity.DKCALENDAR_CHANNEL} answers getChannel = ${reply.value}")
    }
}
