/*
 * Adds events to CalendarLogicService.oEvent under four rules: YEARLY, MONTHLY with COUNT, WEEKLY
 * with UNTIL, and open DAILY. It checks which events fall on given dates. It then checks that a
 * delete marks the row deleted, and that a reload from event_table rebuilds the rules from
 * ev_recurrence.
 */
package com.zalnenix.www.logic

import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.logic.model.EEventStatus
import com.zalnenix.www.logic.model.EFREQ
import com.zalnenix.www.logic.model.EWeek
import com.zalnenix.www.logic.model.MakeJson
import com.zalnenix.www.logic.model.RRULE
import com.zalnenix.www.logic.model.RecurrenceData
import com.zalnenix.www.logic.model.event_table
import com.zalnenix.www.logic.reminder.ReminderRunningService
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarLogicEventCacheTest {
    // As the editor writes them (u_mid left as made): local midnight of the start day, with its zone offset
    private fun event(id: String, start: String, rule: RRULE) = event_table().apply {
        ev_unique_id = id; ev_content = id; ev_status = EEventStatus.normal.value
        // Parses the date at local midnight and formats it with the zone offset: in a UTC+8 zone,
        // 2024-01-10 becomes 2024-01-10T00:00:00.000+0800.
        ev_start_date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(SimpleDateFormat("yyyy-MM-dd").parse(start)!!)
        ev_recurrence = RecurrenceData(rule).MakeJson()
    }

    private fun CalendarLogicEventCache.on(date: String) = GetCalendarEventByDate(CalendarSolarDate(date)).map { it.ev_unique_id }

    @Test
    fun eventsOfADateFollowTheirRulesUntilCountOrUntilEndsThem() {
        LoginService.userLogout()
        val cache = CalendarLogicService.oEvent
        cache.Initload() // as the start loads it, from this test's empty table
        cache.AddCalendarEvent(event("birthday", "2024-03-15", RRULE(FREQ = EFREQ.YEARLY, BYMONTH = 3, BYMONTHDAY = 15)))
        cache.AddCalendarEvent(event("rent", "2024-01-05", RRULE(FREQ = EFREQ.MONTHLY, BYMONTHDAY = 5, COUNT = 3)))
        cache.AddCalendarEvent(event("swim", "2024-01-10", RRULE(FREQ = EFREQ.WEEKLY, BYWEEK = EWeek.WE, UNTIL = "20240131T235959Z")))
        cache.SaveCalendarEvent(event("walk", "2024-01-10", RRULE(FREQ = EFREQ.DAILY)))
        // A save hands the event's earlier alarm to ReminderRunningService to drop
        assertEquals(ReminderRunningService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component?.className)

        // The 9th is a Tuesday, before walk and swim start.
        assertEquals(listOf<String>(), cache.on("2024-01-09"))
        // The 24th is a Wednesday inside swim's UNTIL; rent falls only on the 5th.
        assertEquals(listOf("swim", "walk"), cache.on("2024-01-24"))
        // The 7th of February is a Wednesday past UNTIL, so only the open daily rule is left.
        assertEquals(listOf("walk"), cache.on("2024-02-07"))
        assertEquals(listOf("rent", "walk"), cache.on("2024-03-05"))
        // Rent's COUNT of 3 runs January to March, so April's 5th has only walk.
        assertEquals(listOf("walk"), cache.on("2024-04-05"))
        // The birthday rule starts in 2024, so the year before has nothing, walk included.
        assertEquals(listOf<String>(), cache.on("2023-03-15"))
        assertEquals(listOf("birthday", "walk"), cache.on("2025-03-15"))

        cache.DeleteCalendarEventByUniqueId("walk")
        assertEquals(listOf<String>(), cache.on("2024-04-05"))
        val row = LitePal.where("ev_unique_id=?", "walk").find(event_table::class.java).single()
        // Deletion keeps the row, marked deleted with ev_stime 1.
        assertEquals(listOf(EEventStatus.deleted.value, 1), listOf(row.ev_status, row.ev_stime))

        // Reloaded from the table, the rules are read again from ev_recurrence
        cache.Initload()
        // After the reload, walk stays out of date lookups, yet it is still found by id with its
        // deleted status.
        assertEquals(listOf("birthday"), cache.on("2025-03-15"))
        assertEquals(listOf("swim"), cache.on("2024-01-24"))
        assertTrue(cache.GetCalendarEventByUniqueId("walk")?.ev_status == EEventStatus.deleted.value)
    }
}
