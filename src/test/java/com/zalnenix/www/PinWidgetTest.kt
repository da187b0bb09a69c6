/*
 * Tests pinning widgets from the Dart side. withMainActivity builds MainActivity and hands the
 * test a call function that invokes its channel methods. Robolectric's AppWidgetManager accepts or
 * refuses pin requests as each test sets it. The confirmation dialog shows only after a message
 * sent from a timer, so nextDialog polls for it. Whether a pin goes ahead depends on the shortcut
 * permission and on the launcher's pin support, and both are set per test.
 */
package com.zalnenix.www

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import com.zalnenix.www.WidgetHost.idle
import com.zalnenix.www.WidgetHost.manager
import com.zalnenix.www.WidgetHost.save
import com.zalnenix.www.WidgetHost.text
import com.zalnenix.www.WidgetHost.view
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The Dart side asks MainActivity to pin a widget; the launcher (Robolectric's) places it. */
@RunWith(RobolectricTestRunner::class)
class PinWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = WidgetHost.fresh()

    /**
     * JUnit makes a new instance for each test, so this runs before every test.
     */
    init {
        ConcreteSubject.subjectList.clear() // activities of earlier tests
    }

    private fun <T> withMainActivity(block: (call: (String, Map<String, String>?) -> Unit) -> T): T {
        // The activity is destroyed in finally, even when the block's assertions fail.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val dart = controller.get().flutterEngine!!.dartExecutor
        try {
            return block { method, args -> dart.callFromDart(MainActivity.DKCALENDAR_CHANNEL, method, args) }
        } finally {
            controller.destroy()
        }
    }

    /** The dialog shown after [before], once the provider's message (sent from a timer) came. */
    private fun nextDialog(before: AlertDialog?): AlertDialog? {
        // Up to 100 rounds of idling with a 20 ms sleep; only a showing dialog that is a different
        // object from before counts, and null means none came.
        repeat(100) {
            idle()
            val latest = ShadowAlertDialog.getLatestAlertDialog()
            if (latest !== before && latest?.isShowing == true) return latest
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun eachPinnedWidgetGetsItsItemAndTheAppSaysItWasAdded() {
        // The permission and launcher support are both granted, and one countdown and one note are
        // stored for the pins that bind an item.
        shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")
        manager.setRequestPinAppWidgetSupported(true)
        save("countdown_cache2" to Json.encodeToString(listOf(countdown("c1", "Exam", 3, 5))),
            "note_cache" to Json.encodeToString(listOf(NoteItem("n1", "Shopping", "milk", "", ""))))
        val calls = listOf("pinCalendarWidget", "pinCalendarMiniWidget", "pinWeekWidget", "pinTodayWidget",
            "pinTimetableWidget", "pinCountdownWidget", "pinCountdownListWidget", "pinNoteWidget")
        withMainActivity { call ->
            var dialog: AlertDialog? = null
            for ((i, method) in calls.withIndex()) {
                // The note pin binds note n1; every other call is passed c1.
                call(method, mapOf("uniqueId" to if (method == "pinNoteWidget") "n1" else "c1"))
                dialog = nextDialog(dialog)
                assertNotNull(method, dialog)
                assertEquals(method, "Widget added", shadowOf(dialog).title)
                dialog!!.dismiss()
                val id = i + 1 // the launcher's widget ids count from 1
                // For the two item widgets, the new id is bound to the passed item and already
                // draws it.
                if (method == "pinCountdownWidget") {
                    assertEquals("c1", CountdownHelper.getCountdownWidgetByWidgetId(app, id)!!.ev_unique_id)
                    assertEquals("Exam", view(id).text(R.id.widget_content))
                }
                if (method == "pinNoteWidget") {
                    assertEquals("n1", NoteWidgetHelper.getNoteWidgetByWidgetId(app, id)!!.nt_unique_id)
                    assertEquals("Shopping", view(id).text(R.id.tv_title))
                }
            }
        }
    }

    @Test
    fun withoutTheShortcutPermissionTheAppOffersItsSettingsAndWithoutLauncherSupportItSaysSo() {
        manager.setRequestPinAppWidgetSupported(true)
        withMainActivity { call ->
            call("pinNoteWidget", mapOf("uniqueId" to "n1"))
            // Without the shortcut permission the app shows a dialog, and the note id waiting to
            // be pinned stays empty.
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(app.getString(R.string.widget_permission_check), shadowOf(dialog).message)
            assertEquals("", CalendarWidgetPin.pinNoteWidgetUniqueId)
            // The dialog's positive button opens the app's details settings.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)

            shadowOf(app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")
            // With the permission but no launcher support, a toast reports the failure and the
            // timetable pin flag stays off.
            manager.setRequestPinAppWidgetSupported(false)
            call("pinTimetableWidget", null)
            assertEquals(app.getString(R.string.widget_add_failed), ShadowToast.getTextOfLatestToast())
            assertFalse(CalendarWidgetPin.pinTimetableWidget)
        }
    }
}
