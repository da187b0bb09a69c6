package com.zalnenix.www.calendarlogic

import com.sun.jna.ptr.PointerByReference

/**
 * Drives the engine through CalendarLogicKt/CalendarLogicConfigKt.INSTANCE the way
 * CalendarLogicService does (initConfig, mainThreadInitDateOffset, getBuildCalendarKey), so the
 * tests can be pointed at the service once logic/ builds.
 */
object EngineDriver {
    val logic = CalendarLogicKt.INSTANCE
    val config = CalendarLogicConfigKt.INSTANCE

    class Page(val date: CalendarSolarDateKt, val cells: List<List<CalendarCellKt>>, val weeks: List<CalendarWeekNumberKt>) {
        fun cell(row: Int, column: Int) = cells[row][column]
        /** "M-D" of a cell, for short asserts. */
        fun day(row: Int, column: Int) = cell(row, column).let { "${it.nMonth}-${it.nDay}" }
        fun type(row: Int, column: Int) = ECalendarItem.getByValue(cell(row, column).eType)
    }

    fun configure(
        startDayOfWeek: ECalendarWeek = ECalendarWeek.ECalendarWeek_Mon,
        dispMonth: EDispMonth = EDispMonth.EDispMonth_Entire,
        maxRow: Int = 5,
        passedWeeks: Int = 1,
        monthInterval: Boolean = false,
        showBreakDays: Boolean = true,
        hideBreakDays: Boolean = false,
        weekNumberCalc: EWeekNumberCalc = EWeekNumberCalc.EWeekNumberCalc_Iso,
        startWeekNumber: Int = 1,
    ) {
        logic.Global_InitCalendarLogicKt(ELanguage.ELanguage_Chs.value)
        config.Global_SetWeekNumberCalcType(weekNumberCalc.value)
        config.Global_SetDispMonth(dispMonth.value)
        config.Global_SetSaxRow(maxRow)
        config.Global_SetPassedWeeks(passedWeeks)
        config.Global_SetShowMonthInterval(monthInterval)
        config.Global_SetStartDayOfWeek(startDayOfWeek.value)
        config.Global_SetStartWeekNumber(startWeekNumber)
        for (week in ECalendarWeek.values()) {
            val isBreak = week == ECalendarWeek.ECalendarWeek_Sun || week == ECalendarWeek.ECalendarWeek_Sta
            config.Global_SetBreakDayOfWeek(week.value, isBreak)
        }
        config.Global_SetShowBreakDayOfWeek(showBreakDays)
        config.Global_SetHideBreakDay(hideBreakDays)
    }

    /** The current page read as mainThreadInitDateOffset reads it. */
    fun page(): Page {
        val date = CalendarSolarDateKt().also { logic.Global_GetContentDate(it) }
        val rows = logic.Global_GetContentRows()
        val columns = logic.Global_GetContentColumns()
        val cells = (0 until rows).map { i -> (0 until columns).map { j -> CalendarCellKt().also { logic.Global_GetContentItem(i, j, it) } } }
        val weeks = (0 until rows).map { i -> CalendarWeekNumberKt().also { logic.Global_GetWeekNumberItemWithIndex(i, it) } }
        return Page(date, cells, weeks)
    }

    fun page(year: Int, month: Int, day: Int): Page {
        logic.Global_GotoSpecifiedDate(year, month, day)
        return page()
    }

    fun configKey(): String = PointerByReference().also { config.Global_GetConfigKey(it) }.value.getString(0)

    fun solar(year: Int, month: Int, day: Int) = CalendarSolarDateKt().also { it.nYear = year; it.nMonth = month; it.nDay = day }
}
