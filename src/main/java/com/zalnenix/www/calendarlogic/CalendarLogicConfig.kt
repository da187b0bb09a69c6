package com.zalnenix.www.calendarlogic

import com.sun.jna.Library
import com.sun.jna.ptr.PointerByReference

/**
 * Implemented by CalendarLogicEngine, the same object as CalendarLogicKt, made on first INSTANCE
 * access.
 */
interface CalendarLogicConfigKt : Library {
    companion object {
        val INSTANCE: CalendarLogicConfigKt by lazy {
            CalendarLogicEngine
        }
    }

    fun Global_GetPassedWeeks(): Int
    fun Global_GetDispMonth(): Int
    fun Global_GetStartDayOfWeek(): Int
    fun Global_GetStartWeekNumber(): Int
    fun Global_GetWeekNumberCalcType(): Int
    fun Global_GetMaxRow(): Int
    /**
     * Stores a pointer to the key string into ppstr; the string is read through it after the call.
     */
    fun Global_GetConfigKey(ppstr: PointerByReference)
    fun Global_GetShowBreakDayOfWeek(): Boolean
    fun Global_GetHideBreakDay(): Boolean
    fun Global_GetShowMonthInterval(): Boolean
    fun Global_IsBreakDayOfWeek(nDayOfWeek: Int): Boolean

    fun Global_SetPassedWeeks(passedWeeks: Int)
    fun Global_SetDispMonth(eDipsMonth: Int)
    fun Global_SetStartDayOfWeek(eStartDayOfWeek: Int)
    fun Global_SetStartWeekNumber(eStartWeekNumber: Int)
    fun Global_SetWeekNumberCalcType(eWeekNumberCalcType: Int)
    /**
     * The max-row setter, named as the native export was.
     */
    fun Global_SetSaxRow(nRows: Int)
    fun Global_SetShowBreakDayOfWeek(bShow: Boolean)
    fun Global_SetHideBreakDay(bHide: Boolean)
    fun Global_SetShowMonthInterval(bShow: Boolean)
    fun Global_SetBreakDayOfWeek(nDayOfWeek: Int, bBreakDay: Boolean)
}
