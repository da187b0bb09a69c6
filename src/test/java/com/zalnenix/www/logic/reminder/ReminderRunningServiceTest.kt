/*
 * Drives the reminder path under Robolectric. An event with a reminder is added to
 * CalendarLogicService.oEvent, and the service intent the add starts is handed to
 * ReminderRunningService. The shadow AlarmManager and NotificationManager are then read for what
 * was scheduled and posted. The tests cover firing, deleting, reloading events after a restart,
 * and a lunar yearly rule that started years back. addPills runs first in each test, since it logs
 * out, marks the network as inited and loads the database before the event is saved.
 */
package com.zalnenix.www.logic.reminder

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.zalnenix.www.logic.CalendarLogicService
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EEventType
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.MakeJson
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.RecurrenceData
import com.zalnenix.www.logic.model.ReminderData
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.net.NetService
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ReminderRunningServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    /** Saves a 09:00 reminder (daily unless told) as the editor does; the service is started with the intent that asks for it. */
    private fun addPills(rule: RRULE = RRULE(FREQ = EFREQ.DAILY), start: String = "2024-01-10"): ServiceController<ReminderRunningService> {
        LoginService.userLogout()
        // The service starts the network check once its data is in; no network in tests.
        NetService.inited = true
        CalendarLogicService.InitDatabase(app)
        CalendarLogicService.InitData(true, false)

        // The editor saves the 09:00 offset on a phone set to Persian, whose digits are not ASCII
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("fa"))
        // The offset is made while Persian is the default, so the reminder string holds what such
        // a phone stores; the finally block puts the earlier locale back even if make throws.
        val nineAm = try { ReminderData(0, 9, 0, 0).make() } finally { Locale.setDefault(locale) }
        CalendarLogicService.oEvent.AddCalendarEvent(event_table().apply {
            ev_unique_id = "pills"; ev_content = "[+]take pills"; ev_status = EEventStatus.normal.value
            ev_type = EEventType.reminder.value; ev_start_date = "${start}T00:00:00.000+0000"
            ev_recurrence = RecurrenceData(rule).MakeJson()
            ev_reminder = nineAm
        })
        // The add starts ReminderRunningService, and that intent is replayed through buildService
        // so the service handles the command the add sent.
        val started = shadowOf(app).nextStartedService
        assertEquals(ReminderRunningService::class.java.name, started.component?.className)
        return Robolectric.buildService(ReminderRunningService::class.java, started).create().startCommand(0, 1)
    }

    @Test
    fun aReminderAddedIsSetAsAnAlarmThatPostsItsNotification() {
        addPills()

        // Set for the next 09:00
        val alarm = alarms.nextScheduledAlarm!!
        // Today's 09:00 if it is still ahead, else tomorrow's: at 10:30 the alarm is due 22.5
        // hours on.
        val nine = LocalDate.now().atTime(9, 0).let { if (it > LocalDateTime.now()) it else it.plusDays(1) }
        // The alarm's trigger is on the elapsed-realtime clock, so the time left is compared with
        // the wall-clock gap, within 5 seconds.
        assertEquals(Duration.between(LocalDateTime.now(), nine).toMillis().toDouble(), (alarm.triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 5000.0)
        // Sending the PendingIntent fires the alarm by hand, and idling the main looper runs what
        // it posts.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(notifications.getNotificationChannel("reminder"))
        val posted = shadowOf(notifications).allNotifications.single()
        // The text drops the [+] mark that starts ev_content.
        assertEquals(listOf("reminder", "take pills"), listOf(posted.channelId, posted.extras.getString(Notification.EXTRA_TEXT)))
    }

    @Test
    fun aDeletedEventsReminderIsCancelledShowsNothingAndIsNotSetAgainAfterARestart() {
        val service = addPills()
        // The PendingIntent is kept so it can be fired after its alarm is cancelled.
        val operation = alarms.peekNextScheduledAlarm()!!.operation!!

        CalendarLogicService.oEvent.DeleteCalendarEventByUniqueId("pills")
        // A second command, with start id 2, has the running service act on the deletion.
        service.startCommand(0, 2)
        assertNull(alarms.peekNextScheduledAlarm())
        // An alarm that still goes off (set before the service was last recreated) shows nothing.
        operation.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        // A new process loads the events from the database and the service starts afresh.
        CalendarLogicService.oEvent.Initload()
        Robolectric.buildService(ReminderRunningService::class.java).create()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun aSavedReminderIsSetAgainWhenTheNextStartLoadsTheEvents() {
        addPills().destroy()
        // After a reboot no alarm is left; the next start loads the events from the database
        (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(alarms.peekNextScheduledAlarm()!!.operation)
        shadowOf(app).clearStartedServices()
        CalendarLogicService.oEvent.Initload()

        val started = shadowOf(app).nextStartedService
        assertEquals(ReminderRunningService::class.java.name, started?.component?.className)
        Robolectric.buildService(ReminderRunningService::class.java, started).create().startCommand(0, 1)
        assertNotNull(alarms.peekNextScheduledAlarm())
    }

    @Test
    fun aLunarYearlyReminderThatStartedYearsAgoIsStillSet() {
        addPills(RRULE(LUNARFREQ = EFREQ.YEARLY, BYMONTH = 6, BYMONTHDAY = 15), start = "2020-08-05")
        assertNotNull(alarms.peekNextScheduledAlarm())
    }
}
