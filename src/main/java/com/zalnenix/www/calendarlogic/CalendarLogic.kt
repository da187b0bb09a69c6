/*
 * Declares the native calendar engine's calls as a JNA Library interface, and INSTANCE returns the
 * CalendarLogicEngine object. Control calls move the displayed page or jump to a date. Getters
 * read the grid size, cells, week numbers and dates. Converters answer lunar, festival and
 * solar-term lookups. Structure arguments are passed by reference, so results come back in their
 * fields rather than as return values.
 */
package com.zalnenix.www.calendarlogic

import com.sun.jna.Library

/**
 * Implemented by CalendarLogicEngine, the same object as CalendarLogicConfigKt, made on first
 * INSTANCE use.
 */
interface CalendarLogicKt : Library {
    companion object {
        /**
         * lazy resolves the engine once, on first read, and every later read returns the same
         * object.
         */
        val INSTANCE: CalendarLogicKt by lazy {
            CalendarLogicEngine
        }
    }

    //Control.
    fun Global_GotoPreviousPage()
    fun Global_GotoNextPage()
    fun Global_GotoToday()
    fun Global_GotoTodayOffset(nMonthOffset: Int)

    fun Global_GotoSpecifiedDate(nYear: Int, nMonth: Int, nDay: Int)

    //Getter.

    fun Global_GetCalendarWeekByColumns(nColumns: Int): Int
    fun Global_IsTodayInBoard():        Boolean
    fun Global_GetWeekNumberCount():     Int
    fun Global_GetContentRows():     Int
    fun Global_GetContentColumns():  Int
    /**
     * The result is written into pItem's fields.
     */
    fun Global_GetContentItem(nRows: Int, nColumns: Int, pItem: CalendarCellKt)
    fun Global_GetWeekNumberItemWithIndex(nIndex: Int, pItem: CalendarWeekNumberKt)
    fun Global_GetContentDate(pDate: CalendarSolarDateKt)
    fun Global_GetToday(pDate: CalendarSolarDateKt)
    fun Global_InitCalendarLogicKt(eLanguage: Int)
    fun Global_Build()

    //Converter
    fun Global_ConverterLunarWithDate(pSolarDate: CalendarSolarDateKt, pLunarDate: CalendarLunarDateKt)
    fun Global_CheckFestivalSolarWithLang(eLanguage: Int, pFestivalSolar: CalendarSolarDateKt): Int
    fun Global_CheckFestivalLunarWithLang(eLanguage: Int, pFestivalLunar: CalendarSolarDateKt): Int
    fun Global_Check24SekkiWithDate(pSolarDate: CalendarSolarDateKt): Int
}
