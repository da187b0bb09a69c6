package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_BreakDay
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_BreakDayToday
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_MonthName
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_Normal
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_NormalToday
import com.zalnenix.www.calendarlogic.ECalendarItem.ECalendarItem_Null
import com.zalnenix.www.calendarlogic.ECalendarWeek.ECalendarWeek_Mon
import com.zalnenix.www.calendarlogic.ECalendarWeek.ECalendarWeek_Sun
import com.zalnenix.www.calendarlogic.EDispMonth.EDispMonth_Entire
import com.zalnenix.www.calendarlogic.EDispMonth.EDispMonth_Fixing
import com.zalnenix.www.calendarlogic.EDispMonth.EDispMonth_Floating
import com.zalnenix.www.calendarlogic.EngineDriver.configure
import com.zalnenix.www.calendarlogic.EngineDriver.logic
import com.zalnenix.www.calendarlogic.EngineDriver.page

import java.time.LocalDate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The month page (June 2025: the 1st a Sunday, the 30th a Monday; Saturday and Sunday break days)
 * and the config rules it rests on.
 */
class CalendarPageTest {

    @Test
    fun monthPageFollowsStartDayAndMarksBreakDays() {
        configure(startDayOfWeek = ECalendarWeek_Mon)
        val monday = page(2025, 6, 15)
        assertEquals(6, monday.cells.size)
        assertEquals(7, monday.cells[0].size)
        assertEquals(ECalendarWeek_Mon.value, logic.Global_GetCalendarWeekByColumns(0))
        assertEquals("5-26", monday.day(0, 0))
        assertEquals("6-1", monday.day(0, 6))
        assertEquals(ECalendarItem_BreakDay, monday.type(0, 6))
        assertEquals(ECalendarItem_Normal, monday.type(1, 0))
        assertEquals("6-15", monday.date.let { "${it.nMonth}-${it.nDay}" })

        configure(startDayOfWeek = ECalendarWeek_Sun)
        val sunday = page(2025, 6, 15)
        assertEquals(5, sunday.cells.size)
        assertEquals(ECalendarWeek_Sun.value, logic.Global_GetCalendarWeekByColumns(0))
        assertEquals("6-1", sunday.day(0, 0))
        assertEquals("7-5", sunday.day(4, 6))
        assertEquals(ECalendarItem_BreakDay, sunday.type(0, 0))

        configure(startDayOfWeek = ECalendarWeek_Sun, showBreakDays = false)
        assertEquals(ECalendarItem_Normal, page(2025, 6, 15).type(0, 0))

        configure(startDayOfWeek = ECalendarWeek_Sun, hideBreakDays = true)
        val hidden = page(2025, 6, 15)
        assertEquals(5, hidden.cells[0].size)
        assertEquals(ECalendarWeek_Mon.value, logic.Global_GetCalendarWeekByColumns(0))
        assertEquals("6-2", hidden.day(0, 0))
    }

    @Test
    fun todayIsMarked() {
        configure()
        logic.Global_GotoTodayOffset(0)
        val today = LocalDate.now()
        val page = page()
        val cell = page.cells.flatten().single { it.nYear == today.year && it.nMonth == today.monthValue && it.nDay == today.dayOfMonth }
        val isBreak = today.dayOfWeek.value >= 6
        assertEquals(if (isBreak) ECalendarItem_BreakDayToday.value else ECalendarItem_NormalToday.value, cell.eType)
        assertTrue(logic.Global_IsTodayInBoard())
        val got = CalendarSolarDateKt().also { logic.Global_GetToday(it) }
        assertEquals(today.dayOfMonth, got.nDay)

        logic.Global_GotoTodayOffset(2)
        assertFalse(logic.Global_IsTodayInBoard())
        assertEquals(today.plusMonths(2).monthValue, page().date.nMonth)
    }

    @Test
    fun displayModesMaxRowsAndPassedWeeks() {
        configure(dispMonth = EDispMonth_Entire, maxRow = 3)
        assertEquals(6, page(2025, 6, 15).cells.size)

        configure(dispMonth = EDispMonth_Fixing, maxRow = 4)
        val fixing = page(2025, 6, 15)
        assertEquals(4, fixing.cells.size)
        assertEquals("5-26", fixing.day(0, 0))
        assertEquals("6-16", fixing.day(3, 0))

        configure(dispMonth = EDispMonth_Floating, maxRow = 3, passedWeeks = 1)
        val floating = page(2025, 6, 18)
        assertEquals(3, floating.cells.size)
        assertEquals("6-9", floating.day(0, 0))
        assertEquals("6-18", floating.day(1, 2))

        configure(dispMonth = EDispMonth_Entire)
        logic.Global_GotoSpecifiedDate(2025, 6, 15)
        logic.Global_GotoNextPage()
        val july = page()
        assertEquals(7, july.date.nMonth)
        assertEquals(5, july.cells.size)
        assertEquals("6-30", july.day(0, 0))
    }

    @Test
    fun monthIntervalKeepsMonthsApart() {
        configure(monthInterval = false)
        val keyWithout = EngineDriver.configKey()
        configure(monthInterval = true)
        assertNotEquals(keyWithout, EngineDriver.configKey())

        val entire = page(2025, 6, 15)
        assertEquals(6, entire.cells.size)
        assertEquals(ECalendarItem_MonthName, entire.type(0, 0))
        assertEquals(6, entire.cell(0, 0).nMonth)
        assertEquals(ECalendarItem_Null, entire.type(0, 1))
        assertEquals("6-1", entire.day(0, 6))
        assertEquals("6-30", entire.day(5, 0))
        assertEquals(ECalendarItem_Null, entire.type(5, 1))

        configure(dispMonth = EDispMonth_Floating, maxRow = 3, passedWeeks = 0, monthInterval = true)
        val floating = page(2025, 6, 26)
        assertEquals("6-23", floating.day(0, 0))
        assertEquals("6-30", floating.day(1, 0))
        assertEquals(ECalendarItem_Null, floating.type(1, 1))
        assertEquals(ECalendarItem_MonthName, floating.type(2, 0))
        assertEquals("7-1", floating.day(2, 1))
    }
}
