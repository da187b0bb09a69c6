package com.zalnenix.www.calendarlogic

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.ptr.PointerByReference

/**
 * JNA binding to the native "calendarlogic" library, loaded on first INSTANCE access, so a missing
 * library fails there.
 */
interface CalendarLogicConfigKt : Library {
    companion object {
        val INSTANCE: CalendarLogicConfigKt by lazy {
            Native.load("calendarlogic", CalendarLogicConfigKt::class.java)
        }
    }

    fun Global_GetPassedWeeks(): Int
    fun Global_GetDispMonth(): Int
    fun Global_GetStartDayOfWeek(): Int
    fun Global_GetStartWeekNumber(): Int
    fun Global_GetWeekNumberCalcType(): Int
    fun Global_GetMaxRow(): Int
    /**
     * Native code stores a pointer into ppstr; the string is read through it after the call.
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
     * JNA binds each method by its exact name, so this spelling must match the native export.
     */
    fun Global_SetSaxRow(nRows: Int)
    fun Global_SetShowBreakDayOfWeek(bShow: Boolean)
    fun Global_SetHideBreakDay(bHide: Boolean)
    fun Global_SetShowMonthInterval(bShow: Boolean)
    fun Global_SetBreakDayOfWeek(nDayOfWeek: Int, bBreakDay: Boolean)
}
