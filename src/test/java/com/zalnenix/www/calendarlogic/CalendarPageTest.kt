/*
 * Tests month-page layout through CalendarLogicService. ServiceDriver.start sets the service up,
 * and the tests change service.oConfig between page() calls. Each page is then read for its rows,
 * day strings and cell types, and the week names are checked too. Each page call is expected to
 * follow the config as it stands at that moment.
 */
package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_BreakDay
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_BreakDayToday
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_MonthName
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_Normal
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_NormalToday
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_Null
import com.zalnenix.www.calendarlogic.ECalendarWeek.ECalendarWeek_Mon
import com.zalnenix.www.calendarlogic.EDispMonth.EDispMonth_Fixing
import com.zalnenix.www.calendarlogic.EDispMonth.EDispMonth_Floating
import com.zalnenix.www.calendarlogic.ServiceDriver.page
import com.zalnenix.www.calendarlogic.ServiceDriver.service
import com.zalnenix.www.calendarlogic.ServiceDriver.start

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Month pages through CalendarLogicService (usa: Sunday first; Saturday and Sunday break days).
 * June 2025: the 1st a Sunday, the 30th a Monday.
 */
@RunWith(RobolectricTestRunner::class)
class CalendarPageTest {

    @Test
    fun monthPageFollowsStartDayAndMarksBreakDays() {
        start()
        // With Sunday first in June 2025, the 1st (a Sunday) opens row 0 and the 30th falls in row
        // 4, which is padded out to 7-5.
        val sunday = page(2025, 6)
        assertEquals(listOf(5, 7), listOf(sunday.rows, sunday.columns))
        assertEquals(listOf("6-1", "7-5"), listOf(sunday.day(0, 0), sunday.day(4, 6)))
        assertEquals(ECalendarItem_BreakDay, sunday.type(0, 0))
        assertEquals("Sun", service.oString.GetWeekNameItem(0))

        // With Monday first, the 1st falls in column 6 and the 30th, a Monday, opens a sixth row.
        service.oConfig.startDayOfWeek = ECalendarWeek_Mon
        val monday = page(2025, 6)
        assertEquals(6, monday.rows)
        assertEquals(listOf("5-26", "6-1"), listOf(monday.day(0, 0), monday.day(0, 6)))
        assertEquals(listOf(ECalendarItem_Normal, ECalendarItem_BreakDay), listOf(monday.type(1, 0), monday.type(0, 6)))
        assertEquals("Mon", service.oString.GetWeekNameItem(0))

        service.oConfig.showBreakDaysOfWeek = false
        // With break days turned off, Sunday is a normal day.
        assertEquals(ECalendarItem_Normal, page(2025, 6).type(0, 6))
    }

    @Test
    fun todayIsMarked() {
        start()
        val today = LocalDate.now()
        assertEquals(today, service.GetToday().toLocalDate())
        val cell = page(0).on(today.toString())
        // dayOfWeek values 6 and 7 are Saturday and Sunday, which get the break-day type for
        // today.
        assertEquals(if (today.dayOfWeek.value >= 6) ECalendarItem_BreakDayToday else ECalendarItem_NormalToday, cell.eType)
        // Row 2, column 0 always lies in the page's month: with the 1st in column c (0 to 6), it
        // is day 15 - c.
        assertEquals(today.plusMonths(2).monthValue, page(2).cell(2, 0).nMonth)
        assertEquals(today.plusMonths(2).monthValue, service.GetContentData(2)!!.nMonth)
    }

    @Test
    fun displayModesMaxRowsAndPassedWeeks() {
        start()
        service.oConfig.startDayOfWeek = ECalendarWeek_Mon
        // In the default mode maxRow is not applied, so the page keeps six rows.
        service.oConfig.maxRow = 3
        assertEquals(6, page(2025, 6).rows)

        service.oConfig.dispMonth = EDispMonth_Fixing
        service.oConfig.maxRow = 4
        // Fixing cuts the page to maxRow rows from the month's first row: 5-26 plus three weeks is
        // 6-16.
        val fixing = page(2025, 6)
        assertEquals(4, fixing.rows)
        assertEquals(listOf("5-26", "6-16"), listOf(fixing.day(0, 0), fixing.day(3, 0)))

        service.oConfig.dispMonth = EDispMonth_Floating
        service.oConfig.maxRow = 3
        service.oConfig.passedWeeks = 1
        val floating = page(0)
        // Floating starts passedWeeks before the Monday of the current week.
        val start = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1)
        assertEquals(3, floating.rows)
        assertEquals(start.toString(), floating.cell(0, 0).make())
    }

    @Test
    fun monthIntervalKeepsMonthsApart() {
        start()
        service.oConfig.startDayOfWeek = ECalendarWeek_Mon
        service.oConfig.showMonthInterval = true
        // The month-name cell takes (0, 0), and days outside June become Null cells. The 1st still
        // sits in column 6 and the 30th in column 0 of row 5.
        val june = page(2025, 6)
        assertEquals(6, june.rows)
        assertEquals(ECalendarItem_MonthName, june.type(0, 0))
        assertEquals("June", june.cell(0, 0).sCaption)
        assertEquals(listOf(ECalendarItem_Null, ECalendarItem_Null), listOf(june.type(0, 1), june.type(5, 1)))
        assertEquals(listOf("6-1", "6-30"), listOf(june.day(0, 6), june.day(5, 0)))
    }
}
