package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.EngineDriver.configure
import com.zalnenix.www.calendarlogic.EngineDriver.page

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Week numbers per row of January 2026 (the 1st a Thursday), Monday first.
 */
class WeekNumberTest {

    private fun rows(page: EngineDriver.Page) = page.weeks.map { "${it.nStartWeekNumber}/${it.nEndWeekNumber}" }

    @Test
    fun weekNumbersPerRow() {
        configure(weekNumberCalc = EWeekNumberCalc.EWeekNumberCalc_Iso)
        val iso = page(2026, 1, 15)
        assertEquals(listOf("1/0", "2/0", "3/0", "4/0", "5/0"), rows(iso))
        assertEquals(1, iso.cell(0, 0).nWeekNumber)

        configure(weekNumberCalc = EWeekNumberCalc.EWeekNumberCalc_Chs)
        val chs = page(2026, 1, 15)
        assertEquals(listOf("53/1", "2/0", "3/0", "4/0", "5/0"), rows(chs))
        assertEquals(53, chs.cell(0, 0).nWeekNumber)
        assertEquals(1, chs.cell(0, 3).nWeekNumber)
        assertEquals(1, chs.weeks[0].nRowSpan)

        configure(weekNumberCalc = EWeekNumberCalc.EWeekNumberCalc_Iso, startWeekNumber = 0)
        assertEquals("1/0", rows(page(2026, 1, 15))[1])
    }
}
