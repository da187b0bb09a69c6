package com.zalnenix.www.calendarlogic

import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.CalendarCell
import com.zalnenix.www.logic.CalendarLogicService

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale

import org.robolectric.RuntimeEnvironment

/**
 * Drives CalendarLogicService as the screens do: InitDatabase and InitData at start, oConfig set
 * as the settings screen sets it, pages read by their month offset from today.
 */
object ServiceDriver {
    val service = CalendarLogicService

    /**
     * Starts as a fresh process in [locale] would: the language, the settings (their defaults, as
     * each test has a new database) and the user data are read anew. The engine is one per process
     * and keeps its week count: a fresh one counts by ISO, and only chs sets its own.
     */
    fun start(locale: Locale = Locale.US) {
        Locale.setDefault(locale)
        LanguageService::class.java.getDeclaredField("curLanguageCode").apply { isAccessible = true }.set(LanguageService, null)
        LanguageService.mapLanguage.clear()
        CalendarLogicConfigKt.INSTANCE.Global_SetWeekNumberCalcType(EWeekNumberCalc.EWeekNumberCalc_Iso.value)
        service.bInitConfig = false
        service.bInitUserData = false
        service.InitDatabase(RuntimeEnvironment.getApplication())
        service.InitData(true, true)
    }

    /** Back to the tests' usa, which other tests read. */
    fun end() {
        Locale.setDefault(Locale.US)
        LanguageService::class.java.getDeclaredField("curLanguageCode").apply { isAccessible = true }.set(LanguageService, null)
        LanguageService.mapLanguage.clear()
    }

    class Page(val offset: Int) {
        val rows = service.GetContentRows(offset)
        val columns = service.GetContentColumns(offset)
        fun cell(row: Int, column: Int): CalendarCell = service.GetCalendarCell(offset, row, column)!!
        val cells get() = (0 until rows).flatMap { r -> (0 until columns).map { c -> cell(r, c) } }
        /** "M-D" of a cell, for short asserts. */
        fun day(row: Int, column: Int) = cell(row, column).let { "${it.nMonth}-${it.nDay}" }
        fun type(row: Int, column: Int) = cell(row, column).eType
        fun on(date: String) = cells.single { it.make() == date }
        fun weeks() = (0 until rows).map { service.GetWeekNumberItemWithIndex(offset, it)!!.let { w -> "${w.nStartWeekNumber}/${w.nEndWeekNumber}" } }
    }

    /** The page of a month offset, built as the widget builds it. */
    fun page(offset: Int): Page {
        service.InitCacheTodayOffset(listOf(offset), true)
        return Page(offset)
    }

    fun page(year: Int, month: Int) =
        page(ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), LocalDate.of(year, month, 1)).toInt())
}
