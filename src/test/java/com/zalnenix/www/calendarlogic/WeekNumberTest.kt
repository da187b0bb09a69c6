package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.ServiceDriver.page
import com.zalnenix.www.calendarlogic.ServiceDriver.service
import com.zalnenix.www.calendarlogic.ServiceDriver.start

import java.util.Locale

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Week numbers per row of January 2026 (the 1st a Thursday), Monday first: ISO for usa, the
 * Chinese count (week 1 holds the 1st) for chs.
 */
@RunWith(RobolectricTestRunner::class)
class WeekNumberTest {

    @After
    fun end() = ServiceDriver.end()

    @Test
    fun weekNumbersPerRow() {
        start()
        service.oConfig.startDayOfWeek = ECalendarWeek.ECalendarWeek_Mon
        val iso = page(2026, 1)
        assertEquals(listOf("1/0", "2/0", "3/0", "4/0", "5/0"), iso.weeks())
        assertEquals(1, iso.cell(0, 0).nWeekNumber)

        service.oConfig.startWeekNumber = 0
        assertEquals("1/0", page(2026, 1).weeks()[1])

        start(Locale.CHINA)
        val chs = page(2026, 1)
        // The row holding weeks 53 and 1 is shown as week 1.
        assertEquals(listOf("1/0", "2/0", "3/0", "4/0", "5/0"), chs.weeks())
        assertEquals(listOf(53, 1), listOf(chs.cell(0, 0).nWeekNumber, chs.cell(0, 3).nWeekNumber))
    }
}
