/*
 * Tests the alternate text of month-page cells: ServiceDriver.start sets up CalendarLogicService
 * for a locale. text() builds the page for a date's month and renders that date's cell as
 * "lunar:type". One test also turns lunar dates back into solar ones through oLunar.
 */
package com.zalnenix.www.calendarlogic

import com.zalnenix.www.calendarlogic.ECalendarAlternateType.Festival
import com.zalnenix.www.calendarlogic.ECalendarAlternateType.Normal
import com.zalnenix.www.calendarlogic.ECalendarAlternateType.SolarTerms
import com.zalnenix.www.calendarlogic.ServiceDriver.page
import com.zalnenix.www.calendarlogic.ServiceDriver.service
import com.zalnenix.www.calendarlogic.ServiceDriver.start
import com.zalnenix.www.logic.CalendarLunarDate

import java.util.Locale

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A cell's alternate text as CalendarLogicService sets it: the lunar day, or the solar term and
 * festivals of the language. In 2025 the lunar sixth month has a leap month (2025-07-25).
 */
@RunWith(RobolectricTestRunner::class)
class CalendarConverterTest {

    @After
    fun end() = ServiceDriver.end()

    /**
     * "2025-06-25" gives page(2025, 6) and then the cell for that day.
     */
    private fun text(date: String) = page(date.substring(0, 4).toInt(), date.substring(5, 7).toInt()).on(date).let { "${it.sLunarString}:${it.eAlternateType}" }

    @Test
    fun lunarTextOfACellAndBack() {
        start(Locale.CHINA)
        // The first day of a lunar month is expected to show the month's name instead of 初一.
        assertEquals("六月:$Normal", text("2025-06-25"))
        assertEquals("初二:$Normal", text("2025-06-26"))
        assertEquals("闰六月:$Normal", text("2025-07-25"))
        assertEquals("腊月:$Normal", text("2026-01-19"))

        // The number after the colon picks the leap month: 0 gives the ordinary sixth month and 1
        // the leap one starting 2025-07-25.
        assertEquals("2025-06-25", service.oLunar.ConverterSolar(CalendarLunarDate("2025-06-01:0"))!!.make())
        assertEquals("2025-07-25", service.oLunar.ConverterSolar(CalendarLunarDate("2025-06-01:1"))!!.make())
    }

    @Test
    fun solarTermsAndFestivalsForTheLanguage() {
        start(Locale.CHINA)
        // Festivals and solar terms replace the lunar day, and they change the type as well.
        assertEquals("国庆节:$Festival", text("2025-10-01"))
        assertEquals("中秋节:$Festival", text("2025-10-06"))
        assertEquals("十四:$Normal", text("2026-08-26"))
        assertEquals("中元节:$Festival", text("2026-08-27"))
        assertEquals("冬至:$SolarTerms", text("2025-12-21"))

        start(Locale.US)
        assertEquals("Independence Day:$Festival", text("2025-07-04"))
        // Under the US locale, Chinese festivals, solar terms and lunar days all leave no text.
        assertEquals("null:$Normal", text("2025-10-01"))
        assertEquals("null:$Normal", text("2025-10-06"))
        assertEquals("null:$Normal", text("2025-12-21"))
        assertEquals("null:$Normal", text("2025-06-26"))
    }
}
