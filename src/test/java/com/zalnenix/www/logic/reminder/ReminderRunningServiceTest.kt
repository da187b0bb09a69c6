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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderRunningServiceTest {
    @Test
    fun aReminderAddedIsSetAsAnAlarmThatPostsItsNotification() {
        val app = RuntimeEnvironment.getApplication()
        LoginService.userLogout()
        // The service starts the network check once its data is in; no network in tests.
        NetService.inited = true
        CalendarLogicService.InitDatabase(app)
        CalendarLogicService.InitData(true, false)

        // A daily reminder at 09:00, as the editor saves one
        CalendarLogicService.oEvent.AddCalendarEvent(event_table().apply {
            ev_unique_id = "pills"; ev_content = "[+]take pills"; ev_status = EEventStatus.normal.value
            ev_type = EEventType.reminder.value; ev_start_date = "2024-01-10T00:00:00.000+0000"
            ev_recurrence = RecurrenceData(RRULE(FREQ = EFREQ.DAILY)).MakeJson()
            ev_reminder = ReminderData(0, 9, 0, 0).make()
        })
        val started = shadowOf(app).nextStartedService
        assertEquals(ReminderRunningService::class.java.name, started.component?.className)
        Robolectric.buildService(ReminderRunningService::class.java, started).create().startCommand(0, 1)

        // Set for the next 09:00
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        val nine = LocalDate.now().atTime(9, 0).let { if (it > LocalDateTime.now()) it else it.plusDays(1) }
        assertEquals(Duration.between(LocalDateTime.now(), nine).toMillis().toDouble(), (alarm.triggerAtTime - SystemClock.elapsedRealtime()).toDouble(), 5000.0)
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()

        val notifications = app.getSystemService(NotificationManager::class.java)
        assertNotNull(notifications.getNotificationChannel("reminder"))
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(listOf("reminder", "take pills"), listOf(posted.channelId, posted.extras.getString(Notification.EXTRA_TEXT)))
    }
}
